/*
 * Manages application records and application groups with MyBatis-Plus and its join extension,
 * gating and scoping work by the catalog value of the user behind the current HTTP request. Saves
 * check that name and appId are unique, write the record, optionally store an uploaded icon and
 * link a group, then record ownership for a business admin through SysUserApplicationService. For
 * a business admin, reads join the user-application links so only that user's applications or
 * groups come back; the admin-only group read refuses anyone but a super admin. Deletes refuse
 * while menus still reference the application's functions or a group still holds applications, and
 * they clean up images, group links and user links.
 */
package com.garralin.design.biz.service.sys.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.base.support.StringUtils;
import com.garralin.design.base.support.query.MPJQueryMapperUtil;
import com.garralin.design.base.support.query.MyBatisQueryMapperUtils;
import com.garralin.design.biz.constatn.AppNodeType;
import com.garralin.design.biz.constatn.AppType;
import com.garralin.design.biz.constatn.RoleLevel;
import com.garralin.design.biz.entity.SysApplication;
import com.garralin.design.biz.entity.SysApplicationGroup;
import com.garralin.design.biz.entity.SysFunction;
import com.garralin.design.biz.entity.SysGroup;
import com.garralin.design.biz.entity.SysImage;
import com.garralin.design.biz.entity.SysMenu;
import com.garralin.design.biz.entity.SysNsSystem;
import com.garralin.design.biz.entity.SysPermissonApplication;
import com.garralin.design.biz.entity.SysRoleApplication;
import com.garralin.design.biz.entity.SysUser;
import com.garralin.design.biz.entity.SysUserApplication;
import com.garralin.design.biz.mapper.ApplicationSysMapper;
import com.garralin.design.biz.mapper.FunctionSysMapper;
import com.garralin.design.biz.mapper.SysGroupMapper;
import com.garralin.design.biz.mapper.SysPermissionApplicationMapper;
import com.garralin.design.biz.mapper.SysRoleApplicationMapper;
import com.garralin.design.biz.mapper.SysUserMapper;
import com.garralin.design.biz.service.oauth2.IOauth2Service;
import com.garralin.design.biz.service.sys.IApplicationSysService;
import com.garralin.design.biz.service.sys.INsMenuService;
import com.garralin.design.biz.service.sys.SysApplicationGroupService;
import com.garralin.design.biz.service.sys.SysUserApplicationService;
import com.garralin.sso.client.util.HttpServletUtil;
import com.github.yulichang.toolkit.MPJWrappers;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * 应用service实现
 */
@Service
public class ApplicationSysServiceImpl extends ServiceImpl<ApplicationSysMapper, SysApplication> implements IApplicationSysService {


    /**
     * Holds the functions that point at an application by its primary id; used to count menu
     * references and to delete those functions.
     */
    @Autowired
    FunctionSysMapper functionSysMapper;

    /**
     * Used directly for the uniqueness lookups and the custom no-group query, next to the
     * inherited ServiceImpl methods.
     */
    @Autowired
    ApplicationSysMapper applicationSysMapper;

    /**
     * Used only to set type 0 on menus whose function is deleted.
     */
    @Autowired
    INsMenuService menuService;

    /**
     * Stores application icons as SysImage rows whose objectid is the application id.
     */
    @Autowired
    ISysImageService sysImageService;

    @Autowired
    SysGroupMapper sysGroupMapper;

    /**
     * Keeps the application-to-group links that saveOrUp writes and deleteApplication and
     * deleteGroup rely on.
     */
    @Autowired
    SysApplicationGroupService sysApplicationGroupService;

    /**
     * Loaded for its catalog value, which decides between common user, business admin and super
     * admin.
     */
    @Autowired
    SysUserMapper sysUserMapper;

    @Autowired
    IOauth2Service auth2Service;
    @Autowired
    SysUserApplicationService sysUserApplicationService;

    /**
     * Read only to exclude applications already linked to a role.
     */
    @Autowired
    SysRoleApplicationMapper sysRoleApplicationMapper;

    /**
     * Read only to exclude applications already linked to a permission.
     */
    @Autowired
    SysPermissionApplicationMapper sysPermissionApplicationMapper;

