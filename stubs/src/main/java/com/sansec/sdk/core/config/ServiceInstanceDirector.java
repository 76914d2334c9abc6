// Stand-in for the crypto machine's SDK (com.sansec.sdk): hands out service instances built by a builder.
package com.sansec.sdk.core.config;

import com.sansec.sdk.core.builder.ServiceBuilder;
import com.sansec.sdk.core.enums.PkiCallModeEnum;

public final class ServiceInstanceDirector {

    private static final ServiceInstanceDirector INSTANCE = new ServiceInstanceDirector();

    private ServiceInstanceDirector() {
    }

    public static ServiceInstanceDirector getInstance() {
        return INSTANCE;
    }

    /** The stand-in computes locally whatever the call mode. */
    public <T> T getInstance(ServiceBuilder<T> builder, PkiCallModeEnum callMode) {
        return builder.build();
    }
}
