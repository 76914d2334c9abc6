// Stand-in for the outside SSO library (com.garralin.sso): the logged-in user carried by tickets and tokens.
package com.garralin.sso.client.rpc;

import java.io.Serializable;

import lombok.Data;

@Data
public class SsoUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String userid;
    private String userName;
    private String loginName;
    private String regionCode;
    private String regionName;
    private Integer userCatalog;
    private Integer catalog;
    private String token;
    private String passwordPolicy;
}
