/*
 * Shared Spring Boot harness and one end-to-end test for column encryption. App boots a small
 * context with the encryption services, the digest and decrypt interceptors, the column
 * initializer and the MyBatis-Plus config. Being abstract, the class runs only through subclasses,
 * which inherit its test and helpers. Before each test it deletes every row but the seed and every
 * organisation. Helpers insert rows through the mapper and read raw columns through JdbcTemplate,
 * outside MyBatis, so tests can compare stored ciphertext with the plain values the mappers
 * return.
 */
package com.garralin.design.base.interceptor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.mybatis.spring.annotation.MapperScan;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.design.base.config.EncryptionProperties;
import com.garralin.design.base.init.DigestEncryptColumnInitializer;
import com.garralin.design.base.service.EncryptionService;
import com.garralin.design.base.service.impl.LocalEncryptionServiceImpl;
import com.garralin.design.base.service.impl.RemoteEncryptionServiceImpl;
import com.garralin.design.biz.config.MybatisPlusConfig;
import com.garralin.design.biz.entity.SysOrganization;
import com.garralin.design.biz.mapper.SysOrganizationMapper;

import lombok.Data;

/**
 * Field encryption and digest (JOBS.md B1): a row is written with cipher and digest columns, read back
 * in plain text and found by its encrypted column; the row that was there before start (enc-test.sql)
 * got its columns created and filled by the initializer; a paged query counts and finds by the encrypted
 * column, also on the organisation entity, whose properties include the reserved word order. Runs in the
 * schema enc_test, in local mode here and remote mode in {@link RemoteEncryptionTest}.
 */
@SpringBootTest(classes = EncryptionJobTest.App.class, webEnvironment = SpringBootTest.WebEnvironment.NONE)
@ActiveProfiles("enc")
abstract class EncryptionJobTest {

    /**
     * The scan includes this package so the test mappers below become beans next to the real ones;
     * both encryption services are imported so one context class serves the local and remote
     * subclasses.
     */
    @SpringBootConfiguration
    @EnableAutoConfiguration
    @MapperScan({"com.garralin.design.biz.mapper", "com.garralin.design.base.interceptor"})
    @Import({EncryptionProperties.class, LocalEncryptionServiceImpl.class, RemoteEncryptionServiceImpl.class,
            DigestEncryptInterceptor.class, ResultDecryptInterceptor.class, DigestEncryptColumnInitializer.class,
            MybatisPlusConfig.class})
    static class App {
    }

    /**
     * Test entity whose tel property is the encrypted one: after an insert f_tel stays null and
     * the cipher lives in f_tel_cipher.
     */
    @Data
    @TableName("t_base_enc_test")
    static class Row {
        @TableId(value = "f_id", type = IdType.ASSIGN_ID)
        private String id;
        @TableField("f_name")
        private String name;
        @TableField("f_tel")
        private String tel;
    }

    @Mapper
    interface RowMapper extends BaseMapper<Row> {
        @Select("SELECT * FROM t_base_enc_test WHERE f_tel = #{f_tel}")
        List<Row> findByTel(@Param("f_tel") String tel);

        /**
         * The literal id comes before the parameters, so the local test can check that encryption
         * still hits the tel parameter and not a position shifted by the literal.
         */
        @Insert("INSERT INTO t_base_enc_test (f_id, f_name, f_tel) VALUES ('lit', #{name}, #{tel})")
        int insertWithLiteralId(Row row);
    }

    /** Mapped to t_base_enc_test by MyBatis-Plus's default naming, without @TableName. */
    @Data
    static class TBaseEncTest {
        @TableId("f_id")
        private String id;
        @TableField("f_tel")
        private String tel;
    }

    @Mapper
    interface TBaseEncTestMapper extends BaseMapper<TBaseEncTest> {
    }

    @Autowired
    RowMapper mapper;
    @Autowired
    SysOrganizationMapper orgMapper;
    @Autowired
    JdbcTemplate jdbc;
    @Autowired
    EncryptionService encryption;

    @BeforeEach
    void keepOnlySeed() {
        // The seed row is kept because the initializer filled its columns before start and the job
        // test finds it by phone; the organisation table is cleared in the enc_test schema.
        jdbc.update("DELETE FROM t_base_enc_test WHERE f_id <> 'seed'");
        jdbc.update("DELETE FROM enc_test.sys_organization");
    }

    /**
     * MyBatis-Plus assigns the ASSIGN_ID key during insert and sets it on the same object, so
     * callers read the new id from the returned row.
     */
    Row insert(String name, String tel) {
        Row row = new Row();
        row.setName(name);
        row.setTel(tel);
        mapper.insert(row);
        return row;
    }

    /**
     * Reads one stored column by id straight through JDBC, giving the raw value rather than what
     * the decrypt interceptor returns; with no matching row, queryForObject throws.
     */
    String column(String column, String id) {
        return jdbc.queryForObject("SELECT " + column + " FROM t_base_enc_test WHERE f_id = ?", String.class, id);
    }

    @Test
    void writeReadBackAndQueryByEncryptedColumn() {
        String id = insert("Ann", "13900000001").getId();
        // The plain column stays empty, and the phone exists only as ciphertext.
        assertNull(column("f_tel", id));
        assertEquals(encryption.encrypt("13900000001"), column("f_tel_cipher", id));

        // A read by id returns plain text, and a query by the plain phone finds the row, so
        // conditions are matched against the encrypted column.
        assertEquals("13900000001", mapper.selectById(id).getTel());
        List<Row> found = mapper.selectList(Wrappers.<Row>lambdaQuery().eq(Row::getTel, "13900000001"));
        assertEquals(1, found.size());
        assertEquals("Ann", found.get(0).getName());
        assertEquals("13900000001", found.get(0).getTel());

        // The seed row, present before start, is found by its phone as well, so the initializer
        // must have filled its cipher column.
        assertEquals("Seed", mapper.selectOne(Wrappers.<Row>lambdaQuery().eq(Row::getTel, "13800000000")).getName());

        Page<Row> page = mapper.selectPage(new Page<>(1, 10), Wrappers.<Row>lambdaQuery().eq(Row::getTel, "13900000001"));
        // A total of 1 shows that the count query of a page also matches by the encrypted column.
        assertEquals(1, page.getTotal());
        assertEquals("13900000001", page.getRecords().get(0).getTel());

        // On the organisation entity desc is the encrypted property, and order and desc are SQL
        // reserved words, so the insert, read and paged query pass only if rewritten statements
        // still handle them.
        SysOrganization org = new SysOrganization();
        org.setName("Org");
        org.setOrder(1);
        org.setDesc("secret");
        orgMapper.insert(org);
        assertEquals("secret", orgMapper.selectById(org.getId()).getDesc());
        Page<SysOrganization> orgs = orgMapper.selectPage(new Page<>(1, 10),
                Wrappers.<SysOrganization>lambdaQuery().eq(SysOrganization::getDesc, "secret"));
        assertEquals(1, orgs.getTotal());
        assertEquals("secret", orgs.getRecords().get(0).getDesc());
    }
}
