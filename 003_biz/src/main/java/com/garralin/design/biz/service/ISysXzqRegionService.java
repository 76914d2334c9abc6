/*
 * Reads SysXzqRegion records as a flat list or as a tree.
 */
package com.garralin.design.biz.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysXzqRegion;

import java.util.List;

/**
 * <p>
 * 行政区表 服务类
 * </p>
 */
public interface ISysXzqRegionService extends IService<SysXzqRegion> {

    List<SysXzqRegion> queryList(String filter) throws Exception;

    /**
     * Takes a keyword and returns a tree, whereas queryList takes a filter and returns a flat
     * list.
     */
    List<SysXzqRegion> queryRegionTree(String keyWord) throws Exception;

}
