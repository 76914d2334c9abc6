/*
 * Around advice for methods annotated with @OpLog. It reads the current user, runs the method,
 * then writes one log row in finally. Because of that, calls that throw are logged too, and their
 * exception still propagates to the caller after the row is saved.
 */
package com.garralin.design.biz.handler;

import cn.hutool.extra.servlet.ServletUtil;

import com.garralin.design.biz.annotation.OpLog;
import com.garralin.design.biz.entity.SysOplog;
import com.garralin.design.biz.service.sys.SysOplogService;
import com.garralin.sso.client.util.SessionUtils;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 操作日志：每次调用带 @OpLog 的接口后记录一条 SysOplog（名称、详情、类型、所属系统、操作人、IP、时间）。
 * 操作人取调用前的登录用户（退出登录后会话已失效），调用前未登录的（登录接口）取调用后的。
 */
@Aspect
@Component
public class OpLogAspect {

    /**
     * Saves each log row. If the save throws inside finally, that exception replaces the method's
     * own return value or exception.
     */
    @Autowired
    SysOplogService sysOplogService;

    @Around("@annotation(opLog)")
    public Object around(ProceedingJoinPoint point, OpLog opLog) throws Throwable {
        // This is null outside a web request thread, for example in background jobs. In that case
        // the user and IP are left unset on the log row.
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        HttpServletRequest request = attributes == null ? null : attributes.getRequest();
        String userId = request == null ? null : SessionUtils.getUserId(request);
        try {
            return point.proceed();
        } finally {
            SysOplog oplog = new SysOplog();
            oplog.setName(opLog.name());
            oplog.setDetail(opLog.detail());
            oplog.setOptype(opLog.opType().name());
            oplog.setSystemid(opLog.systemId().name());
            if (request != null) {
                oplog.setUserid(userId != null ? userId : SessionUtils.getUserId(request));
                oplog.setIp(ServletUtil.getClientIP(request));
            }
            // The timestamp is taken after the call finishes, so it records when the call ended,
            // not when it started.
            oplog.setCreatetime(new Date());
            sysOplogService.save(oplog);
        }
    }
}
