/*
 * MyBatis mapper for BizManagerRange entities with only the CRUD and join queries inherited from
 * MPJBaseMapper.
 */
package com.garralin.design.biz.mapper;

import com.garralin.design.biz.entity.BizManagerRange;
import com.github.yulichang.base.MPJBaseMapper;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface BizManagerRangeMapper  extends MPJBaseMapper<BizManagerRange> {

}