    /**
     * Checks the name and appId, saves, then attaches the icon, the group and the owner, in that
     * order, because each later step needs the id the save sets.
     */
    @Override
    public void saveOrUp(SysApplication sysApplication, String groupId, MultipartFile file) throws Exception {
        if (StringUtils.isEmpty(sysApplication.getName())) {
            throw new Exception("应用名称为空！");
        }
        // On update the record's own id is excluded, so keeping its current name is not a
        // conflict; only a different row with the same name fails.
        LambdaQueryWrapper<SysApplication> wrapper = Wrappers.lambdaQuery();
        //判断应用名称是否可用
        if (StringUtils.isNotEmpty(sysApplication.getId())) {
            wrapper.ne(SysApplication::getId, sysApplication.getId());
        }
        wrapper.eq(SysApplication::getName, sysApplication.getName());
        SysApplication one = applicationSysMapper.selectOne(wrapper);
        if (one != null) {
            throw new Exception("应用名称【" + one.getName() + "】已存在！");
        }

        //判断应用标识是否已存在
        if (StringUtils.isEmpty(sysApplication.getAppId())) {
            throw new Exception("应用唯一标识为空！");
        }
        LambdaQueryWrapper<SysApplication> wrapper1 = Wrappers.lambdaQuery();
        if (StringUtils.isNotEmpty(sysApplication.getId())) {
            wrapper1.ne(SysApplication::getId, sysApplication.getId());
        }
        wrapper1.eq(SysApplication::getAppId, sysApplication.getAppId());
        SysApplication one1 = applicationSysMapper.selectOne(wrapper1);
        if (one1 != null) {
            throw new Exception("应用标识【" + one1.getAppId() + "】已存在！");
        }
        //新建应用时，可以排序
        if (StringUtils.isEmpty(sysApplication.getId())) {
            // A new record gets sort equal to the current row count; with 5 rows it gets 5, the
            // highest value as long as existing sorts stay below the count.
            int count = count();
            sysApplication.setSort(count);
        }

        boolean flag = saveOrUpdate(sysApplication);
        if (!flag) {
            throw new Exception("保存失败！！！");
        }
        // An empty upload leaves the icon untouched; otherwise the existing image is overwritten,
        // or a new one is created with type 2 bound to this application.
        if (file != null && !file.isEmpty()) {
            SysImage sysImage = sysImageService.getById(sysApplication.getImgid());
            if (sysImage == null) {
                sysImage = new SysImage();
                sysImage.setObjectid(sysApplication.getId());
                sysImage.setType(2);
            }
            sysImage.setImage(file.getBytes());
            sysImageService.saveOrUpdate(sysImage);
            // The application row is linked to the image only when it had no image id; an
            // overwritten image keeps its id, so no update is needed.
            if (StrUtil.isBlank(sysApplication.getImgid())) {
                LambdaUpdateWrapper<SysApplication> updateWrapper = Wrappers.lambdaUpdate();
                updateWrapper.set(SysApplication::getImgid, sysImage.getId());
                updateWrapper.eq(SysApplication::getId, sysApplication.getId());
                this.update(updateWrapper);
            }
        }
        // A blank groupId leaves group links as they are.
        if (StrUtil.isNotBlank(groupId)) {
            sysApplicationGroupService.saveApplicationGroup(groupId, sysApplication.getId());
        }

        // The current user is resolved only after the record is saved. A business admin (catalog
        // equal to RoleLevel.bizAdmin) gets the new application added to their own links as a
        // node.
        String userId = getCurrentUserId();
        SysUser user = sysUserMapper.selectById(userId);
        if (user == null || user.getCatalog() == null) {
            throw new Exception("用户无权限");
        }
        boolean isBizAdmin = user.getCatalog().intValue() == RoleLevel.bizAdmin.getValue();
        //业务管理员， 自己新建的应用，添加到自己权限下面。
        if (isBizAdmin) {
            sysUserApplicationService.updateUserApplication(userId, sysApplication.getId(), AppType.application.getValue(),
                    AppNodeType.node.getValue());
        }

    }

