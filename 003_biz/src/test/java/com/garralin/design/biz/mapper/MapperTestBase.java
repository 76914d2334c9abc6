package com.garralin.design.biz.mapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.annotation.Transactional;

/**
 * Mapper tests run on the real database; every test's rows are rolled back.
 */
@SpringBootTest(classes = MapperTestApplication.class, webEnvironment = SpringBootTest.WebEnvironment.NONE)
@Transactional
abstract class MapperTestBase {

    @Autowired
    protected JdbcTemplate jdbc;

    /** Inserts one row; {@code cols} is a comma-separated column list matching {@code values}. */
    protected void row(String table, String cols, Object... values) {
        String marks = String.join(",", Collections.nCopies(values.length, "?"));
        jdbc.update("INSERT INTO " + table + " (" + cols + ") VALUES (" + marks + ")", values);
    }

    protected static <T> List<String> ids(List<T> list, Function<T, String> id) {
        return list.stream().map(id).collect(Collectors.toList());
    }

    protected static List<String> list(String... values) {
        return Arrays.asList(values);
    }
}
