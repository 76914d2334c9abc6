package com.garralin.design.biz.service.sys.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.biz.entity.SysRole;
import com.garralin.design.biz.entity.SysUserRole;
import com.garralin.design.biz.mapper.SysRoleMapper;
import com.garralin.design.biz.mapper.SysUserRoleMapper;
import com.garralin.design.biz.service.sys.ISysUserRoleService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Links between users and roles (sys_user_role). Serves both the older and the newer service
 * interface.
 */
@Service
public class SysUserRoleServiceImpl extends ServiceImpl<SysUserRoleMapper, SysUserRole>
        implements com.garralin.design.biz.service.ISysUserRoleService, ISysUserRoleService {

    @Autowired
    SysRoleMapper sysRoleMapper;

    /**
     * Replaces the user's roles; a null or empty list leaves the user with none. Blank and repeated
     * ids are written once or not at all.
     */
    @Override
    public void updateUserRole(String userId, List<String> roleIds) {
        LambdaQueryWrapper<SysUserRole> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysUserRole::getUserid, userId);
        this.remove(wrapper);
        List<SysUserRole> rels = new ArrayList<>();
        for (String roleId : distinctIds(roleIds)) {
            SysUserRole rel = new SysUserRole();
            rel.setUserid(userId);
            rel.setRoleid(roleId);
            rels.add(rel);
        }
        if (rels.size() > 0) {
            this.saveBatch(rels);
        }
    }

    /**
     * Replaces the role's users, in the same way as updateUserRole.
     */
    @Override
    public void updateRoleUsers(String roleId, List<String> userIds) {
        LambdaQueryWrapper<SysUserRole> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysUserRole::getRoleid, roleId);
        this.remove(wrapper);
        List<SysUserRole> rels = new ArrayList<>();
        for (String userId : distinctIds(userIds)) {
            SysUserRole rel = new SysUserRole();
            rel.setUserid(userId);
            rel.setRoleid(roleId);
            rels.add(rel);
        }
        if (rels.size() > 0) {
            this.saveBatch(rels);
        }
    }

    /**
     * The callers pass user ids (ExternalUserServiceImpl.queryUserAll). Each user with roles maps to
     * the names of its roles, ordered by sort and joined by commas (SysNormalUserVO.roles); users
     * without roles have no entry.
     */
    @Override
    public Map<String, String> queryRoleByIds(List<String> userIds) {
        Map<String, String> result = new HashMap<>();
        List<String> ids = distinctIds(userIds);
        if (ids.size() == 0) {
            return result;
        }
        LambdaQueryWrapper<SysUserRole> wrapper = Wrappers.lambdaQuery();
        wrapper.in(SysUserRole::getUserid, ids);
        List<SysUserRole> rels = this.list(wrapper);
        List<String> roleIds = rels.stream().map(SysUserRole::getRoleid).distinct().collect(Collectors.toList());
        if (roleIds.size() == 0) {
            return result;
        }
        LambdaQueryWrapper<SysRole> roleWrapper = Wrappers.lambdaQuery();
        roleWrapper.in(SysRole::getId, roleIds);
        roleWrapper.orderByAsc(SysRole::getSort);
        List<SysRole> roles = sysRoleMapper.selectList(roleWrapper);
        for (String userId : ids) {
            List<String> userRoleIds = rels.stream().filter(r -> userId.equals(r.getUserid()))
                    .map(SysUserRole::getRoleid).collect(Collectors.toList());
            List<String> names = roles.stream().filter(r -> userRoleIds.contains(r.getId()))
                    .map(SysRole::getName).collect(Collectors.toList());
            if (names.size() > 0) {
                result.put(userId, StrUtil.join(",", names));
            }
        }
        return result;
    }

    private List<String> distinctIds(List<String> ids) {
        if (ids == null) {
            return new ArrayList<>();
        }
        return ids.stream().filter(StrUtil::isNotBlank).distinct().collect(Collectors.toList());
    }
}
