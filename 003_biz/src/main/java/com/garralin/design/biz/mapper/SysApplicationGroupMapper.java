/*
 * MyBatis mapper for SysApplicationGroup entities offering only MPJBaseMapper's inherited CRUD and
 * join queries.
 */
package com.garralin.design.biz.mapper;

import com.garralin.design.biz.entity.SysApplicationGroup;
import com.github.yulichang.base.MPJBaseMapper;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface SysApplicationGroupMapper  extends MPJBaseMapper<SysApplicationGroup> {
}
