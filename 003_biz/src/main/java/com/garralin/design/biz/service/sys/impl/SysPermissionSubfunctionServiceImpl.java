package com.garralin.design.biz.service.sys.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.biz.entity.SysPermissionSubfunction;
import com.garralin.design.biz.entity.SysSubFunction;
import com.garralin.design.biz.entity.SysSubFunctionGroup;
import com.garralin.design.biz.mapper.SysPermissionSubfunctionMapper;
import com.garralin.design.biz.mapper.SysSubFunctionGroupMapper;
import com.garralin.design.biz.mapper.SysSubFunctionMapper;
import com.garralin.design.biz.service.sys.ISysPermissionSubfunctionService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Sub-functions a permission grants on one menu (sys_permission_menu_subfunction). Every caller
 * passes the menu id as the second argument, whatever the interfaces name it. Serves both the
 * older and the newer service interface.
 */
@Service
public class SysPermissionSubfunctionServiceImpl extends ServiceImpl<SysPermissionSubfunctionMapper, SysPermissionSubfunction>
        implements com.garralin.design.biz.service.ISysPermissionSubfunctionService, ISysPermissionSubfunctionService {

    @Autowired
    SysSubFunctionMapper sysSubFunctionMapper;
    @Autowired
    SysSubFunctionGroupMapper sysSubFunctionGroupMapper;

    /**
     * Replaces the permission's sub-functions on the menu; an empty list clears them. Blank and
     * repeated ids are written once or not at all.
     */
    @Override
    public void batchSave(String permissionId, String menuId, List<String> subFunctionIds) {
        LambdaQueryWrapper<SysPermissionSubfunction> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysPermissionSubfunction::getPermissionid, permissionId);
        wrapper.eq(SysPermissionSubfunction::getMenuid, menuId);
        this.remove(wrapper);
        if (subFunctionIds == null) {
            return;
        }
        List<SysPermissionSubfunction> rels = new ArrayList<>();
        for (String funId : subFunctionIds.stream().filter(StrUtil::isNotBlank).distinct().collect(Collectors.toList())) {
            SysPermissionSubfunction rel = new SysPermissionSubfunction();
            rel.setPermissionid(permissionId);
            rel.setMenuid(menuId);
            rel.setFunid(funId);
            rels.add(rel);
        }
        if (rels.size() > 0) {
            this.saveBatch(rels);
        }
    }

    /**
     * The granted sub-functions grouped by their sub-function group: only groups holding at least
     * one of them, each holding only those, groups and children ordered by sort.
     */
    @Override
    public List<SysSubFunctionGroup> queryByPermissionId(String permissionId, String menuId) {
        List<SysSubFunction> subFunctions = querySubFunctions(relateFunIds(Collections.singletonList(permissionId), menuId));
        if (subFunctions.size() == 0) {
            return new ArrayList<>();
        }
        List<String> groupIds = subFunctions.stream().map(SysSubFunction::getGroupid).distinct().collect(Collectors.toList());
        LambdaQueryWrapper<SysSubFunctionGroup> wrapper = Wrappers.lambdaQuery();
        wrapper.in(SysSubFunctionGroup::getId, groupIds);
        wrapper.orderByAsc(SysSubFunctionGroup::getSort);
        List<SysSubFunctionGroup> groups = sysSubFunctionGroupMapper.selectList(wrapper);
        for (SysSubFunctionGroup group : groups) {
            group.setChildren(subFunctions.stream()
                    .filter(f -> group.getId().equals(f.getGroupid()))
                    .collect(Collectors.toList()));
        }
        return groups;
    }

    /**
     * Sub-functions of the menu granted by any of the permissions, each once, ordered by sort. No
     * permissions give none.
     */
    @Override
    public List<SysSubFunction> querySubFunctionByPermissionIdList(List<String> permissionIds, String menuId) {
        if (permissionIds == null || permissionIds.size() == 0) {
            return new ArrayList<>();
        }
        return querySubFunctions(relateFunIds(permissionIds, menuId));
    }

    private List<String> relateFunIds(List<String> permissionIds, String menuId) {
        LambdaQueryWrapper<SysPermissionSubfunction> wrapper = Wrappers.lambdaQuery();
        wrapper.in(SysPermissionSubfunction::getPermissionid, permissionIds);
        wrapper.eq(SysPermissionSubfunction::getMenuid, menuId);
        return this.list(wrapper).stream().map(SysPermissionSubfunction::getFunid).distinct().collect(Collectors.toList());
    }

    private List<SysSubFunction> querySubFunctions(List<String> funIds) {
        if (funIds.size() == 0) {
            return new ArrayList<>();
        }
        LambdaQueryWrapper<SysSubFunction> wrapper = Wrappers.lambdaQuery();
        wrapper.in(SysSubFunction::getId, funIds);
        wrapper.orderByAsc(SysSubFunction::getSort);
        return sysSubFunctionMapper.selectList(wrapper);
    }
}
