package com.garralin.design.biz.service.uis;

import com.garralin.design.biz.dto.uis.SimpleUserDTO;
import com.garralin.design.biz.entity.SysOrganization;
import com.garralin.design.biz.entity.SysPermission;
import com.garralin.design.biz.entity.SysRole;
import com.garralin.design.biz.entity.SysUser;

import java.util.List;
import java.util.Map;

public interface IUISService {
    List<SimpleUserDTO> getUserInfo(Map<String,String> deptList);

    void modifyUserInfo(Map<String,String> params);

    List<SimpleUserDTO> getUserList(String department);

    List<SysOrganization> getOrgTree(Map<String,String> params);

    List<SysOrganization> getOrgInfo(Map<String,String> orgcode);

    List<SysRole> queryRoleTree(String appCode);

    List<SysPermission> queryRolePermissions(Map<String,String> role);

    List<SysRole> queryRoleList(String rolecode);

    List<SysUser> queryRoleUsers(String rolecode);
}
