/*
 * Mapper for SysOrganization entities adding reads by parent id, user id, id and name.
 */
package com.garralin.design.biz.mapper;

import com.garralin.design.biz.entity.SysOrganization;
import com.github.yulichang.base.MPJBaseMapper;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface SysOrganizationMapper  extends MPJBaseMapper<SysOrganization> {

    /**
     * The boxed Integer return lets the statement yield null, which callers must check before
     * unboxing.
     */
    Integer queryMaxOrderByPid(String pid);

    List<SysOrganization> queryUserOrgs(String userId);

    List<SysOrganization> getOrgListById(String id);

    List<SysOrganization> getOrgListByName(String name);

    List<SysOrganization> getAllParentOrg(String parentId);


}
