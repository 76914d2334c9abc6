// Stand-in for the crypto machine's SDK (com.sansec.sdk): symmetric encryption and HMAC with keys named by the caller.
package com.sansec.sdk.core.service;

import com.sansec.sdk.pki.request.HMACInternalDTO;
import com.sansec.sdk.pki.request.HMACInternalVerifyDTO;
import com.sansec.sdk.pki.request.SymmetricInternalDecryptBatchDTO;
import com.sansec.sdk.pki.request.SymmetricInternalDecryptDTO;
import com.sansec.sdk.pki.request.SymmetricInternalEncryptBatchWithSecIVDTO;
import com.sansec.sdk.pki.request.SymmetricInternalEncryptWithSecIVDTO;
import com.sansec.sdk.pki.response.HMACInternalVO;
import com.sansec.sdk.pki.response.SymmetricInternalDecryptBatchVO;
import com.sansec.sdk.pki.response.SymmetricInternalDecryptVO;
import com.sansec.sdk.pki.response.SymmetricInternalEncryptBatchVO;
import com.sansec.sdk.pki.response.SymmetricInternalEncryptVO;

public interface DataEncryptionService {

    SymmetricInternalEncryptVO internalSymmetricEncryptWithSecIV(SymmetricInternalEncryptWithSecIVDTO dto);

    SymmetricInternalDecryptVO internalSymmetricDecrypt(SymmetricInternalDecryptDTO dto);

    HMACInternalVO internalHMAC(HMACInternalDTO dto);

    boolean internalVerifyHMAC(HMACInternalVerifyDTO dto);

    SymmetricInternalEncryptBatchVO internalSymmetricEncryptBatchWithSecIV(SymmetricInternalEncryptBatchWithSecIVDTO dto);

    SymmetricInternalDecryptBatchVO internalSymmetricDecryptBatch(SymmetricInternalDecryptBatchDTO dto);
}
