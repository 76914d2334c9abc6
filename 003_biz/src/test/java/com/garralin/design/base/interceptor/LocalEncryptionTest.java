package com.garralin.design.base.interceptor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;

/**
 * The job in local mode, then the interceptor rules it rests on. The config names no digestColumn,
 * so the digest goes to the default column f_tel_digest, as the initializer creates it.
 */
class LocalEncryptionTest extends EncryptionJobTest {

    @Test
    void insertWritesCipherAndDigestIntoDefaultDigestColumn() {
        String id = insert("Ann", "13900000002").getId();
        String cipher = column("f_tel_cipher", id);
        assertEquals(encryption.encrypt("13900000002"), cipher);
        assertEquals(encryption.hmac(cipher + "Ann"), column("f_tel_digest", id));
        assertEquals(encryption.hmac(column("f_tel_cipher", "seed") + "Seed"), column("f_tel_digest", "seed"));
    }

    @Test
    void updateWithSetAndWhereParametersMatchesByEncryptedColumn() {
        String id = insert("Ann", "13900000003").getId();
        Row change = new Row();
        change.setName("Bob");
        assertEquals(1, mapper.update(change, Wrappers.<Row>lambdaUpdate().eq(Row::getTel, "13900000003")));
        assertEquals("Bob", column("f_name", id));
        assertEquals("Bob", change.getName());
    }

    @Test
    void selectRewritesParenthesisedWhereAndEncryptsTheRightParameter() {
        insert("Ann", "13900000004");
        assertEquals(1, mapper.selectCount(Wrappers.<Row>lambdaQuery().eq(Row::getTel, "13900000004")));
        assertEquals(1, mapper.selectList(Wrappers.<Row>lambdaQuery()
                .ge(Row::getName, "A").eq(Row::getTel, "13900000004")).size());
    }
}
