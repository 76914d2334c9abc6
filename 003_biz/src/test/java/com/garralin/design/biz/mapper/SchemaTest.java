package com.garralin.design.biz.mapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

/**
 * schema.sql holds a table with every mapped column for each entity: MyBatis-Plus selects them all.
 */
class SchemaTest extends MapperTestBase {

    @Autowired
    private ApplicationContext context;

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    void everyEntityMatchesItsTable() {
        Map<String, BaseMapper> mappers = context.getBeansOfType(BaseMapper.class);
        mappers.values().forEach(m -> m.selectList(new QueryWrapper<>().last("LIMIT 1")));
    }
}
