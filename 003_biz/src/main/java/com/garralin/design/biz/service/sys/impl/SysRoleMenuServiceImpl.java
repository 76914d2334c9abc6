/*
 * Keeps the menus a role is given directly, stored as role-to-menu-id rows in one table for both
 * systems and applications. Reads load every menu id of the role through queryMenuIds, then keep
 * only those found in SysMenu under the given system or in SysFunction under the given
 * application, ordered by sort. saveRoleMenus uses the same reads to find which existing links
 * belong to that system or application. It deletes just those and inserts the new list, all in one
 * transaction.
 */
package com.garralin.design.biz.service.sys.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.biz.constatn.AppType;
import com.garralin.design.biz.entity.SysFunction;
import com.garralin.design.biz.entity.SysMenu;
import com.garralin.design.biz.entity.SysRoleMenu;
import com.garralin.design.biz.mapper.FunctionSysMapper;
import com.garralin.design.biz.mapper.SysMenuMapper;
import com.garralin.design.biz.mapper.SysRoleMenuMapper;
import com.garralin.design.biz.service.sys.SysRoleMenuService;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 角色直接分配的菜单：系统（apptype 1）的菜单为 SysMenu，应用（apptype 2）的菜单为 SysFunction
 */
@Service
@Transactional
public class SysRoleMenuServiceImpl extends ServiceImpl<SysRoleMenuMapper, SysRoleMenu> implements SysRoleMenuService {

    @Autowired
    SysMenuMapper sysMenuMapper;

    @Autowired
    FunctionSysMapper functionSysMapper;

    @Override
    public List<SysMenu> queryRelateMenus(String roleId, String appId) {
        // These are all of the role's menu ids across every system and application; the systemId
        // condition below narrows them to appId, so ids held only in SysFunction or under another
        // system drop out.
        List<String> menuIds = queryMenuIds(roleId);
        if (menuIds.size() == 0) {
            return new ArrayList<>();
        }
        LambdaQueryWrapper<SysMenu> wrapper = Wrappers.lambdaQuery();
        wrapper.in(SysMenu::getId, menuIds);
        wrapper.eq(SysMenu::getSystemId, appId);
        wrapper.orderByAsc(SysMenu::getSort);
        return sysMenuMapper.selectList(wrapper);
    }

    @Override
    public List<SysFunction> queryRelateFunctions(String roleId, String appId) {
        List<String> menuIds = queryMenuIds(roleId);
        if (menuIds.size() == 0) {
            return new ArrayList<>();
        }
        LambdaQueryWrapper<SysFunction> wrapper = Wrappers.lambdaQuery();
        wrapper.in(SysFunction::getId, menuIds);
        wrapper.eq(SysFunction::getAppId, appId);
        wrapper.orderByAsc(SysFunction::getSort);
        return functionSysMapper.selectList(wrapper);
    }

    /**
     * 替换角色在该系统（或应用）下的菜单，其它系统和应用的菜单不变
     */
    @Override
    public void saveRoleMenus(String roleId, String appId, int appType, List<String> menuIds) {
        // Any appType other than the system value is handled as an application and read from
        // SysFunction. Example: a role linked to m1 under system S1 and m2 under S2, saved for S1
        // with [m3], loses m1, keeps m2 and gains m3.
        List<String> oldIds = appType == AppType.system.getValue()
                ? queryRelateMenus(roleId, appId).stream().map(SysMenu::getId).collect(Collectors.toList())
                : queryRelateFunctions(roleId, appId).stream().map(SysFunction::getId).collect(Collectors.toList());
        if (oldIds.size() > 0) {
            // Deletes by menu id because the link rows hold no system or application column, so
            // only the ids found above are touched.
            remove(Wrappers.<SysRoleMenu>lambdaQuery().eq(SysRoleMenu::getRoleid, roleId).in(SysRoleMenu::getMenuid, oldIds));
        }
        List<SysRoleMenu> rels = new ArrayList<>();
        if (menuIds != null) {
            // Blank and repeated ids are dropped; the rest are written as given.
            for (String menuId : menuIds.stream().filter(StrUtil::isNotBlank).distinct().collect(Collectors.toList())) {
                SysRoleMenu rel = new SysRoleMenu();
                rel.setRoleid(roleId);
                rel.setMenuid(menuId);
                rels.add(rel);
            }
        }
        if (rels.size() > 0) {
            saveBatch(rels);
        }
    }

    private List<String> queryMenuIds(String roleId) {
        return list(Wrappers.<SysRoleMenu>lambdaQuery().eq(SysRoleMenu::getRoleid, roleId)).stream()
                .map(SysRoleMenu::getMenuid).distinct().collect(Collectors.toList());
    }
}
