package com.garralin.design.biz.mapper;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Test-only context: the datasource, schema/data scripts, MyBatis-Plus and the mappers.
 */
@SpringBootApplication
@MapperScan("com.garralin.design.biz.mapper")
public class MapperTestApplication {
}
