package com.garralin.design.biz.service.sys.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.biz.entity.SysApplicationGroup;
import com.garralin.design.biz.mapper.SysApplicationGroupMapper;
import com.garralin.design.biz.service.sys.SysApplicationGroupService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * 应用与应用分组 服务实现类. An application sits in at most one group. Serves both the older and the
 * newer service interface.
 */
@Service
public class SysApplicationGroupServiceImpl extends ServiceImpl<SysApplicationGroupMapper, SysApplicationGroup>
        implements com.garralin.design.biz.service.SysApplicationGroupService, SysApplicationGroupService {

    /**
     * Moves each application (one id, or several joined by commas) into the group: its link to any
     * other group is removed first, so saving an application again with another group moves it.
     */
    @Override
    public void saveApplicationGroup(String groupId, String applicationIds) {
        if (StrUtil.isBlank(groupId) || StrUtil.isBlank(applicationIds)) {
            return;
        }
        List<String> appIds = Arrays.stream(applicationIds.split(","))
                .filter(StrUtil::isNotBlank).distinct().collect(Collectors.toList());
        for (String appId : appIds) {
            removeApplicationInGroup(appId);
            SysApplicationGroup applicationGroup = new SysApplicationGroup();
            applicationGroup.setGroupid(groupId);
            applicationGroup.setAppid(appId);
            this.save(applicationGroup);
        }
    }

    /**
     * Takes the application out of every group.
     */
    @Override
    public void removeApplicationInGroup(String applicationId) {
        LambdaQueryWrapper<SysApplicationGroup> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysApplicationGroup::getAppid, applicationId);
        this.remove(wrapper);
    }

    @Override
    public void removeApplicationGroup(String groupId, String applicationId) {
        LambdaQueryWrapper<SysApplicationGroup> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysApplicationGroup::getGroupid, groupId);
        wrapper.eq(SysApplicationGroup::getAppid, applicationId);
        this.remove(wrapper);
    }

    @Override
    public List<String> queryGroupAppIds(String groupId) {
        LambdaQueryWrapper<SysApplicationGroup> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysApplicationGroup::getGroupid, groupId);
        return this.list(wrapper).stream().map(SysApplicationGroup::getAppid).distinct().collect(Collectors.toList());
    }

    @Override
    public int queryCount(String groupId) {
        LambdaQueryWrapper<SysApplicationGroup> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysApplicationGroup::getGroupid, groupId);
        return this.count(wrapper);
    }

    /**
     * The groups holding any of the applications, each once. No applications give no groups.
     */
    @Override
    public List<String> queryAppGroupIds(List<String> appIds) {
        if (appIds == null || appIds.size() == 0) {
            return new ArrayList<>();
        }
        LambdaQueryWrapper<SysApplicationGroup> wrapper = Wrappers.lambdaQuery();
        wrapper.in(SysApplicationGroup::getAppid, appIds);
        return this.list(wrapper).stream().map(SysApplicationGroup::getGroupid).distinct().collect(Collectors.toList());
    }
}
