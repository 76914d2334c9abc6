// Stand-in for the crypto machine's SDK (com.sansec.sdk): holds the application's credentials (no network, nothing is sent).
package com.sansec.sdk.core.engine;

import com.sansec.sdk.core.token.config.BaseAuthConfig;

public final class ApplicationTokenEngine {

    private static final ApplicationTokenEngine INSTANCE = new ApplicationTokenEngine();

    private volatile BaseAuthConfig authConfig;

    private ApplicationTokenEngine() {
    }

    public static ApplicationTokenEngine buildInstance() {
        return INSTANCE;
    }

    public void initConfig(BaseAuthConfig authConfig) {
        this.authConfig = authConfig;
    }
}
