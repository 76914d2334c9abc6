package com.garralin.design.biz.service.sys.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.base.support.query.MyBatisQueryMapperUtils;
import com.garralin.design.biz.entity.SysFunction;
import com.garralin.design.biz.entity.SysMenu;
import com.garralin.design.biz.entity.SysPermission;
import com.garralin.design.biz.entity.SysPermissionFunction;
import com.garralin.design.biz.entity.SysPermissionGroup;
import com.garralin.design.biz.entity.SysPermissionMenu;
import com.garralin.design.biz.entity.SysPermissionSubfunction;
import com.garralin.design.biz.entity.SysPermissonApplication;
import com.garralin.design.biz.entity.SysPermissonSystem;
import com.garralin.design.biz.entity.SysRolePermission;
import com.garralin.design.biz.mapper.FunctionSysMapper;
import com.garralin.design.biz.mapper.SysMenuMapper;
import com.garralin.design.biz.mapper.SysPermissionApplicationMapper;
import com.garralin.design.biz.mapper.SysPermissionFunctionMapper;
import com.garralin.design.biz.mapper.SysPermissionMapper;
import com.garralin.design.biz.service.ISysPermissionMenuService;
import com.garralin.design.biz.service.ISysRolePermissionService;
import com.garralin.design.biz.service.sys.ISysPermissionGroupService;
import com.garralin.design.biz.service.sys.ISysPermissionService;
import com.garralin.design.biz.service.sys.ISysPermissionSubfunctionService;
import com.garralin.design.biz.service.sys.ISysPermissionSystemService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Permissions and what they grant: menus (per system), functions (per application), systems, and
 * through the roles that hold them (sys_role_permission) their users. Serves both the older and
 * the newer service interface.
 */
