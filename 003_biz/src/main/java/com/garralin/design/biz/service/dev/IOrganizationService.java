/*
 * Declares organization operations on top of the MyBatis-Plus IService CRUD methods: saving, tree
 * and list queries driven by a filter string, paging, single lookups, deletion and user binding.
 * Most methods declare a checked Exception, so callers must handle or propagate it. The binding,
 * parent-chain and per-user methods do not declare it.
 */
package com.garralin.design.biz.service.dev;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysOrganization;
import com.garralin.design.biz.entity.SysUser;

import java.util.List;

/**
 * 组织机构服务
 */
public interface IOrganizationService extends IService<SysOrganization> {

    void saveOrUp(SysOrganization org) throws Exception;

    void batchSave(List<SysOrganization> orgs) throws Exception;

    /**
     * 查询机构树（带机构下的用户）
     */
    List<SysOrganization> queryTree(String filterParam) throws Exception;

    List<SysOrganization> queryTreeNoUser(String filterParam) throws Exception;

    /**
     * 查询符合条件的机构及其所有上级机构组成的完整树（不带用户）
     */
    List<SysOrganization> queryAllTree(String filterParam) throws Exception;

    List<SysOrganization> queryList(String filterParam) throws Exception;

    /**
     * 查询机构及其所有下级机构组成的树
     */
    List<SysOrganization> queryListById(String id) throws Exception;

    List<SysOrganization> queryListByName(String name) throws Exception;

    /**
     * 查询机构的所有上级机构（含自身）
     */
    List<SysOrganization> queryAllParentOrg(String id);

    /**
     * Returns a MyBatis-Plus IPage, which carries the records for the requested page and size
     * together with the totals.
     */
    IPage<SysOrganization> queryPage(String filterParam, int page, int size) throws Exception;

    SysOrganization findOneById(String id, String filterParam) throws Exception;

    SysOrganization findOneByName(String name, String filterParam) throws Exception;

    void batchDelete(String ids) throws Exception;

    /**
     * 重新绑定机构下的用户，userIds以逗号分隔
     */
    void bindUsers(String orgId, String userIds);

    void bindOneUser(String orgId, String userId);

    /**
     * Takes user ids as one string, like bindUsers, while bindOneUser takes a single id.
     */
    void removeBindUser(String orgId, String userIds);

    List<SysUser> queryRelUsers(String orgId);

    /**
     * 查询未关联任何机构的用户
     */
    List<SysUser> queryNonOrgUsers();

    int queryCount(String filterParam) throws Exception;

    List<SysOrganization> queryUserOrgs(String userId);

    /**
     * 为机构填充其下的用户（bindUsers）
     */
    void bindUsersToOrg(List<SysOrganization> list);

    /**
     * 构造机构树，只返回最小层级的节点
     */
    List<SysOrganization> constructTree(List<SysOrganization> list);
}
