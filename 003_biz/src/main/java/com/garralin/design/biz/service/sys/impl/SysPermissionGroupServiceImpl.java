package com.garralin.design.biz.service.sys.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.base.support.query.MyBatisQueryMapperUtils;
import com.garralin.design.biz.entity.SysPermissionGroup;
import com.garralin.design.biz.mapper.SysPermissionGroupMapper;
import com.garralin.design.biz.service.sys.ISysPermissionGroupService;
import com.garralin.design.biz.service.sys.ISysPermissionSystemService;

import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Permission groups: rows binding a permission to a group. Serves both the older and the newer
 * service interface.
 */
@Service
public class SysPermissionGroupServiceImpl extends ServiceImpl<SysPermissionGroupMapper, SysPermissionGroup>
        implements com.garralin.design.biz.service.ISysPermissionGroupService, ISysPermissionGroupService {

    @Autowired
    ISysPermissionSystemService sysPermissionSystemService;

    /**
     * filterParam is a filter string as the controllers pass it. A bare value (no "_") is read as a
     * permission id, as the newer interface describes it, with "0" meaning all rows. With
     * containsSystemData (the permission tree) each row also carries its permission's systems.
     */
    @Override
    public List<SysPermissionGroup> listByFilter(String filterParam, boolean containsSystemData) throws Exception {
        if (StrUtil.isNotBlank(filterParam) && !filterParam.contains("_")) {
            filterParam = "0".equals(filterParam) ? "" : "permissionid_EQ_" + filterParam;
        }
        MyBatisQueryMapperUtils<SysPermissionGroup> qmu = new MyBatisQueryMapperUtils<>();
        QueryWrapper queryWrapper = qmu.queryMapper(filterParam, SysPermissionGroup.class);
        queryWrapper.orderByAsc("f_groupid", "f_permissionid");
        List<SysPermissionGroup> groups = this.list(queryWrapper);
        if (containsSystemData) {
            for (SysPermissionGroup group : groups) {
                group.setSystems(sysPermissionSystemService.queryByPermissionId(group.getPermissionid()));
            }
        }
        return groups;
    }

    /**
     * Ids are comma-separated; unknown ids are ignored.
     */
    @Override
    public void batchDelete(String ids) {
        if (StrUtil.isBlank(ids)) {
            return;
        }
        this.removeByIds(Arrays.asList(ids.split(",")));
    }
}
