// Stand-in for the outside SSO library (com.garralin.sso): the browser's SSO login, a ticket kept in the TGC cookie.
package com.garralin.sso.server.session;

import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.util.CookieUtils;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class SessionManager {

    public static final String TGC = "TGC";

    private final TicketGrantingTicketManager ticketGrantingTicketManager;
    private final AccessTokenManager accessTokenManager;

    public SessionManager(TicketGrantingTicketManager ticketGrantingTicketManager, AccessTokenManager accessTokenManager) {
        this.ticketGrantingTicketManager = ticketGrantingTicketManager;
        this.accessTokenManager = accessTokenManager;
    }

    /** Creates a ticket for the user, puts it in the TGC cookie and returns it. */
    public String setUser(SsoUser user, HttpServletRequest request, HttpServletResponse response) {
        String tgt = ticketGrantingTicketManager.generate(user);
        Cookie cookie = new Cookie(TGC, tgt);
        cookie.setPath("/");
        cookie.setHttpOnly(true);
        cookie.setSecure(request.isSecure());
        response.addCookie(cookie);
        return tgt;
    }

    /** The browser's ticket while it is valid, else null. */
    public String getTgt(HttpServletRequest request) {
        String tgt = CookieUtils.getCookie(request, TGC);
        if (!StringUtils.hasText(tgt) || ticketGrantingTicketManager.getAndRefresh(tgt) == null) {
            return null;
        }
        return tgt;
    }

    /** Ends the browser's SSO login: the ticket, every token issued under it, and the cookie. */
    public void invalidate(HttpServletRequest request, HttpServletResponse response) {
        String tgt = CookieUtils.getCookie(request, TGC);
        if (StringUtils.hasText(tgt)) {
            ticketGrantingTicketManager.remove(tgt);
            accessTokenManager.remove(tgt);
        }
        CookieUtils.removeCookie(TGC, "/", response);
    }
}
