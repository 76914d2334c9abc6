/*
 * Keeps a static map of live HTTP sessions keyed by session id, filled by sessionCreated and
 * emptied by sessionDestroyed. Code outside a request, such as the logout-notification handler,
 * can then look up or walk every session.
 */
package com.garralin.design.gtdcbiz.config;

import java.util.Map;
import java.util.function.BiConsumer;

import javax.servlet.annotation.WebListener;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.util.ConcurrentReferenceHashMap;

@ConditionalOnProperty(name="gac.oauth2.enable",havingValue="true")
@WebListener
public class GacHttpSessionListener implements HttpSessionListener {

    /**
     * Spring's ConcurrentReferenceHashMap holds entries through soft references by default, so the
     * collector may drop an entry before sessionDestroyed runs.
     */
    private static Map<String, HttpSession> sessions = new ConcurrentReferenceHashMap<>();

    /**
     * Returns null when the id is not registered.
     */
    public static HttpSession getSessionBySessionId(String sessionId) {
        if (sessions.containsKey(sessionId)) {
            return sessions.get(sessionId);
        }else{
            return null;
        }
    }

    public static void forEach(BiConsumer<String, HttpSession> action) {
        sessions.forEach(action);
    }

    @Override
    public void sessionCreated(HttpSessionEvent se) {
        HttpSession session = se.getSession();
        sessions.put(session.getId(), session);
    }

    @Override
    public void sessionDestroyed(HttpSessionEvent se) {
        String sessionId = se.getSession().getId();
        try{
            sessions.remove(sessionId);
        }catch(Exception e){
            e.printStackTrace();
        }

    }

}
