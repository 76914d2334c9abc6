/*
 * Maintains the links between users and regions.
 */
package com.garralin.design.biz.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysUserRegion;

import java.util.List;

/**
 * <p>
 * 区划 服务类
 * </p>
 */
public interface ISysUserRegionService extends IService<SysUserRegion> {

    /**
     * Takes one user id together with a list of region ids.
     */
    void updateUserRegions(String userId, List<String> regionIds);
}
