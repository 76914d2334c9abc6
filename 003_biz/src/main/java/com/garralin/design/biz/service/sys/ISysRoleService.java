package com.garralin.design.biz.service.sys;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysPermission;
import com.garralin.design.biz.entity.SysRole;
import com.garralin.design.biz.entity.SysUser;

import java.util.List;

/**
 * @description: 角色相关服务
 */
public interface ISysRoleService extends IService<SysRole> {
    /**
     * @description: 根据角色Id保存or修改角色信息
     * @param role 角色信息
     * @return void
     */
    void saveOrUp(SysRole role) throws Exception;

    /**
     * @description: 查询角色树
     * @param filter 过滤参数 名称，支持模糊 会过滤角色ID
     * @return List<SysRole>
     */
    List<SysRole> queryTree(String filter) throws Exception;

    /**
     * @description: 查询角色信息列表，或者返回对象
     * @param filter 过滤参数 名称，支持模糊 会过滤角色ID
     * @return List<SysRole>
     */
    List<SysRole> queryList(String filter) throws Exception;

    /**
     * 获取所有父节点
     * @param roleId
     * @return java.util.List<com.garralin.design.biz.entity.SysRole>
     */
    List<SysRole> queryAllParentRole (String roleId);

    /**
     * @description: 根据过滤关键字分页查询角色
     * @param filter 过滤参数 名称，支持模糊
     * @return IPage<SysRole>
     */
    IPage<SysRole> queryPage(String filter, int pageIndex, int pageSize) throws Exception;

    /**
    * @description:  查询权限
    * @param roleId 角色ID
    * @return java.util.List<com.garralin.design.biz.entity.SysPermission>
    */
    List<SysPermission> queryPermissionByRoleId(String roleId);
    /**
    * @description:  新增角色权限关联
    * @param roleId 角色ID
    * @param permissionIds 权限ID
    * @return void
    */
    void saveRolePermissions(String roleId, String permissionIds);

    /**
    * @description:  根据角色Id查询角色
    * @param filter 过滤条件
    * @param roleId 角色ID
    * @return com.garralin.design.biz.entity.SysRole
    */
    SysRole findOne(String roleId,String filter) throws Exception;

    /**
     * @description: 删除多个角色
     * @param roleIds 多个角色ID
     * @return void
     */
    void batchDelete(String roleIds) throws Exception;

    /**
    * @description:  查询角色的关联用户
    * @param roleId 角色ID
    * @return java.util.List<com.garralin.design.biz.entity.SysUser>
    */
    List<SysUser> queryRelUsers(String roleId);

    /**
    * @description:  查询登录用户的所有角色
    * @param userId 用户ID
    * @return java.util.List<com.garralin.design.biz.entity.SysRole>
    */
    List<SysRole> queryUserRoles(String userId);

    /**
     * @description:  角色排序
     * @return void
     */
    void sortRoles(String roleId, String pid, int position);

    /**
     * Returns a list of SysRole for the given id rather than void, so callers receive the roles
     * the method worked on.
     */
    List<SysRole> initSort(String pid);

    /**
     * @description: 拖拽调整角色上下级关系
     * @param dragId
     * @param dropId
     * @param position
     * @return void
     */
    void dragRoleNode(String dragId, String dropId, String position) throws Exception;

    /**
     * Returns a primitive int, so a null result is impossible, and the worst no-match value is 0.
     * It still declares Exception, so callers must handle a checked failure.
     */
    int queryCount(String filter) throws Exception;
}
