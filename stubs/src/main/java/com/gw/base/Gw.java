// Stand-in for the outside base library (com.gw.base): the static logging entry Gw.log, over slf4j.
package com.gw.base;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Gw {

    public static final Log log = new Log(LoggerFactory.getLogger(Gw.class));

    private Gw() {
    }

    /** Logs through slf4j; messages use slf4j's "{}" placeholders. */
    public static final class Log {
        private final Logger logger;

        Log(Logger logger) {
            this.logger = logger;
        }

        public void info(String msg) {
            logger.info(msg);
        }

        public void info(String format, Object arg) {
            logger.info(format, arg);
        }

        public void error(Throwable t) {
            logger.error(String.valueOf(t), t);
        }
    }
}
