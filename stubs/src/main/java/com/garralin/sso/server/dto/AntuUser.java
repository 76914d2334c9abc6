// Stand-in for the outside SSO library (com.garralin.sso): the user as the AnTu user service returns it (JSON).
package com.garralin.sso.server.dto;

import lombok.Data;

/**
 * Names and types match SsoUser, which it is copied into.
 */
@Data
public class AntuUser {

    private String id;
    private String userid;
    private String userName;
    private String loginName;
    private String regionCode;
    private String regionName;
    private Integer userCatalog;
}
