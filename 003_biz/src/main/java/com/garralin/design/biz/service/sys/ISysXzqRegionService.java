package com.garralin.design.biz.service.sys;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysXzqRegion;

import java.util.List;

/**
* @description: 行政区数据服务
*/
public interface ISysXzqRegionService extends IService<SysXzqRegion> {

    /**
    * @description: 查询行政区划列表
    * @param filter 过滤关键字
    * @return java.util.List<com.garralin.design.biz.entity.SysXzqRegion>
    */
    List<SysXzqRegion> queryList(String filter) throws Exception;

    /**
    * @description:  根据上级ID查询数据
    * @param parentCode 上级ID
    * @return java.util.List<com.garralin.design.biz.entity.SysXzqRegion>
    */
    List<SysXzqRegion> queryRegionTree( String parentCode) throws Exception;

}
