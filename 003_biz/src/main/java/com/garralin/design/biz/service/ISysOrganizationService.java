package com.garralin.design.biz.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysOrganization;
import com.garralin.design.biz.entity.SysUser;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 组织 服务类
 * </p>
 */
public interface ISysOrganizationService extends IService<SysOrganization> {

    /**
     * One method covers both insert and update.
     */
    void saveOrUp(SysOrganization insertInfo) throws Exception;

    /**
     * Saves a whole list in one call.
     */
    void batchSave(List<SysOrganization> orgs) throws Exception;

    /**
     * Builds the tree filtered by a keyword.
     */
    List<SysOrganization> queryTree(String keyWord) throws Exception;

    /**
     * Same filter as queryTree, but without the bound users.
     */
    public List<SysOrganization> queryTreeNoUser(String filterParam)throws Exception;

    /**
     * Flat list version of queryTree with the same keyword.
     */
    List<SysOrganization> queryList(String keyWord) throws Exception;

    /**
     * Filters by a single id.
     */
    List<SysOrganization> queryListById(String id) throws Exception;

    /**
     * pageNo and pageSize are primitive ints, so they can never be null.
     */
    IPage<SysOrganization> queryPage(String keyWord, int pageNo, int pageSize) throws Exception;

    /**
     * Looks up by id; the filter applies to its child organizations.
     */
    SysOrganization findOne(String id, String filterParam) throws Exception;

    /**
     * All ids arrive in one string, split by the implementation.
     */
    void batchDelete(String ids) throws Exception;

    /**
     * 绑定/更新绑定用户
     * @param organizationId
     * @param userIds
     */
    void bindUsers(String organizationId, String userIds);

    /**
     * Single-user form of bindUsers, which takes its user ids in one string.
     */
    void bindOneUser(String organizationId, String userId);

    /**
     * 删除绑定用户
     * @param organizationId
     * @param userIds
     */
    void removeBindUser(String organizationId, String userIds);

    /**
     * 查询绑定的用户
     * @param organizationId
     * @return
     */
    List<SysUser> queryRelUsers(String organizationId);

    /**
     * 查询未绑定组织的用户
     * @return
     */
    @Transactional
    List<SysUser> queryNonOrgUsers();
}
