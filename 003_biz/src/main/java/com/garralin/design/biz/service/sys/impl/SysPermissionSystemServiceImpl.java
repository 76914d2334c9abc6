package com.garralin.design.biz.service.sys.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.biz.entity.SysNsSystem;
import com.garralin.design.biz.entity.SysPermissonSystem;
import com.garralin.design.biz.mapper.NsSystemMapper;
import com.garralin.design.biz.mapper.SysPermissionSystemMapper;
import com.garralin.design.biz.service.sys.ISysPermissionSystemService;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Links between a permission and the systems (sys_system_ns) it grants. Serves both the older and
 * the newer service interface.
 */
@Service
public class SysPermissionSystemServiceImpl extends ServiceImpl<SysPermissionSystemMapper, SysPermissonSystem>
        implements com.garralin.design.biz.service.ISysPermissionSystemService, ISysPermissionSystemService {

    @Autowired
    NsSystemMapper nsSystemMapper;

    /**
     * The linked systems ordered by sort; links to deleted systems are left out.
     */
    @Override
    public List<SysNsSystem> queryByPermissionId(String permissionId) {
        List<String> systemIds = querySystemIds(permissionId);
        if (systemIds.size() == 0) {
            return new ArrayList<>();
        }
        LambdaQueryWrapper<SysNsSystem> wrapper = Wrappers.lambdaQuery();
        wrapper.in(SysNsSystem::getId, systemIds);
        wrapper.orderByAsc(SysNsSystem::getSort);
        return nsSystemMapper.selectList(wrapper);
    }

    @Override
    public void delete(String permissionId, String systemId) {
        LambdaQueryWrapper<SysPermissonSystem> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysPermissonSystem::getPermissionid, permissionId);
        wrapper.eq(SysPermissonSystem::getSystemid, systemId);
        this.remove(wrapper);
    }

    /**
     * An empty list removes nothing.
     */
    @Override
    public void batchDelete(String permissionId, List<String> systemIds) {
        if (systemIds == null || systemIds.size() == 0) {
            return;
        }
        LambdaQueryWrapper<SysPermissonSystem> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysPermissonSystem::getPermissionid, permissionId);
        wrapper.in(SysPermissonSystem::getSystemid, systemIds);
        this.remove(wrapper);
    }

    /**
     * Replaces the permission's systems with the list; an empty list clears them.
     */
    @Override
    public void batchSave(String permissionId, List<String> systemIds) {
        batchSave(permissionId, systemIds, true);
    }

    /**
     * The only caller passes its request parameter isClear (default true) here, and the sibling
     * SysRoleApplicationService.saveRoleAppsAndSysems takes the same value as deleteExisted, so
     * true removes the existing links first (as the older batchSave always did). With false the
     * systems are added to those already linked; a system already linked is not linked twice.
     */
    @Override
    public void batchSave(String permissionId, List<String> systemIds, boolean isClear) {
        if (isClear) {
            LambdaQueryWrapper<SysPermissonSystem> wrapper = Wrappers.lambdaQuery();
            wrapper.eq(SysPermissonSystem::getPermissionid, permissionId);
            this.remove(wrapper);
        }
        List<String> existIds = isClear ? new ArrayList<>() : querySystemIds(permissionId);
        List<SysPermissonSystem> rels = new ArrayList<>();
        if (systemIds != null) {
            List<String> newIds = systemIds.stream()
                    .filter(id -> StrUtil.isNotBlank(id) && !existIds.contains(id))
                    .distinct().collect(Collectors.toList());
            for (String systemId : newIds) {
                SysPermissonSystem rel = new SysPermissonSystem();
                rel.setPermissionid(permissionId);
                rel.setSystemid(systemId);
                rels.add(rel);
            }
        }
        if (rels.size() > 0) {
            this.saveBatch(rels);
        }
    }

    private List<String> querySystemIds(String permissionId) {
        LambdaQueryWrapper<SysPermissonSystem> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysPermissonSystem::getPermissionid, permissionId);
        return this.list(wrapper).stream().map(SysPermissonSystem::getSystemid).distinct().collect(Collectors.toList());
    }
}
