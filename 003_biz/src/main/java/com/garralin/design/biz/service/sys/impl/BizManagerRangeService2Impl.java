/*
 * Works out which organization units and region codes a business administrator may manage, and
 * keeps those administrators and their ranges up to date. Each range row holds a user id, a manage
 * type and a value. The two base queries read type 2 (unit ids) and type 1 (region codes), and
 * each hierarchy query starts from them, widens the set through the organization or region mapper,
 * then drops duplicates. The admin methods switch a user's catalog, replace or delete range rows,
 * and build page entries that join ranges, granted applications and looked-up names. Public
 * methods run in Spring transactions declared at class level.
 */
package com.garralin.design.biz.service.sys.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.biz.constatn.AppNodeType;
import com.garralin.design.biz.constatn.AppType;
import com.garralin.design.biz.constatn.ManagerType;
import com.garralin.design.biz.constatn.RoleLevel;
import com.garralin.design.biz.entity.BizManagerRange;
import com.garralin.design.biz.entity.SysOrganization;
import com.garralin.design.biz.entity.SysApplication;
import com.garralin.design.biz.entity.SysRegion;
import com.garralin.design.biz.entity.SysRole;
import com.garralin.design.biz.entity.SysUser;
import com.garralin.design.biz.entity.SysUserApplication;
import com.garralin.design.biz.mapper.ApplicationSysMapper;
import com.garralin.design.biz.mapper.BizManagerRangeMapper;
import com.garralin.design.biz.mapper.SysOrganizationMapper;
import com.garralin.design.biz.mapper.SysRegionMapper;
import com.garralin.design.biz.mapper.SysRoleMapper;
import com.garralin.design.biz.mapper.SysUserApplicationMapper;
import com.garralin.design.biz.mapper.SysUserMapper;
import com.garralin.design.biz.service.dev.IOrganizationService;
import com.garralin.design.biz.vo.BizManagerVO;
import com.garralin.design.biz.service.sys.BizManagerRangeService;
import com.garralin.design.biz.service.sys.BizManagerRangeService2;

