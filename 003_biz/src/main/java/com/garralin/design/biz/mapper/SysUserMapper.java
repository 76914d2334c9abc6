/*
 * Mapper for SysUser entities. It adds user lists per organization id or role id, lists of all
 * organization users and of all non-organization users, and one SysUserVO per user.
 */
package com.garralin.design.biz.mapper;

import com.garralin.design.biz.entity.SysUser;
import com.garralin.design.biz.vo.SysUserVO;
import com.github.yulichang.base.MPJBaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface SysUserMapper extends MPJBaseMapper<SysUser> {

    List<SysUser> queryUsersInOrg(String orgId);

    List<SysUser> queryRolerUsers(String roleId);

    List<SysUser> queryOrgUsers(String organizationId);

    List<SysUser> queryAllOrgUsers();

    /**
     * With a single-object return, MyBatis yields null for no row and throws
     * TooManyResultsException when several come back.
     */
    SysUserVO getSysUserVO(@Param("userId") String userId);

    /**
     * 查询所有的非机构用户
     * @return
     */
    List<SysUser> queryAllNonOrgUsers();
}
