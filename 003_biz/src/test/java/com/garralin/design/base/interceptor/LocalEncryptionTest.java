/*
 * Runs the inherited job test with local encryption and adds one test for each interceptor rule it
 * rests on. Each test compares raw columns with values computed by the same EncryptionService. The
 * digest checked throughout is the HMAC of the cipher followed by the name, such as hmac(cipher +
 * "Ann").
 */
package com.garralin.design.base.interceptor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.design.base.config.EncryptionProperties;

/**
 * The job in local mode, then the interceptor rules it rests on. The config names no digestColumn,
 * so the digest goes to the default column f_tel_digest, as the initializer creates it.
 */
class LocalEncryptionTest extends EncryptionJobTest {

    @Autowired
    TBaseEncTestMapper tableMapper;
    @Autowired
    EncryptionProperties props;

    @Test
    void insertWritesCipherAndDigestIntoDefaultDigestColumn() {
        String id = insert("Ann", "13900000002").getId();
        String cipher = column("f_tel_cipher", id);
        assertEquals(encryption.encrypt("13900000002"), cipher);
        // The digest covers the cipher and the name concatenated with no separator.
        assertEquals(encryption.hmac(cipher + "Ann"), column("f_tel_digest", id));
        // The seed row's digest follows the same rule, so the initializer also filled the digest
        // column.
        assertEquals(encryption.hmac(column("f_tel_cipher", "seed") + "Seed"), column("f_tel_digest", "seed"));
    }

    @Test
    void insertWithALiteralBeforeTheEncryptedColumnAndQueryByAMapKey() {
        Row row = new Row();
        row.setName("Ann");
        row.setTel("13900000005");
        mapper.insertWithLiteralId(row);
        assertEquals(encryption.encrypt("13900000005"), column("f_tel_cipher", "lit"));
        assertEquals("Ann", column("f_name", "lit"));
        assertEquals(1, mapper.findByTel("13900000005").size());
        // The row is also read back decrypted through the entity mapped by default naming.
        assertEquals("13900000005", tableMapper.selectById("lit").getTel());
    }

    @Test
    void partialUpdateKeepsTheDigestOverAllItsColumns() {
        Row change = new Row();
        change.setId(insert("Ann", "13900000006").getId());
        change.setName("Bob");
        // Only the name is set, yet the digest is rebuilt from the stored cipher and the new name.
        mapper.updateById(change);
        assertEquals(encryption.hmac(column("f_tel_cipher", change.getId()) + "Bob"), column("f_tel_digest", change.getId()));
    }

    @Test
    void failingDigestStopsTheInsert() {
        String key = props.getLocal().getSm3Key();
        // Clearing the key makes the digest fail; the finally block restores it because props is
        // the context's bean, shared with later tests.
        props.getLocal().setSm3Key(null);
        try {
            assertThrows(Exception.class, () -> insert("Ann", "13900000007"));
        } finally {
            props.getLocal().setSm3Key(key);
        }
        // No row named Ann exists afterwards, so a failed digest stops the insert rather than
        // writing a row without it.
        assertEquals(0, jdbc.queryForObject("SELECT count(*) FROM t_base_enc_test WHERE f_name = 'Ann'", Integer.class));
    }

    @Test
    void updateWithSetAndWhereParametersMatchesByEncryptedColumn() {
        String id = insert("Ann", "13900000003").getId();
        Row change = new Row();
        change.setName("Bob");
        // The SET carries the name and the WHERE matches the plain phone against the encrypted
        // column; exactly one row is updated.
        assertEquals(1, mapper.update(change, Wrappers.<Row>lambdaUpdate().eq(Row::getTel, "13900000003")));
        assertEquals("Bob", column("f_name", id));
        // The caller's entity still holds its own values after the update.
        assertEquals("Bob", change.getName());
    }

    @Test
    void selectRewritesParenthesisedWhereAndEncryptsTheRightParameter() {
        insert("Ann", "13900000004");
        assertEquals(1, mapper.selectCount(Wrappers.<Row>lambdaQuery().eq(Row::getTel, "13900000004")));
        // The name condition comes before the phone condition, so the interceptor must encrypt the
        // second parameter, not the first.
        assertEquals(1, mapper.selectList(Wrappers.<Row>lambdaQuery()
                .ge(Row::getName, "A").eq(Row::getTel, "13900000004")).size());
    }
}
