// Stand-in for the crypto machine's SDK (com.sansec.sdk): credentials of the application at the crypto service (stored only).
package com.sansec.sdk.core.token.config;

import lombok.Data;

@Data
public class BaseAuthConfig {
    private String userName;
    private String userPwd;
}
