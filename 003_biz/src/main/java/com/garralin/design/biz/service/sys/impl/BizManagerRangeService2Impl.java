package com.garralin.design.biz.service.sys.impl;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.garralin.design.biz.entity.BizManagerRange;
import com.garralin.design.biz.entity.SysOrganization;
import com.garralin.design.biz.entity.SysRegion;
import com.garralin.design.biz.mapper.BizManagerRangeMapper;
import com.garralin.design.biz.mapper.SysOrganizationMapper;
import com.garralin.design.biz.mapper.SysRegionMapper;
import com.garralin.design.biz.service.sys.BizManagerRangeService2;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 项目管理权限范围 服务实现类
 * </p>
 *
 */
@Service
@Transactional
public class BizManagerRangeService2Impl implements BizManagerRangeService2 {

    @Autowired
    BizManagerRangeMapper bizManagerRangeMapper;

    @Autowired
    SysOrganizationMapper sysOrganizationMapper;

    @Autowired
    SysRegionMapper sysRegionMapper;

    @Override
    public List<String> queryBizUserOrgIds(String userId) {
        // 查询我管理的单位ID
        LambdaQueryWrapper<BizManagerRange> lambdaQueryWrapper = new LambdaQueryWrapper<>();
        // Type 2 rows hold organization IDs in manageValue, while type 1 rows hold region codes.
        lambdaQueryWrapper.eq(BizManagerRange::getManageType, 2);
        lambdaQueryWrapper.eq(BizManagerRange::getUserid, userId);
        List<BizManagerRange> bizManagerRanges = bizManagerRangeMapper.selectList(lambdaQueryWrapper);
        // With no matching rows, callers get an empty mutable list, never null.
        if(bizManagerRanges.size()==0){
            //无单位管理权限
            return new ArrayList<>();
        }
        //当前用户管理权限中的单位ID
        List<String> orgIds = bizManagerRanges.stream().map(b -> b.getManageValue()).collect(Collectors.toList());
        // Values are returned as stored, duplicates included. Only the derived methods remove
        // duplicates.
        return orgIds;
    }

    @Override
    public List<String> queryBizUserRegionCodes(String userId) {
        // 查询我管理的区域编码
        LambdaQueryWrapper<BizManagerRange> lambdaQueryWrapper = new LambdaQueryWrapper<>();
        lambdaQueryWrapper.eq(BizManagerRange::getManageType, 1);
        lambdaQueryWrapper.eq(BizManagerRange::getUserid, userId);
        List<BizManagerRange> bizManagerRanges = bizManagerRangeMapper.selectList(lambdaQueryWrapper);
        if(bizManagerRanges.size()==0){
            //无区域管理权限
            return new ArrayList<>();
        }
        //当前用户管理权限中的区域编码
        List<String> regionIds = bizManagerRanges.stream().map(b -> b.getManageValue()).collect(Collectors.toList());
        return regionIds;
    }

    @Override
    public List<String> queryBizUserOrgIdsWithChidren(String userId) {
        //所有单位ID(包含下级单位)
        List<String> allOrgIds = new ArrayList<>();
        //查询哪些单位可包括自身和所有下级
        List<String> orgIds = queryBizUserOrgIds(userId);
        // Runs one query per managed organization. An empty list from queryBizUserOrgIds skips the
        // loop and yields an empty result.
        for(String orgId :orgIds){
            //查询所有下级单位
            List<SysOrganization> subOrgs = sysOrganizationMapper.getOrgListById(orgId);
            List<String> subOrgIds = subOrgs.stream().map(SysOrganization::getId).collect(Collectors.toList());
            allOrgIds.addAll(subOrgIds);
        }
        //去除重复
        List<String> distinctList = CollUtil.distinct(allOrgIds);
        return  distinctList;
    }

    @Override
    public List<String> queryBizUserRegionCodesWithChidren(String userId) {
        //所有区域编码(包含下级区域)
        List<String> allRegionCodes = new ArrayList<>();
        //查询哪些区域可包括自身和所有下级
        List<String> regionCodes = queryBizUserRegionCodes(userId);
        // Runs one query per managed region code. When managed regions are nested, their subregion
        // codes repeat until they are removed below.
        for(String regionCode :regionCodes){
            //查询所有下级区域
            List<SysRegion> subRegions = sysRegionMapper.getRegionListByCode(regionCode);
            List<String> subRegionCodes = subRegions.stream().map(SysRegion::getCode).collect(Collectors.toList());
            allRegionCodes.addAll(subRegionCodes);
        }
        //去除重复
        List<String> distinctList = CollUtil.distinct(allRegionCodes);
        return  distinctList;
    }

    @Override
    public List<String> queryBizUserAllOrgIds(String userId) {
        //所有单位ID(包含上下级单位)
        List<String> allOrgIds = new ArrayList<>();
        //查询哪些单位可包括自身和所有下级
        List<String> orgIds = queryBizUserOrgIds(userId);
        // For each managed organization, its ancestors are appended before its descendants.
        // Sibling organizations share ancestors, so duplicates are expected here. Two mapper
        // queries run per managed organization.
        for(String orgId :orgIds){
            //查询所有上级单位(append)
            List<SysOrganization> pOrgs = sysOrganizationMapper.getAllParentOrg(orgId);
            List<String> pOrgIds = pOrgs.stream().map(SysOrganization::getId).collect(Collectors.toList());
            allOrgIds.addAll(pOrgIds);
            //查询所有下级单位(append)
            List<SysOrganization> subOrgs = sysOrganizationMapper.getOrgListById(orgId);
            List<String> subOrgIds = subOrgs.stream().map(SysOrganization::getId).collect(Collectors.toList());
            allOrgIds.addAll(subOrgIds);
        }
        //去除重复
        List<String> distinctList = CollUtil.distinct(allOrgIds);
        // Removes overlaps across managed organizations. For example, managing A and its child B
        // adds B and A's ancestors more than once before this step.
        return  distinctList;
    }

    @Override
    public List<String> queryBizUserAllRegionCodes(String userId) {
        //所有区域编码(包含上下级区域)
        List<String> allRegionCodes = new ArrayList<>();
        //查询哪些区域可包括自身和所有下级
        List<String> regionCodes = queryBizUserRegionCodes(userId);
        // As in the organization variant, ancestor codes come before descendant codes for each
        // managed region, with two queries per region.
        for(String regionCode :regionCodes){
            //查询所有上级区域(append)
            List<SysRegion> pRegions = sysRegionMapper.getAllParentRegion(regionCode);
            List<String> pRegionCode = pRegions.stream().map(SysRegion::getCode).collect(Collectors.toList());
            allRegionCodes.addAll(pRegionCode);
            //查询所有下级区域(append)
            List<SysRegion> subRegions = sysRegionMapper.getRegionListByCode(regionCode);
            List<String> subRegionCodes = subRegions.stream().map(SysRegion::getCode).collect(Collectors.toList());
            allRegionCodes.addAll(subRegionCodes);
        }
        //去除重复
        List<String> distinctList = CollUtil.distinct(allRegionCodes);
        return  distinctList;
    }
}
