// Stand-in for the outside SSO library (com.garralin.sso): the URL lists of the SSO and admin filters, from settings.
package com.garralin.sso.client.config;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * Each list is a YAML list or a comma-separated string; entries are paths below the context path,
 * as Ant patterns (/login/**) or prefixes ending in /*.
 */
@Component
public class PermitResource {

    private final Environment environment;

    public PermitResource(Environment environment) {
        this.environment = environment;
    }

    /** Paths the SSO filter lets through without a login: sso.permit.urls. */
    public List<String> getPermitList() {
        return list("sso.permit.urls");
    }

    /** Paths only administrators may use: sso.permit.admin-urls. */
    public List<String> getAdminValidURLList() {
        return list("sso.permit.admin-urls");
    }

    private List<String> list(String key) {
        return Binder.get(environment).bind(key, Bindable.listOf(String.class)).orElseGet(ArrayList::new);
    }
}
