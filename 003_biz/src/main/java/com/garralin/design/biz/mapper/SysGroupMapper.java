/*
 * Mapper for SysGroup entities with no added methods, relying on MPJBaseMapper's CRUD and join
 * queries.
 */
package com.garralin.design.biz.mapper;

import com.garralin.design.biz.entity.SysGroup;
import com.github.yulichang.base.MPJBaseMapper;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Component;

@Mapper
@Component("SysGroupMapper")
public interface SysGroupMapper extends MPJBaseMapper<SysGroup> {
}
