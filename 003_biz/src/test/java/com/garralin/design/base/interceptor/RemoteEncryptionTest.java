package com.garralin.design.base.interceptor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.ActiveProfiles;

/**
 * The job in remote mode (crypto machine stand-in), with column names written in upper case in the
 * config.
 */
@ActiveProfiles("encremote")
class RemoteEncryptionTest extends EncryptionJobTest {

    @Test
    void upperCaseConfigDigestsTheCipherOnBackfillAsOnInsert() {
        String id = insert("Seed", "13800000000").getId();
        assertEquals(column("f_enc_digest", "seed"), column("f_enc_digest", id));
    }
}
