/*
 * Relays Spring Session's creation and destruction events to a GacHttpSessionListener, and only
 * when gac.oauth2.enable is true. Each event is wrapped in an HttpSessionEvent around a
 * StoredSession that holds nothing but the session id. Every read goes back to the
 * SessionRepository, and every write loads, changes and saves the stored session. A session
 * already gone from the repository reads as having no attributes and zero times, and writes to it
 * are dropped.
 */
package com.garralin.design.gtdcbiz.config;

import java.time.Duration;
import java.util.Collections;
import java.util.Enumeration;
import java.util.function.Consumer;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;
import javax.servlet.http.HttpSessionEvent;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.ApplicationListener;
import org.springframework.session.Session;
import org.springframework.session.SessionRepository;
import org.springframework.session.events.AbstractSessionEvent;
import org.springframework.session.events.SessionCreatedEvent;
import org.springframework.session.events.SessionDestroyedEvent;
import org.springframework.stereotype.Component;

/**
 * 会话保存在 Redis 中（Spring Session），容器不会通知 @WebListener：把 Spring Session 的会话创建、销毁事件转给
 * GacHttpSessionListener。登记的会话每次按 id 从会话仓库读取，/gtySSO/notifyLogout 能看到之后写入的属性并注销它。
 */
@Component
@ConditionalOnProperty(name = "gac.oauth2.enable", havingValue = "true")
public class GacHttpSessionEventAdapter implements ApplicationListener<AbstractSessionEvent> {

    /**
     * One listener instance, created here rather than injected, receives every event for every
     * session.
     */
    private final GacHttpSessionListener listener = new GacHttpSessionListener();

    /**
     * Because the session type is a wildcard, writes go through the generic save helper below.
     */
    @Autowired
    private SessionRepository<? extends Session> sessionRepository;

    @Override
    public void onApplicationEvent(AbstractSessionEvent event) {
        HttpSessionEvent sessionEvent = new HttpSessionEvent(new StoredSession(event.getSessionId()));
        // In Spring Session, both deleted and expired events extend SessionDestroyedEvent, so both
        // reach sessionDestroyed. Any other event type falls through both branches and is ignored.
        if (event instanceof SessionCreatedEvent) {
            listener.sessionCreated(sessionEvent);
        } else if (event instanceof SessionDestroyedEvent) {
            listener.sessionDestroyed(sessionEvent);
        }
    }

    /**
     * 会话仓库中按 id 保存的会话；会话已不存在时属性为空
     */
    private class StoredSession implements HttpSession {

        private final String id;

        StoredSession(String id) {
            this.id = id;
        }

        /**
         * This is a fresh lookup on each call. It can return null once the session has expired or
         * been deleted.
         */
        private Session load() {
            return sessionRepository.findById(id);
        }

        /**
         * Delegating to the generic method captures the wildcard as S. Without that capture, the
         * loaded session could not be passed back to repository.save.
         */
        private void update(Consumer<Session> change) {
            save(sessionRepository, change);
        }

        private <S extends Session> void save(SessionRepository<S> repository, Consumer<Session> change) {
            S session = repository.findById(id);
            // For a missing session the change is skipped, and no new session is created.
            if (session != null) {
                change.accept(session);
                repository.save(session);
            }
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public Object getAttribute(String name) {
            Session session = load();
            return session == null ? null : session.getAttribute(name);
        }

        @Override
        public Enumeration<String> getAttributeNames() {
            Session session = load();
            // When the session is gone, the result is an enumeration over an empty set rather than
            // null.
            return Collections.enumeration(session == null ? Collections.emptySet() : session.getAttributeNames());
        }

        @Override
        public void setAttribute(String name, Object value) {
            // Each call is a separate read-change-save round trip to the repository.
            update(s -> s.setAttribute(name, value));
        }

        @Override
        public void removeAttribute(String name) {
            update(s -> s.removeAttribute(name));
        }

        @Override
        public void invalidate() {
            // Removes the stored session by id without loading it first.
            sessionRepository.deleteById(id);
        }

        @Override
        public long getCreationTime() {
            Session session = load();
            // The session time is converted to epoch milliseconds, and a missing session reads as
            // 0.
            return session == null ? 0 : session.getCreationTime().toEpochMilli();
        }

        @Override
        public long getLastAccessedTime() {
            Session session = load();
            return session == null ? 0 : session.getLastAccessedTime().toEpochMilli();
        }

        @Override
        public int getMaxInactiveInterval() {
            Session session = load();
            // The Duration is turned into whole seconds, then narrowed to int.
            return session == null ? 0 : (int) session.getMaxInactiveInterval().getSeconds();
        }

        @Override
        public void setMaxInactiveInterval(int interval) {
            // The servlet value in seconds becomes a Duration; for example, 1800 becomes 30
            // minutes.
            update(s -> s.setMaxInactiveInterval(Duration.ofSeconds(interval)));
        }

        @Override
        public boolean isNew() {
            // Always reports false, whatever the stored session's age.
            return false;
        }

        @Override
        public ServletContext getServletContext() {
            // Returns null, so no ServletContext is reachable through this wrapper.
            return null;
        }

        @Override
        @Deprecated
        public HttpSessionContext getSessionContext() {
            return null;
        }

        /**
         * The deprecated value methods forward to the attribute methods and share their
         * missing-session behaviour.
         */
        @Override
        @Deprecated
        public Object getValue(String name) {
            return getAttribute(name);
        }

        @Override
        @Deprecated
        public String[] getValueNames() {
            // The names are copied into a list and then an array, which is empty when the session
            // is gone.
            return Collections.list(getAttributeNames()).toArray(new String[0]);
        }

        @Override
        @Deprecated
        public void putValue(String name, Object value) {
            setAttribute(name, value);
        }

        @Override
        @Deprecated
        public void removeValue(String name) {
            removeAttribute(name);
        }
    }
}
