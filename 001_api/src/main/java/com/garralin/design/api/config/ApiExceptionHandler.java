/*
 * Turns any exception thrown by a controller under com.garralin.design.api into a failure reply
 * carrying the exception message, after logging it with its stack trace, so callers get a status
 * and message instead of an error page.
 */
package com.garralin.design.api.config;

import com.garralin.design.base.base.dto.ResponseDataBase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * 接口抛出的异常（如“名称已存在”）以失败应答返回其提示信息，与 rest 程序各接口捕获异常后的 ResponseDataBase.error 相同。
 */
@RestControllerAdvice(basePackages = "com.garralin.design.api")
public class ApiExceptionHandler {

    private static final Logger log = LoggerFactory.getLogger(ApiExceptionHandler.class);

    @ExceptionHandler(Exception.class)
    public ResponseDataBase handle(Exception e) {
        log.error(e.getMessage(), e);
        return ResponseDataBase.error(e.getMessage());
    }
}
