// Stand-in for the outside SSO library (com.garralin.sso): drops the token mapping of a session that ends.
package com.garralin.sso.client.listener;

import com.garralin.sso.client.session.SessionMappingStorage;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class LogoutListener implements HttpSessionListener {

    private SessionMappingStorage sessionMappingStorage;

    public void setSessionMappingStorage(SessionMappingStorage sessionMappingStorage) {
        this.sessionMappingStorage = sessionMappingStorage;
    }

    @Override
    public void sessionDestroyed(HttpSessionEvent event) {
        if (sessionMappingStorage != null) {
            sessionMappingStorage.removeBySessionById(event.getSession().getId());
        }
    }
}
