// Stand-in for the GAC cloud platform's res3 directory SDK (com.garralin.landteam.platform): the business-user SDK (this project only sets its request parameter provider).
package com.garralin.landteam.platform.bususer;

import com.garralin.platform.gac.res3.sdk.core.Res3ServiceProvider;

public final class BusUserRes3Sdk {

    private static final Res3ServiceProvider SERVICE_PROVIDER = new Res3ServiceProvider();

    private BusUserRes3Sdk() {
    }

    public static Res3ServiceProvider getRes3ServiceProvider() {
        return SERVICE_PROVIDER;
    }
}
