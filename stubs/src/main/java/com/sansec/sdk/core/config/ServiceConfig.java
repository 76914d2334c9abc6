// Stand-in for the crypto machine's SDK (com.sansec.sdk): addresses of the crypto service (stored only, never contacted).
package com.sansec.sdk.core.config;

import java.util.ArrayList;
import java.util.List;

public class ServiceConfig {

    private final List<String> services = new ArrayList<>();
    private String sm4ProtectKeyName;

    public void addService(String host, int port) {
        services.add(host + ":" + port);
    }

    public void setSM4ProtectKeyName(String sm4ProtectKeyName) {
        this.sm4ProtectKeyName = sm4ProtectKeyName;
    }
}
