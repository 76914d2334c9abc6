/*
 * Mapper for SysRegion entities adding region reads by user id, by code and by parent code.
 */
package com.garralin.design.biz.mapper;

import com.garralin.design.biz.entity.SysRegion;
import com.github.yulichang.base.MPJBaseMapper;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface SysRegionMapper extends MPJBaseMapper<SysRegion> {

    /**
     * Each method takes one bare String, so the statement can reference it under any parameter
     * name.
     */
    List<SysRegion> queryUserRegions(String userId);

    List<SysRegion> getRegionListByCode(String code);

    List<SysRegion> getAllParentRegion(String parentCode);
}
