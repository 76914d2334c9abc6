// Stand-in for the GAC platform's res3 SDK core (com.garralin.platform.gac.res3): the hook that supplies headers and parameters to SDK calls.
package com.garralin.platform.gac.res3.sdk.core;

import org.springframework.util.MultiValueMap;

public interface Res3RequestParamProvider {

    MultiValueMap<String, String> getHeaders();

    MultiValueMap<String, Object> getParams();
}