    /**
     * Works by primary id and removes dependents first: functions, then menu flags, the icon and
     * the group link, then the record itself, and finally the business admin's own link.
     */
    @Override
    public void deleteApplication(String id) throws Exception {
        if (StringUtils.isEmpty(id)) {
            throw new Exception("传递的【id】为空！");
        }
        LambdaQueryWrapper<SysFunction> funcWrappers = Wrappers.lambdaQuery();
        funcWrappers.eq(SysFunction::getAppId, id);
        // Functions refer to the application by its primary id, not by its appId string.
        List<String> ids = functionSysMapper.selectList(funcWrappers).stream().map(map -> map.getId()).collect(Collectors.toList());
        //删除前，判断 是否有菜单挂载
        if (ids.size() > 0) {
            // The menu check runs before any delete, so a blocked call leaves every row unchanged.
            int iCount = functionSysMapper.queryRelateMenesCount(ids);
            if (iCount > 0) {
                throw new Exception("应用下存在挂接功能，不能删除");
            }
        }
        if (ids.size() > 0) {
            functionSysMapper.deleteBatchIds(ids);
            LambdaUpdateWrapper<SysMenu> update = Wrappers.lambdaUpdate();
            // Menus that pointed at the deleted functions keep their functionId but get type 0.
            update.in(SysMenu::getFunctionId, ids).set(SysMenu::getType, 0);
            menuService.update(update);
        }
        // An unknown id returns null here; the icon and group cleanup are skipped, but removeById
        // still runs.
        SysApplication sysApplication = getById(id);

        //删除图片
        if (sysApplication != null && StrUtil.isNotBlank(sysApplication.getImgid())) {
            sysImageService.removeById(sysApplication.getImgid());
        }
        //删除应用和分组的关系
        if (sysApplication != null) {
            sysApplicationGroupService.removeApplicationInGroup(sysApplication.getId());
        }
        removeById(id);

        String userId = getCurrentUserId();
        SysUser user = sysUserMapper.selectById(userId);
        if (user == null || user.getCatalog() == null) {
            throw new Exception("用户无权限");
        }
        boolean isBizAdmin = user.getCatalog().intValue() == RoleLevel.bizAdmin.getValue();
        //业务管理员， 删除应用权限。
        if (isBizAdmin) {
            sysUserApplicationService.deleteExistApplication(userId, id, AppType.application.getValue());
        }

    }

    /**
     * Deletes each comma-separated id in order, and the first exception stops the loop. For
     * "a,b,c" where b is blocked, a has already gone through deleteApplication when it throws.
     * "a,,b" fails on the empty middle id.
     */
    @Override
    public void deleteApplications(String ids) throws Exception {
        if (StringUtils.isEmpty(ids)) {
            throw new Exception("传递的【id】为空！");
        }
        String[] idArr = ids.split(",");
        for (String id : idArr) {
            deleteApplication(id);
        }
    }

    /**
     * With neither filter nor page, returns every row as one page sized to the total count,
     * ordered by sort descending. Otherwise the filter string is turned into a QueryWrapper and no
     * order is added. A null page again means one page holding everything; a non-null page uses
     * the given page and size.
     */
    @Override
    public IPage<SysApplication> queryApplication(String params, Integer page, Integer size) throws Exception {

        if (StringUtils.isEmpty(params) && page == null) {
            LambdaQueryWrapper<SysApplication> wrapper = Wrappers.lambdaQuery();
            wrapper.orderByDesc(SysApplication::getSort);
            int iCount = this.count();
            Page<SysApplication> pages = new Page<>(1, iCount);
            return this.page(pages, wrapper);
        } else {
            MyBatisQueryMapperUtils<SysApplication> qmu = new MyBatisQueryMapperUtils<>();
            QueryWrapper queryWrapper = qmu.queryMapper(params, SysApplication.class);
            Page<SysApplication> pages = page == null ? new Page<>(1, this.count()) : new Page<>(page, size);
            return this.page(pages, queryWrapper);
        }

    }

    /**
     * Uses the same role-gated wrapper as the two exclusion queries below.
     */
    @Override
    public List<SysApplication> queryList(String filterParam) throws Exception {
        MPJLambdaWrapper<SysApplication> queryWrapper = buildSysApplicationMPJLambdaWrapper(filterParam);
        return list(queryWrapper);
    }

