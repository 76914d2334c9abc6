// Stand-in for the outside SSO library (com.garralin.sso): logout notice for applications using the SSO login page.
package com.garralin.sso.client.filter;

/**
 * Same as AppLogoutFilter.
 */
public class RestLogoutFilter extends AppLogoutFilter {
}
