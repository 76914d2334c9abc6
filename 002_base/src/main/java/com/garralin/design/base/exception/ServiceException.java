/*
 * Unchecked business error carrying only a message, so callers need no throws clause.
 */
package com.garralin.design.base.exception;

/**
 * 业务异常
 */
public class ServiceException extends RuntimeException {
    public ServiceException(String message) {
        super(message);
    }
}