    /**
     * Lists the user's visible applications that are not yet linked to roleId; a blank roleId
     * lists them all.
     */
    @Override
    public List<SysApplication> queryListNoRelateRole(String filterParam, String roleId) throws Exception {
        MPJLambdaWrapper<SysApplication> queryWrapper = buildSysApplicationMPJLambdaWrapper(filterParam);
        if (StrUtil.isNotBlank(roleId)) {
            LambdaQueryWrapper<SysRoleApplication> queryWrapper2 = Wrappers.lambdaQuery();
            queryWrapper2.eq(SysRoleApplication::getRoleid, roleId);
            List<SysRoleApplication> sysRoleApplications = sysRoleApplicationMapper.selectList(queryWrapper2);
            List<String> appIds = sysRoleApplications.stream().map(item -> item.getAppid()).collect(Collectors.toList());
            // The size check keeps an empty list out of the NOT IN clause; a role with no links
            // leaves the list unfiltered.
            if (appIds.size() > 0) {
                queryWrapper.notIn(SysApplication::getId, appIds);
            }
        }
        return list(queryWrapper);
    }

    /**
     * Same as the role variant, but it excludes applications already linked to permissionId.
     */
    @Override
    public List<SysApplication> queryListNoRelatePermisson(String filterParam, String permissionId) throws Exception {
        MPJLambdaWrapper<SysApplication> queryWrapper = buildSysApplicationMPJLambdaWrapper(filterParam);
        if (StrUtil.isNotBlank(permissionId)) {
            LambdaQueryWrapper<SysPermissonApplication> queryWrapper2 = Wrappers.lambdaQuery();
            queryWrapper2.eq(SysPermissonApplication::getPermissionid, permissionId);
            List<SysPermissonApplication> sysPermissonApplications = sysPermissionApplicationMapper.selectList(queryWrapper2);
            List<String> appIds = sysPermissonApplications.stream().map(item -> item.getApplicationid()).collect(Collectors.toList());
            if (appIds.size() > 0) {
                queryWrapper.notIn(SysApplication::getId, appIds);
            }
        }
        return list(queryWrapper);
    }

    /**
     * Fails for a missing user, a null catalog or a common user, so only admins reach the filter.
     * The name ordering is added before the sort ordering, so rows sort by name first and sort
     * only breaks ties among equal names.
     */
    private MPJLambdaWrapper<SysApplication> buildSysApplicationMPJLambdaWrapper(String filterParam) throws Exception {
        String userId = getCurrentUserId();
        SysUser user = sysUserMapper.selectById(userId);
        if (user == null || user.getCatalog() == null || user.getCatalog().intValue() == RoleLevel.commonUser.getValue()) {
            throw new Exception("用户无访问权限");
        }
        MPJQueryMapperUtil<SysApplication> qmu = new MPJQueryMapperUtil<>();
        MPJLambdaWrapper<SysApplication> queryWrapper = qmu.queryMapper(filterParam, SysApplication.class);
        queryWrapper.orderByAsc(SysApplication::getName);

        boolean isBizAdmin = user.getCatalog().intValue() == RoleLevel.bizAdmin.getValue();
        // The equality conditions on the joined table drop applications with no matching link row,
        // so a business admin sees only applications linked to them with the application type.
        if (isBizAdmin) {
            queryWrapper.leftJoin(SysUserApplication.class, SysUserApplication::getAppid, SysApplication::getId);
            queryWrapper.eq(SysUserApplication::getApptype, AppType.application.getValue());
            queryWrapper.eq(SysUserApplication::getUserid, userId);
        }
        queryWrapper.orderByDesc(SysApplication::getSort);
        return queryWrapper;
    }

