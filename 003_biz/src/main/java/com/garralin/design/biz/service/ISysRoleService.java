package com.garralin.design.biz.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysPermission;
import com.garralin.design.biz.entity.SysRole;
import com.garralin.design.biz.entity.SysUser;

import java.util.List;

/**
 * <p>
 * 角色 服务类
 * </p>
 */
public interface ISysRoleService extends IService<SysRole> {

    /**
     * One method covers both insert and update.
     */
    void saveOrUp(SysRole insertInfo) throws Exception;

    /**
     * Tree form, filtered by keyword.
     */
    List<SysRole> queryTree(String keyWord)throws Exception;

    /**
     * Flat form, filtered by keyword.
     */
    List<SysRole> queryList(String keyword) throws Exception;

    /**
     * Page arguments are primitive ints, so they can never be null.
     */
    IPage<SysRole> queryPage(String keyword, int pageNo, int pageSize) throws Exception;

    /**
     * Returns the permissions linked to one role.
     */
    List<SysPermission> queryPermissionByRoleId(String id);

    /**
     * Permission ids arrive in one string, not a list.
     */
    void saveRolePermissions(String roleId, String permissionIds);

    /**
     * Looks up by id; the filter applies to its child roles.
     */
    SysRole findOne(String id, String filterParam) throws Exception;

    /**
     * Ids arrive in one string.
     */
    void batchDelete(String ids) throws Exception;

    /**
     * 查询绑定的用户
     * @param roleId 必输   角色id
     * @return
     */
    List<SysUser> queryRelUsers(String roleId);

    /**
     * Moves a role among the children of pid. flag is an int here; dragRoleNode takes a String
     * position instead.
     */
    void sortRoles(String id, String pid, int flag);

    /**
     * Works on the roles under one parent id.
     */
    List<SysRole> initSort(String parentId);

    /**
     * position is a String here, unlike the int flag used by sortRoles.
     */
    void dragRoleNode(String dragId, String dropId, String position) throws Exception;
}
