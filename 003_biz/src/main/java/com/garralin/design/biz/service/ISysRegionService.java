/*
 * Manages SysRegion records on top of the generic MyBatis-Plus service, with save, tree, list,
 * page, lookup and batch delete.
 */
package com.garralin.design.biz.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysRegion;

import java.util.List;

/**
 * <p>
 * 数据权限表 服务类
 * </p>
 */
public interface ISysRegionService extends IService<SysRegion> {

    void saveOrUp(SysRegion insertInfo) throws Exception;

    List<SysRegion> queryTree(String keyWord) throws Exception;

    List<SysRegion> queryList(String keyWord) throws Exception;

    /**
     * pageNo and pageSize are primitive ints here, so neither can be null.
     */
    IPage<SysRegion> queryPage(String keyWord,int pageNo, int pageSize) throws Exception;

    /**
     * Declares no checked exception, and several ids arrive in one string.
     */
    void batchDelete(String ids);

    /**
     * Looks up by id; the filter applies to its child regions.
     */
    SysRegion findOne(String id, String filterParam) throws Exception;

    /**
     * Takes one region code and returns a list of regions.
     */
    List<SysRegion> registerRegionByXzq(String regionCode);
}