    /**
     * Forces the application group type, then requires the name to be unique among application
     * groups. The check excludes the group's own id when updating, and insert or update is chosen
     * by whether the id is blank.
     */
    @Override
    public void saveGroup(SysGroup group) throws Exception {
        group.setType(AppType.application.getValue());
        //先判断名称是否重复
        LambdaQueryWrapper<SysGroup> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(SysGroup::getType, AppType.application.getValue());
        queryWrapper.eq(SysGroup::getName, group.getName());
        if (StrUtil.isBlank(group.getId())) {
            int icount = sysGroupMapper.selectCount(queryWrapper);
            if (icount > 0) {
                throw new Exception("分组名称: 【" + group.getName() + "】 已存在");
            }
            sysGroupMapper.insert(group);
        } else {
            queryWrapper.ne(SysGroup::getId, group.getId());
            int icount = sysGroupMapper.selectCount(queryWrapper);
            if (icount > 0) {
                throw new Exception("分组名称: 【" + group.getName() + "】 已存在");
            }
            sysGroupMapper.updateById(group);
        }

        // The insert above must have filled the group id, because it is linked here for a business
        // admin as a group node in the same link table used for applications.
        String userId = getCurrentUserId();
        SysUser user = sysUserMapper.selectById(userId);
        if (user == null || user.getCatalog() == null) {
            throw new Exception("用户无权限");
        }
        boolean isBizAdmin = user.getCatalog().intValue() == RoleLevel.bizAdmin.getValue();
        //业务管理员， 自己新建的分组，添加到自己权限下面。
        if (isBizAdmin) {
            sysUserApplicationService.updateUserApplication(userId, group.getId(), AppType.application.getValue(),
                    AppNodeType.group.getValue());
        }

    }

    /**
     * Loads application groups, limited for a business admin to groups in their links. It then
     * fetches the member applications in one joined query and hands them to their groups in
     * memory. Common users and users without a catalog are refused.
     */
    @Override
    public List<SysGroup> queryAppGroups() throws Exception {
        String userId = getCurrentUserId();
        SysUser user = sysUserMapper.selectById(userId);
        if (user == null || user.getCatalog() == null || user.getCatalog().intValue() == RoleLevel.commonUser.getValue()) {
            throw new Exception("用户无访问权限");
        }
        boolean isBizAdmin = user.getCatalog().intValue() == RoleLevel.bizAdmin.getValue();
        MPJLambdaWrapper<SysGroup> queryWrapper = new MPJLambdaWrapper<>();
        queryWrapper.eq(SysGroup::getType, AppType.application.getValue());
        if (isBizAdmin) {
            //只查询自己的
            queryWrapper.leftJoin(SysUserApplication.class, SysUserApplication::getAppid, SysGroup::getId);
            queryWrapper.eq(SysUserApplication::getUserid, userId);
            queryWrapper.eq(SysUserApplication::getApptype, AppType.application.getValue());
        }
        List<SysGroup> groups = sysGroupMapper.selectList(queryWrapper);
        List<String> groupIds = groups.stream().map(item -> item.getId()).collect(Collectors.toList());

        // With no groups, the application query is skipped, since an IN clause over an empty list
        // has nothing to match, and the groups come back without setApplications being called.
        if (groupIds.size() > 0) {
            //同时将应用填充上去
            MPJLambdaWrapper<SysApplication> queryWrapper2 = MPJWrappers.lambdaJoin();
            queryWrapper2.selectAll(SysApplication.class);
            // The group table is aliased "ts" and its groupid is copied into the transient groupId
            // of each application, so one row per application-group link comes back.
            queryWrapper2.selectAs("ts", SysApplicationGroup::getGroupid, SysApplication::getGroupId);
            queryWrapper2.leftJoin(SysApplicationGroup.class, "ts", SysApplicationGroup::getAppid, SysApplication::getId);
            queryWrapper2.in(SysApplicationGroup::getGroupid, groupIds);
            if (isBizAdmin) {
                //只查询自己的
                queryWrapper2.leftJoin(SysUserApplication.class, SysUserApplication::getAppid, SysApplication::getId);
                queryWrapper2.eq(SysUserApplication::getApptype, AppType.application.getValue());
                queryWrapper2.eq(SysUserApplication::getUserid, userId);
            }
            // An application linked to two groups appears in both lists; a group with no visible
            // applications gets an empty list.
            List<SysApplication> apps = list(queryWrapper2);
            for (SysGroup group : groups) {
                List<SysApplication> subApps = apps.stream().filter(item -> group.getId().equals(item.getGroupId())).collect(Collectors.toList());
                group.setApplications(subApps);
            }
        }
        return groups;
    }

