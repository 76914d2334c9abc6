package com.garralin.design.biz.service.sys;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysUserRegion;

import java.util.List;

/**
* @description: 用户行政区设置
*/
public interface ISysUserRegionService extends IService<SysUserRegion>{
    /**
    * @description:  更新用户行政区
    * @param userId 用户ID
    * @param regionIds 行政区IDs
    * @return void
    */
    void updateUserRegions(String userId, List<String> regionIds);
}
