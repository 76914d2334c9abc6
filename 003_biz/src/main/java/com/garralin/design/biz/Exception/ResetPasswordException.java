/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.garralin.design.biz.Exception;

public class ResetPasswordException extends RuntimeException{

    public ResetPasswordException(String msg) {
        super(msg);
    }

}
