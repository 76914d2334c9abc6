// Stand-in for the crypto machine's SDK (com.sansec.sdk): builds the DataEncryptionService.
package com.sansec.sdk.core.builder;

import com.sansec.sdk.core.service.DataEncryptionService;
import com.sansec.sdk.core.service.impl.DataEncryptionServiceImpl;

public class DataEncryptionServiceBuilder implements ServiceBuilder<DataEncryptionService> {

    @Override
    public DataEncryptionService build() {
        return new DataEncryptionServiceImpl();
    }
}
