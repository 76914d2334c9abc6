package com.garralin.design.biz.service.sys;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysUserRole;

import java.util.List;
import java.util.Map;

/**
* @description: 用户角色设置
*/
public interface ISysUserRoleService extends IService<SysUserRole> {
    /**
    * @description:  更新用户角色
    * @param userId 用户ID
    * @param roleIds 角色IDs
    * @return void
    */
     void updateUserRole(String userId, List<String> roleIds);

    /**
    * @description:  更新角色用户
    * @param roleId 角色ID
    * @param userIds 用户id
    * @return void
    */
    void updateRoleUsers(String roleId, List<String> userIds);

    /**
     * A Map holds exactly one String value per key. If a key matches several roles, they must be
     * folded into that single value. Duplicate ids in the input list can only yield one entry
     * each.
     */
    Map<String, String> queryRoleByIds(List<String> userIds);
}