    /**
     * Same grouping as queryAppGroups without per-user filtering, and only a super admin may call
     * it. The early return on no groups leaves applications unset.
     */
    @Override
    public List<SysGroup> queryAppGroupsOnlyAdmin() throws Exception {
        String userId = getCurrentUserId();
        SysUser user = sysUserMapper.selectById(userId);
        if (user == null || user.getCatalog() == null || user.getCatalog().intValue() != RoleLevel.superAdmin.getValue()) {
            throw new Exception("用户无访问权限");
        }
        MPJLambdaWrapper<SysGroup> queryWrapper = new MPJLambdaWrapper<>();
        queryWrapper.eq(SysGroup::getType, AppType.application.getValue());
        List<SysGroup> groups = sysGroupMapper.selectList(queryWrapper);
        List<String> groupIds = groups.stream().map(item -> item.getId()).collect(Collectors.toList());
        if (groupIds.isEmpty()) {
            return groups;
        }

        //同时将应用填充上去
        MPJLambdaWrapper<SysApplication> queryWrapper2 = MPJWrappers.lambdaJoin();
        queryWrapper2.selectAll(SysApplication.class);
        queryWrapper2.selectAs("ts", SysApplicationGroup::getGroupid, SysApplication::getGroupId);
        queryWrapper2.leftJoin(SysApplicationGroup.class, "ts", SysApplicationGroup::getAppid, SysApplication::getId);
        queryWrapper2.in(SysApplicationGroup::getGroupid, groupIds);
        List<SysApplication> apps = list(queryWrapper2);
        for (SysGroup group : groups) {
            List<SysApplication> subApps = apps.stream().filter(item -> group.getId().equals(item.getGroupId())).collect(Collectors.toList());
            group.setApplications(subApps);
        }
        return groups;
    }

    /**
     * Refuses while any application is linked to the group, then deletes the group, then clears
     * the business admin's link to it.
     */
    @Override
    public void deleteGroup(String groupId) throws Exception {
        List<String> appIds = sysApplicationGroupService.queryGroupAppIds(groupId);
        if (appIds.size() > 0) {
            throw new Exception("应用分组下有关联应用，不能删除");
        }
        sysGroupMapper.deleteById(groupId);

        String userId = getCurrentUserId();
        SysUser user = sysUserMapper.selectById(userId);
        if (user == null || user.getCatalog() == null) {
            throw new Exception("用户无权限");
        }
        boolean isBizAdmin = user.getCatalog().intValue() == RoleLevel.bizAdmin.getValue();
        //业务管理员， 删除分组
        if (isBizAdmin) {
            // The user check comes after the group row is already deleted; only a business admin's
            // own link is touched here.
            sysUserApplicationService.deleteGroupIsNoChild(userId, groupId, AppType.application.getValue());
        }
    }

    /**
     * Sums queryCount over every application-type group, one call per group; with three groups
     * returning 2, 0 and 4 the result is 6.
     */
    @Override
    public int queryAppCount() {
        int count = 0;
        LambdaQueryWrapper<SysGroup> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(SysGroup::getType, AppType.application.getValue());
        List<SysGroup> groups = sysGroupMapper.selectList(queryWrapper);
        for (SysGroup group : groups) {
            count += sysApplicationGroupService.queryCount(group.getId());
        }
        return count;
    }

    @Override
    public List<SysApplication> queryAppNoGroup(String userId) {

        return applicationSysMapper.queryAppNoGroup();
    }

    private List<SysApplication> queryByGroupId(String groupId) {
        return applicationSysMapper.queryAppsByGroupId(groupId);
    }

    /**
     * Takes the request that HttpServletUtil returns and lets the OAuth2 service read the user id
     * from it; every catalog check in this class goes through here.
     */
    private String getCurrentUserId() {
        HttpServletRequest request = HttpServletUtil.getRequest();
        return auth2Service.queryCurrentUserId(request);
    }
}
