// Stand-in for the crypto machine's SDK (com.sansec.sdk): digest service.
package com.sansec.sdk.core.service;

import com.sansec.sdk.svs.request.DigestDTO;
import com.sansec.sdk.svs.response.DigestVO;

public interface SignatureAndVerifyService {

    DigestVO digest(DigestDTO dto);
}