import java.util.ArrayList;
import java.util.Arrays;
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
public class BizManagerRangeService2Impl extends ServiceImpl<BizManagerRangeMapper, BizManagerRange>
        implements BizManagerRangeService2, BizManagerRangeService {

    /**
     * These three mappers serve the range queries. The range mapper reads the rows, and the
     * organization and region mappers widen managed values along their hierarchies.
     */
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
        // Manage type 2 marks unit-id rows, matching the type list documented on updateManage,
        // where 1 is region code and 3 is role id.
        lambdaQueryWrapper.eq(BizManagerRange::getManageType, 2);
        lambdaQueryWrapper.eq(BizManagerRange::getUserid, userId);
        List<BizManagerRange> bizManagerRanges = bizManagerRangeMapper.selectList(lambdaQueryWrapper);
        if(bizManagerRanges.size()==0){
            //无单位管理权限
            return new ArrayList<>();
        }
        //当前用户管理权限中的单位ID
        List<String> orgIds = bizManagerRanges.stream().map(b -> b.getManageValue()).collect(Collectors.toList());
        return orgIds;
    }

    @Override
    public List<String> queryBizUserRegionCodes(String userId) {
        // 查询我管理的区域编码
        LambdaQueryWrapper<BizManagerRange> lambdaQueryWrapper = new LambdaQueryWrapper<>();
        // Manage type 1 selects region-code rows; the stored manage value is the region code
        // itself.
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
        // Runs one hierarchy query per managed unit. If a user manages unit A and also its
        // sub-unit B, B's subtree is collected twice, so the result needs the distinct pass below.
        for(String orgId :orgIds){
            //查询所有下级单位
            List<SysOrganization> subOrgs = sysOrganizationMapper.getOrgListById(orgId);
            List<String> subOrgIds = subOrgs.stream().map(SysOrganization::getId).collect(Collectors.toList());
            allOrgIds.addAll(subOrgIds);
        }
        //去除重复
        return CollUtil.distinct(allOrgIds);
    }

    @Override
    public List<String> queryBizUserRegionCodesWithChidren(String userId) {
        //所有区域编码(包含下级区域)
        List<String> allRegionCodes = new ArrayList<>();
        //查询哪些区域可包括自身和所有下级
        List<String> regionCodes = queryBizUserRegionCodes(userId);
        // Runs one hierarchy query per managed region. Overlapping managed regions repeat codes,
        // which the final distinct removes.
        for(String regionCode :regionCodes){
            //查询所有下级区域
            List<SysRegion> subRegions = sysRegionMapper.getRegionListByCode(regionCode);
            List<String> subRegionCodes = subRegions.stream().map(SysRegion::getCode).collect(Collectors.toList());
            allRegionCodes.addAll(subRegionCodes);
        }
        //去除重复
        return CollUtil.distinct(allRegionCodes);
    }

    @Override
    public List<String> queryBizUserAllOrgIds(String userId) {
        //所有单位ID(包含上下级单位)
        List<String> allOrgIds = new ArrayList<>();
        //查询哪些单位可包括自身和所有下级
        List<String> orgIds = queryBizUserOrgIds(userId);
        // For each managed unit, both the ancestor chain and the subtree are appended. The result
        // spans the whole path from the top down through every managed unit.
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
        // Removes overlaps across managed organizations. For example, managing A and its child B
        // adds B and A's ancestors more than once before this step.
        return CollUtil.distinct(allOrgIds);
    }

    @Override
    public List<String> queryBizUserAllRegionCodes(String userId) {
        //所有区域编码(包含上下级区域)
        List<String> allRegionCodes = new ArrayList<>();
        //查询哪些区域可包括自身和所有下级
        List<String> regionCodes = queryBizUserRegionCodes(userId);
        // Works like the unit version: it appends ancestor codes and then subtree codes for each
        // managed region before the distinct pass.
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
        return CollUtil.distinct(allRegionCodes);
    }

    /**
     * These collaborators serve the administrator-maintenance methods below, not the range queries
     * above.
     */
    @Autowired
    SysUserMapper sysUserMapper;

    @Autowired
    SysRoleMapper sysRoleMapper;

    @Autowired
    ApplicationSysMapper applicationSysMapper;

    @Autowired
    SysUserApplicationMapper sysUserApplicationMapper;

    @Autowired
    IOrganizationService organizationService;

    /**
     * 用户设为业务管理员（userIds以逗号分隔）
     */
    @Override
    public void addBizManager(String userIds) {
        List<String> ids = splitIds(userIds);
        // The update runs only when at least one id survives splitting. It sets the catalog to
        // bizAdmin for every listed id, whatever catalog the user held before.
        if (ids.size() > 0) {
            sysUserMapper.update(null, Wrappers.<SysUser>lambdaUpdate().set(SysUser::getCatalog, RoleLevel.bizAdmin.getValue())
                    .in(SysUser::getId, ids));
        }
    }

    /**
     * 取消业务管理员，并删除其管理范围和自己的系统、应用记录
     */
    @Override
    public void delBizManager(String userIds) {
        List<String> ids = splitIds(userIds);
        if (ids.isEmpty()) {
            return;
        }
        // The catalog filter means only users who are currently bizAdmin are reset to commonUser,
        // so users with other catalogs keep theirs. The range and application deletes that follow
        // are not filtered that way and run for every listed id. All three writes share one
        // transaction.
        sysUserMapper.update(null, Wrappers.<SysUser>lambdaUpdate().set(SysUser::getCatalog, RoleLevel.commonUser.getValue())
                .in(SysUser::getId, ids).eq(SysUser::getCatalog, RoleLevel.bizAdmin.getValue()));
        remove(Wrappers.<BizManagerRange>lambdaQuery().in(BizManagerRange::getUserid, ids));
        sysUserApplicationMapper.delete(Wrappers.<SysUserApplication>lambdaQuery().in(SysUserApplication::getUserid, ids));
    }

    /**
     * 业务管理员分页，keyword 模糊匹配姓名或账号
     */
    @Override
    public IPage<BizManagerVO> queryBizManagerPage(String keyword, Integer pageNum, Integer pageSize) throws Exception {
        LambdaQueryWrapper<SysUser> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysUser::getCatalog, RoleLevel.bizAdmin.getValue());
        // The OR between name and account sits inside a nested and(), so it stays grouped. Without
        // that grouping, the OR would match accounts outside the bizAdmin catalog.
        if (StrUtil.isNotBlank(keyword)) {
            wrapper.and(w -> w.like(SysUser::getAname, keyword).or().like(SysUser::getAccout, keyword));
        }
        wrapper.orderByAsc(SysUser::getAccout);
        IPage<SysUser> users = sysUserMapper.selectPage(new Page<>(pageNum, pageSize), wrapper);
        // convert calls toBizManagerVO once per user on the page, and each call runs several more
        // queries. Page size therefore scales the number of database round trips.
        return users.convert(this::toBizManagerVO);
    }

    /**
     * 替换某类管理范围（1 行政区划代码，2 机构id，3 角色id），selected以逗号分隔
     */
    @Override
    public void updateManage(String userId, Integer type, String selected) {
        // Existing rows of this type are deleted first, so the call replaces the range rather than
        // adding to it. A blank selected string leaves the user with no rows of that type.
        remove(Wrappers.<BizManagerRange>lambdaQuery().eq(BizManagerRange::getUserid, userId)
                .eq(BizManagerRange::getManageType, type));
        // splitIds has already removed blanks and duplicates, so one call never inserts the same
        // value twice.
        List<BizManagerRange> ranges = splitIds(selected).stream()
                .map(value -> BizManagerRange.builder().userid(userId).manageType(type).manageValue(value).build())
                .collect(Collectors.toList());
        if (ranges.size() > 0) {
            saveBatch(ranges);
        }
    }

    @Override
    public List<BizManagerRange> queryManage(String userId, Integer type) {
        return list(Wrappers.<BizManagerRange>lambdaQuery().eq(BizManagerRange::getUserid, userId)
                .eq(BizManagerRange::getManageType, type));
    }

    @Override
    public List<String> queryAllManageOrgs(String userId) {
        // Delegates to the subtree query, so ancestors of managed units are not included here.
        // queryOrgTree, by contrast, uses the wider set.
        return queryBizUserOrgIdsWithChidren(userId);
    }

    @Override
    public List<String> queryAllManageRegions(String userId) {
        return queryBizUserRegionCodesWithChidren(userId);
    }

    @Override
    public List<SysOrganization> queryOrgTree(String userId) {
        // Both ancestors and descendants are gathered so that constructTree receives the managed
        // units together with the units above them.
        List<String> orgIds = queryBizUserAllOrgIds(userId);
        // Returns an empty list early, without a batch lookup, when the user manages no unit.
        if (orgIds.isEmpty()) {
            return new ArrayList<>();
        }
        return organizationService.constructTree(sysOrganizationMapper.selectBatchIds(orgIds));
    }

    private BizManagerVO toBizManagerVO(SysUser user) {
        List<String> regions = queryBizUserRegionCodes(user.getId());
        List<String> orgs = queryBizUserOrgIds(user.getId());
        // Role ids come from rows of the role manage type through queryManage. Regions and units
        // instead reuse the two base queries.
        List<String> roles = queryManage(user.getId(), ManagerType.role.getValue()).stream()
                .map(BizManagerRange::getManageValue).collect(Collectors.toList());
        // Only grants whose app type is application and whose node type is node count as the
        // user's applications.
        List<String> appIds = sysUserApplicationMapper.selectList(Wrappers.<SysUserApplication>lambdaQuery()
                .eq(SysUserApplication::getUserid, user.getId())
                .eq(SysUserApplication::getApptype, AppType.application.getValue())
                .eq(SysUserApplication::getType, AppNodeType.node.getValue()))
                .stream().map(SysUserApplication::getAppid).collect(Collectors.toList());
        // Each name list comes from its own IN or batch-id query. The code does not tie its order
        // or length to the id list beside it, so a missing row simply drops a name. Empty id lists
        // skip the lookup and give an empty name list.
        return BizManagerVO.builder().userid(user.getId()).aname(user.getAname()).accout(user.getAccout())
                .regions(regions)
                .regionNames(regions.isEmpty() ? new ArrayList<>() : sysRegionMapper.selectList(
                        Wrappers.<SysRegion>lambdaQuery().in(SysRegion::getCode, regions)).stream()
                        .map(SysRegion::getName).collect(Collectors.toList()))
                .orgs(orgs)
                .orgNames(orgs.isEmpty() ? new ArrayList<>() : sysOrganizationMapper.selectBatchIds(orgs).stream()
                        .map(SysOrganization::getName).collect(Collectors.toList()))
                .roles(roles)
                .roleNames(roles.isEmpty() ? new ArrayList<>() : sysRoleMapper.selectBatchIds(roles).stream()
                        .map(SysRole::getName).collect(Collectors.toList()))
                .appIds(appIds)
                .appNames(appIds.isEmpty() ? new ArrayList<>() : applicationSysMapper.selectBatchIds(appIds).stream()
                        .map(SysApplication::getName).collect(Collectors.toList()))
                .build();
    }


    private List<String> splitIds(String ids) {
        if (StrUtil.isBlank(ids)) {
            return new ArrayList<>();
        }
        // For example, "a, b,,a " splits into "a", " b", "" and "a ". Trimming, dropping the blank
        // and removing duplicates then leaves ["a", "b"].
        return Arrays.stream(ids.split(",")).map(String::trim).filter(StrUtil::isNotBlank).distinct()
                .collect(Collectors.toList());
    }
}
