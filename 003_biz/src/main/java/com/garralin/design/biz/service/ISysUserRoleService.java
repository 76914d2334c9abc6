/*
 * Maintains user-role links, for one user with many roles or one role with many users.
 */
package com.garralin.design.biz.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysUserRole;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * 用户与角色的关联 服务类
 * </p>
 */
public interface ISysUserRoleService extends IService<SysUserRole> {

    void updateUserRole(String userId, List<String> roleIds);

    void updateRoleUsers(String roleId, List<String> userIds);

    /**
     * Takes a list of user ids and returns a string-to-string map.
     */
    Map<String,String> queryRoleByIds(List<String> userIds);
}
