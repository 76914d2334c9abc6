// Stand-in for the crypto machine's SDK (com.sansec.sdk): builds the SignatureAndVerifyService.
package com.sansec.sdk.core.builder;

import com.sansec.sdk.core.service.SignatureAndVerifyService;
import com.sansec.sdk.core.service.impl.SignatureAndVerifyServiceImpl;

public class SignatureAndVerifyServiceBuilder implements ServiceBuilder<SignatureAndVerifyService> {

    @Override
    public SignatureAndVerifyService build() {
        return new SignatureAndVerifyServiceImpl();
    }
}
