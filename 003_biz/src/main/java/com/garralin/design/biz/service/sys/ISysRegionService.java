package com.garralin.design.biz.service.sys;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysRegion;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * @description: 行政区域相关服务
 */
public interface ISysRegionService extends IService<SysRegion> {
    /**
     * @description: 保存或修改行政区信息
     * @param region 行政区信息
     * @return void
     */
    void saveOrUp(SysRegion region) throws Exception;

    /**
    * @description: 查询行政区树
    * @param filter 过滤参数
    * @param sort 排序参数
    * @return List<SysRegion>
    */
    List<SysRegion> queryTree(String filter,String sort) throws Exception;

    /**
     * @description: 查询符合条件的行政区及其所有上级行政区组成的完整树
     * @param filter 过滤参数
     * @param sort 排序参数
     * @return List<SysRegion>
     */
    List<SysRegion> queryAllTree(String filter, String sort) throws Exception;

    /**
     * @description: 查询行政区信息列表
     * @param filter 过滤参数
     * @param sort 排序参数
     * @return List<SysRegion>
     */
    List<SysRegion> queryList(String filter ,String sort) throws Exception;

    /**
     * Returns a List even for a single code, so an empty list, not null, is the natural no-match
     * result for callers to expect. Unlike queryList, it declares no checked exception.
     */
    List<SysRegion> queryRegionListByCode(String code);

    /**
    * @description:  查询所有父节点
    * @param regionCode 行政区Code
    * @return java.util.List<com.garralin.design.biz.entity.SysRegion>
    */
    List<SysRegion> queryAllParentRegion (String regionCode);
    /**
     * @description: 根据过滤关键字分页查询行政区
     * @param filter 过滤参数
     * @return IPage<SysRegion>
     */
    IPage<SysRegion> queryPage(String filter ,int pageIndex, int pageSize) throws Exception;

    /**
     * @description: 删除多个行政区
     * @param regionIds 多个行政区ID
     * @return void
     */
    void batchDelete(String regionIds);

    /**
     * @description:  根据行政区Id查询行政区
     * @param regionId 行政区ID
     * @param filter  过滤条件
     * @return com.garralin.design.biz.entity.SysRegion
     */
    SysRegion findOne(String regionId, String filter) throws Exception;

    /**
     * @description: 查询行政区下面级联的行政区信息
     * @param regionCode 行政区Code
     * @return List<SysRegion>
     */
    List<SysRegion> registerRegionByXzq(String regionCode);

    /**
    * @description:  导入Excel
    * @return void
    */
    void excelImport(InputStream fileInputStream);

    /**
    * @description:  导出Excel
    * @return void
    */
    void excelOutput(OutputStream outputStream, String rootRegionCode) throws IOException;

    /**
     * Takes only a user id, with no filter, unlike queryList and queryTree. It declares no checked
     * exception.
     */
    List<SysRegion> queryUserRegions(String userId);
}
