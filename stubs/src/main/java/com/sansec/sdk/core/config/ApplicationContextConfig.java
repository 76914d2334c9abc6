// Stand-in for the crypto machine's SDK (com.sansec.sdk): keeps the service configuration.
package com.sansec.sdk.core.config;

public final class ApplicationContextConfig {

    private static volatile ServiceConfig serviceConfig;

    private ApplicationContextConfig() {
    }

    public static void initServiceConfig(ServiceConfig config) {
        serviceConfig = config;
    }
}
