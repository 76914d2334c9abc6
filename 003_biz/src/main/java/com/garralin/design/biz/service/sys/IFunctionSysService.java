package com.garralin.design.biz.service.sys;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.dto.AppMenuDTO;
import com.garralin.design.biz.dto.FunctionDTO;
import com.garralin.design.biz.entity.SysApplication;
import com.garralin.design.biz.entity.SysFunction;
import com.garralin.design.biz.entity.SysGroup;
import com.garralin.design.biz.entity.SysUserSecurity;
import com.github.yulichang.base.MPJBaseService;

import java.util.List;

/**
 * Extends MPJBaseService instead of plain IService. MPJBaseService builds on IService, so this
 * service keeps the usual single-table CRUD for SysFunction and adds the mybatis-plus-join methods
 * for multi-table queries. The nested ISysUserSecurityService below is implicitly public and
 * static and is referenced through this interface's name. It declares nothing, so its contract is
 * only the IService CRUD for SysUserSecurity.
 */
public interface IFunctionSysService extends MPJBaseService<SysFunction> {

    /**
    * @description:  保存或修改功能
    * @param record 功能内容
    * @return void
    */
    void saveOrUp(SysFunction record) throws Exception;

    /**
    * @description:  删除功能
    * @param id 功能ID
    * @param sort 功能排序号
    * @param pid 上级功能ID
    * @param appId 应用ID
    * @return void
    */
    void deleteFunctionSys(String id, Integer sort, String pid, String appId) throws Exception;

    /**
    * @description:  查询功能
    * @param keyWord 关键字
    * @param pageNum 页码
    * @param pageSize 分页大小
    * @return com.baomidou.mybatisplus.core.metadata.IPage<com.garralin.design.biz.entity.SysFunction>
    */
    IPage<SysFunction> queryFunctionSys(String keyWord, Integer pageNum, Integer pageSize, String uid, String userId) throws Exception;

    /**
    * @description:  查询树结构
    * @param keyWord 关键字
    * @param pageNum 页码
    * @param pageSize 分页大小
    * @return com.baomidou.mybatisplus.core.metadata.IPage<com.garralin.design.biz.entity.SysFunction>
    */
    IPage<SysFunction> queryTree(String keyWord, Integer pageNum, Integer pageSize) throws Exception;

    /**
    * @description: 新增或者修改功能上下级关系
    * @param sysFunctionId
    * @param parentFunctionId
    * @param nodeId  应用ID
    * @param sort 上下级位置 0 上级 1 平级 2 下级
    * @return void
    */
    void upSort(String nodeId, String sysFunctionId, String parentFunctionId, Integer sort, Integer position) throws Exception;

    /**
    * @description:  查询功能树
    * @return java.util.List<com.garralin.design.biz.entity.SysApplication>
    */
    List<SysApplication> queryFunctionTree();

    /**
    * @description:  树形展现分组+应用+功能
    * @return java.util.List<com.garralin.design.biz.entity.SysGroup>
    */
    List<SysGroup> queryFunctionTreeByGroup() throws Exception;
    /**
     * @description: 更新功能信息
     * @param
     * @return void
     */
    void updateInfo(SysFunction record);

    /**
     * @description:  查询指定功能
     * @param functionId
     * @return FunctionDTO
     */
    FunctionDTO queryInfo(String functionId);

    /**
     * @description: 查询用户下关联的所有功能
     * @param userId
     * @param app
     * @return java.util.List<com.garralin.design.biz.entity.SysFunction>
     */
    List<SysFunction> queryUserSysFunctions(String userId, SysApplication app);
    /**
     * @description: 根据用户id获取app下的菜单列表
     * @param userId
     * @param appId app主键
     * @return java.util.List<com.garralin.design.biz.dto.AppMenuDTO>
     */
    List<AppMenuDTO> queryAppMenus(String userId, String appId);
    /**
    * @description: 安全设置表
    */
    interface ISysUserSecurityService extends IService<SysUserSecurity> {

    }
}