@Service
public class SysPermissionServiceImpl extends ServiceImpl<SysPermissionMapper, SysPermission>
        implements com.garralin.design.biz.service.ISysPermissionService, ISysPermissionService {

    @Autowired
    ISysPermissionMenuService sysPermissionMenuService;
    @Autowired
    ISysPermissionSystemService sysPermissionSystemService;
    @Autowired
    ISysPermissionSubfunctionService sysPermissionSubfunctionService;
    @Autowired
    ISysPermissionGroupService sysPermissionGroupService;
    @Autowired
    ISysRolePermissionService sysRolePermissionService;
    @Autowired
    SysPermissionFunctionMapper sysPermissionFunctionMapper;
    @Autowired
    SysPermissionApplicationMapper sysPermissionApplicationMapper;
    @Autowired
    SysMenuMapper sysMenuMapper;
    @Autowired
    FunctionSysMapper functionSysMapper;

    /**
     * Names are unique among permissions; on update the row's own id is left out of the check. A
     * new permission gets the current time as its create time.
     */
    @Override
    public void saveOrUp(SysPermission permission) throws Exception {
        LambdaQueryWrapper<SysPermission> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysPermission::getName, permission.getName());
        if (StrUtil.isNotBlank(permission.getId())) {
            wrapper.ne(SysPermission::getId, permission.getId());
        } else if (permission.getCreatetime() == null) {
            permission.setCreatetime(new Date());
        }
        // 判断是否重名
        int iCount = this.count(wrapper);
        if (iCount > 0) {
            throw new Exception("权限【" + permission.getName() + "】已存在！");
        }
        this.saveOrUpdate(permission);
    }

    /**
     * Newest first. A missing page number means the first page, and a missing page size means no
     * limit (MyBatis-Plus treats a negative size as "all rows").
     */
    @Override
    public IPage<SysPermission> queryByFilter(String filter, Integer pageIndex, Integer pageSize) throws Exception {
        MyBatisQueryMapperUtils<SysPermission> qmu = new MyBatisQueryMapperUtils<>();
        QueryWrapper queryWrapper = qmu.queryMapper(filter, SysPermission.class);
        queryWrapper.orderByDesc("f_createtime");
        Page<SysPermission> pages = new Page<>(pageIndex == null ? 1 : pageIndex, pageSize == null ? -1 : pageSize);
        return this.page(pages, queryWrapper);
    }

    /**
     * The permission's menus that belong to systemId, ordered by sort. A blank systemId gives the
     * menus of every system.
     */
    @Override
    public List<SysMenu> queryRelateMenus(String permissionId, String systemId) {
        LambdaQueryWrapper<SysPermissionMenu> relWrapper = Wrappers.lambdaQuery();
        relWrapper.eq(SysPermissionMenu::getPermissionid, permissionId);
        List<String> menuIds = sysPermissionMenuService.list(relWrapper).stream()
                .map(SysPermissionMenu::getMenuid).distinct().collect(Collectors.toList());
        if (menuIds.size() == 0) {
            return new ArrayList<>();
        }
        LambdaQueryWrapper<SysMenu> wrapper = Wrappers.lambdaQuery();
        wrapper.in(SysMenu::getId, menuIds);
        wrapper.eq(StrUtil.isNotBlank(systemId), SysMenu::getSystemId, systemId);
        wrapper.orderByAsc(SysMenu::getSort);
        return sysMenuMapper.selectList(wrapper);
    }

    /**
     * Replaces the permission's menus within one system: links to that system's menus are removed,
     * links to other systems' menus stay. Blank and repeated menu ids are written once or not at
     * all.
     */
    @Override
    public void saveRelateMenus(String permissionId, String systemId, List<String> menuIds) {
        //先清除该系统下已关联的菜单
        List<String> oldMenuIds = queryRelateMenus(permissionId, systemId).stream()
                .map(SysMenu::getId).collect(Collectors.toList());
        if (oldMenuIds.size() > 0) {
            LambdaQueryWrapper<SysPermissionMenu> wrapper = Wrappers.lambdaQuery();
            wrapper.eq(SysPermissionMenu::getPermissionid, permissionId);
            wrapper.in(SysPermissionMenu::getMenuid, oldMenuIds);
            sysPermissionMenuService.remove(wrapper);
        }
        List<SysPermissionMenu> rels = new ArrayList<>();
        for (String menuId : distinctIds(menuIds)) {
            SysPermissionMenu rel = new SysPermissionMenu();
            rel.setPermissionid(permissionId);
            rel.setMenuid(menuId);
            rels.add(rel);
        }
        if (rels.size() > 0) {
            sysPermissionMenuService.saveBatch(rels);
        }
    }

    /**
     * Replaces the permission's functions within one application (systemId is the application id
     * the callers pass), in the same way as saveRelateMenus.
     */
    @Override
    public void saveRelateFunctions(String permissionId, String systemId, List<String> mapIds) {
        List<String> oldFunctionIds = queryRelateFunctions(permissionId, systemId).stream()
                .map(SysFunction::getId).collect(Collectors.toList());
        if (oldFunctionIds.size() > 0) {
            LambdaQueryWrapper<SysPermissionFunction> wrapper = Wrappers.lambdaQuery();
            wrapper.eq(SysPermissionFunction::getPermissionid, permissionId);
            wrapper.in(SysPermissionFunction::getFuncid, oldFunctionIds);
            sysPermissionFunctionMapper.delete(wrapper);
        }
        for (String functionId : distinctIds(mapIds)) {
            SysPermissionFunction rel = new SysPermissionFunction();
            rel.setPermissionid(permissionId);
            rel.setFuncid(functionId);
            sysPermissionFunctionMapper.insert(rel);
        }
    }

    /**
     * The permission's functions that belong to the application systemId, ordered by sort. A blank
     * systemId gives the functions of every application.
     */
    @Override
    public List<SysFunction> queryRelateFunctions(String permissionId, String systemId) {
        LambdaQueryWrapper<SysPermissionFunction> relWrapper = Wrappers.lambdaQuery();
        relWrapper.eq(SysPermissionFunction::getPermissionid, permissionId);
        List<String> functionIds = sysPermissionFunctionMapper.selectList(relWrapper).stream()
                .map(SysPermissionFunction::getFuncid).distinct().collect(Collectors.toList());
        if (functionIds.size() == 0) {
            return new ArrayList<>();
        }
        LambdaQueryWrapper<SysFunction> wrapper = Wrappers.lambdaQuery();
        wrapper.in(SysFunction::getId, functionIds);
        wrapper.eq(StrUtil.isNotBlank(systemId), SysFunction::getAppId, systemId);
        wrapper.orderByAsc(SysFunction::getSort);
        return functionSysMapper.selectList(wrapper);
    }

    /**
     * Removes the permission together with every link that names it: roles, menus, functions,
     * systems, applications, sub-functions and groups.
     */
    @Override
    public void delete(String id) {
        LambdaQueryWrapper<SysRolePermission> roleWrapper = Wrappers.lambdaQuery();
        roleWrapper.eq(SysRolePermission::getPermissionid, id);
        sysRolePermissionService.remove(roleWrapper);

        LambdaQueryWrapper<SysPermissionMenu> menuWrapper = Wrappers.lambdaQuery();
        menuWrapper.eq(SysPermissionMenu::getPermissionid, id);
        sysPermissionMenuService.remove(menuWrapper);

        LambdaQueryWrapper<SysPermissionFunction> functionWrapper = Wrappers.lambdaQuery();
        functionWrapper.eq(SysPermissionFunction::getPermissionid, id);
        sysPermissionFunctionMapper.delete(functionWrapper);

        LambdaQueryWrapper<SysPermissonSystem> systemWrapper = Wrappers.lambdaQuery();
        systemWrapper.eq(SysPermissonSystem::getPermissionid, id);
        sysPermissionSystemService.remove(systemWrapper);

        LambdaQueryWrapper<SysPermissonApplication> appWrapper = Wrappers.lambdaQuery();
        appWrapper.eq(SysPermissonApplication::getPermissionid, id);
        sysPermissionApplicationMapper.delete(appWrapper);

        LambdaQueryWrapper<SysPermissionSubfunction> subWrapper = Wrappers.lambdaQuery();
        subWrapper.eq(SysPermissionSubfunction::getPermissionid, id);
        sysPermissionSubfunctionService.remove(subWrapper);

        LambdaQueryWrapper<SysPermissionGroup> groupWrapper = Wrappers.lambdaQuery();
        groupWrapper.eq(SysPermissionGroup::getPermissionid, id);
        sysPermissionGroupService.remove(groupWrapper);

        this.removeById(id);
    }

    /**
     * Ids are comma-separated and deleted one after another as in delete.
     */
    @Override
    public void batchDelete(String ids) {
        if (StrUtil.isBlank(ids)) {
            return;
        }
        for (String id : distinctIds(Arrays.asList(ids.split(",")))) {
            delete(id);
        }
    }

    /**
     * roleIds is one role id or several joined by commas, as the controllers pass it.
     */
    @Override
    public List<SysPermission> queryRolePermissons(String roleIds) {
        if (StrUtil.isBlank(roleIds)) {
            return new ArrayList<>();
        }
        return queryRolePermissons(Arrays.asList(roleIds.split(",")));
    }

    /**
     * Every permission held by at least one of the roles, each once. No roles give no permissions.
     */
    @Override
    public List<SysPermission> queryRolePermissons(List<String> roleIds) {
        List<String> ids = distinctIds(roleIds);
        if (ids.size() == 0) {
            return new ArrayList<>();
        }
        return baseMapper.queryRolePermissons(ids);
    }

    /**
     * Replaces the permission's systems.
     */
    @Override
    public void saveRelateSystems(String permissionId, List<String> sysIds) {
        sysPermissionSystemService.batchSave(permissionId, sysIds, true);
    }

    /**
     * The flag is handed on to ISysPermissionSystemService.batchSave unchanged.
     */
    @Override
    public void saveRelateSystems(String permissionId, List<String> systemIds, boolean isClear) {
        sysPermissionSystemService.batchSave(permissionId, systemIds, isClear);
    }

    /**
     * Blank entries dropped, repeats written once, order kept.
     */
    private List<String> distinctIds(List<String> ids) {
        if (ids == null) {
            return new ArrayList<>();
        }
        return ids.stream().filter(StrUtil::isNotBlank).distinct().collect(Collectors.toList());
    }
}
