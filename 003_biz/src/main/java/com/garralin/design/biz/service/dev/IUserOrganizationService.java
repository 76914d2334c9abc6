package com.garralin.design.biz.service.dev;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysUserOrganization;

import java.util.List;

/**
 * 用户与组织机构关联服务
 */
public interface IUserOrganizationService extends IService<SysUserOrganization> {

    /**
     * 删除组织机构下的用户关联，userId为空时删除该机构下全部用户关联
     * @param orgId 机构id
     * @param userId 用户id
     */
    void removeByOrgUserId(String orgId, String userId);

    /**
     * 保存一条关联
     * @param userOrg 关联信息
     */
    void saveOne(SysUserOrganization userOrg);

    /**
     * 查询机构下的关联
     * @param orgId 机构id
     * @return 关联列表
     */
    List<SysUserOrganization> queryByOrgId(String orgId);

    /**
     * 根据条件查询关联列表
     * @param filterParam 过滤条件
     * @return 关联列表
     */
    List<SysUserOrganization> queryList(String filterParam);
}
