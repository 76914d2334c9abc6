package com.garralin.design.biz.service.sys;

import java.util.List;

/**
 * <p>
 * 项目管理权限 服务类
 * </p>
 *
 */
public interface BizManagerRangeService2 {

    /**
     * 查询登录用户权限范围的单位ID
     * @param userId
     * @return
     */
    List<String> queryBizUserOrgIds(String userId);

    /**
     * 查询登录用户权限范围的区域编码
     * @param userId
     * @return
     */
    List<String> queryBizUserRegionCodes(String userId);

    /**
     * 查询登录用户权限范围的子单位ID（包括所有层级的子单位）
     * @param userId
     * @return
     */
    List<String> queryBizUserOrgIdsWithChidren(String userId);

    /**
     * 查询登录用户权限范围的子区域编码(包括所有层级的子区域)
     * @param userId
     * @return
     */
    List<String> queryBizUserRegionCodesWithChidren(String userId);

    /**
     * 查询登录用户权限范围内所有的单位ID(包括所有层级的父级和子级)
     * @param userId
     * @return
     */
    List<String> queryBizUserAllOrgIds(String userId);

    /**
     * 查询登录用户权限范围内所有区域编码(包括所有层级的父级和子级)
     * @param userId
     * @return
     */
    List<String> queryBizUserAllRegionCodes(String userId);
}
