package com.garralin.design.biz.mapper;

import com.garralin.design.biz.entity.SysRegion;
import com.github.yulichang.base.MPJBaseMapper;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface SysRegionMapper extends MPJBaseMapper<SysRegion> {

    /**
     * Takes one String named users, not a list of user ids.
     */
    List<SysRegion> queryUserRegions(String users);

    List<SysRegion> getRegionListByCode(String code);

    List<SysRegion> getAllParentRegion(String parentCode);
}
