/*
 * Mapper for SysNsSystem entities; it adds no methods beyond MPJBaseMapper's CRUD and join
 * queries.
 */
package com.garralin.design.biz.mapper;

import com.garralin.design.biz.entity.SysNsSystem;
import com.github.yulichang.base.MPJBaseMapper;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface NsSystemMapper extends MPJBaseMapper<SysNsSystem> {
}
