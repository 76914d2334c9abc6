package com.garralin.design.biz.service.sys.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.biz.entity.SysUserRegion;
import com.garralin.design.biz.mapper.SysUserRegionMapper;
import com.garralin.design.biz.service.sys.ISysUserRegionService;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * Links between users and administrative regions (sys_user_region). Serves both the older and the
 * newer service interface.
 */
@Service
public class SysUserRegionServiceImpl extends ServiceImpl<SysUserRegionMapper, SysUserRegion>
        implements com.garralin.design.biz.service.ISysUserRegionService, ISysUserRegionService {

    /**
     * Replaces the user's regions; a null or empty list leaves the user with none. The callers pass
     * region codes (SysUserServiceImpl splits UserRegistDTO.regionCodes), which are stored as
     * regioncode. Blank and repeated codes are written once or not at all.
     */
    @Override
    public void updateUserRegions(String userId, List<String> regionIds) {
        LambdaQueryWrapper<SysUserRegion> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysUserRegion::getUserid, userId);
        this.remove(wrapper);
        if (regionIds == null) {
            return;
        }
        List<SysUserRegion> rels = new ArrayList<>();
        for (String regionCode : regionIds.stream().filter(StrUtil::isNotBlank).distinct().collect(Collectors.toList())) {
            SysUserRegion rel = new SysUserRegion();
            rel.setUserid(userId);
            rel.setRegioncode(regionCode);
            rels.add(rel);
        }
        if (rels.size() > 0) {
            this.saveBatch(rels);
        }
    }
}
