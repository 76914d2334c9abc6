// Stand-in for the crypto machine's SDK (com.sansec.sdk): SM3 digest of Base64 input through BouncyCastle, result in Base64.
package com.sansec.sdk.core.service.impl;

import java.util.Base64;

import org.bouncycastle.crypto.digests.SM3Digest;

import com.sansec.sdk.core.service.SignatureAndVerifyService;
import com.sansec.sdk.svs.request.DigestDTO;
import com.sansec.sdk.svs.response.DigestVO;

public class SignatureAndVerifyServiceImpl implements SignatureAndVerifyService {

    @Override
    public DigestVO digest(DigestDTO dto) {
        byte[] data = Base64.getDecoder().decode(dto.getInData());
        SM3Digest sm3 = new SM3Digest();
        sm3.update(data, 0, data.length);
        byte[] out = new byte[sm3.getDigestSize()];
        sm3.doFinal(out, 0);
        DigestVO vo = new DigestVO();
        vo.setOutData(Base64.getEncoder().encodeToString(out));
        return vo;
    }
}
