/*
 * Manages registered systems: create or update with unique name and key, logo and background
 * images kept through the image service, deletion that also removes the system's menus and
 * permission links, lookups by key, and grouping of systems. Most operations resolve the current
 * user from the servlet request through the OAuth2 service and read that user's catalog level.
 * Common users are refused by the list queries. Business admins have the systems and groups they
 * create recorded in a user-application table, and the list queries join that table so those
 * admins see only their own entries. Lookups by key consider only systems with state 1.
 */
package com.garralin.design.biz.service.sys.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.base.config.SsoConfigProp;
import com.garralin.design.base.enums.UserSysEnum;
import com.garralin.design.base.support.StringUtils;
import com.garralin.design.biz.config.ProjectConfig;
import com.garralin.design.biz.constatn.AppNodeType;
import com.garralin.design.biz.constatn.AppType;
import com.garralin.design.biz.constatn.RoleLevel;
import com.garralin.design.biz.dto.UserSysDTO;
import com.garralin.design.biz.entity.NsSystemStyle;
import com.garralin.design.biz.entity.SysGroup;
import com.garralin.design.biz.entity.SysImage;
import com.garralin.design.biz.entity.SysMenu;
import com.garralin.design.biz.entity.SysNsSystem;
import com.garralin.design.biz.entity.SysPermissonSystem;
import com.garralin.design.biz.entity.SysRoleApplication;
import com.garralin.design.biz.entity.SysUser;
import com.garralin.design.biz.entity.SysUserApplication;
import com.garralin.design.biz.entity.SysUserRole;
import com.garralin.design.biz.mapper.NsSystemMapper;
import com.garralin.design.biz.mapper.SysGroupMapper;
import com.garralin.design.biz.mapper.SysMenuMapper;
import com.garralin.design.biz.mapper.SysPermissionSystemMapper;
import com.garralin.design.biz.mapper.SysRoleApplicationMapper;
import com.garralin.design.biz.mapper.SysUserMapper;
import com.garralin.design.biz.service.oauth2.IOauth2Service;
import com.garralin.design.biz.service.sys.IApplicationSysService;
import com.garralin.design.biz.service.sys.INsSystemService;
import com.garralin.design.biz.service.sys.SysUserApplicationService;
import com.garralin.sso.client.util.HttpServletUtil;
import com.github.yulichang.toolkit.MPJWrappers;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 系统信息表 服务实现类
 * </p>
 */
@Service
public class NsSystemServiceImpl extends ServiceImpl<NsSystemMapper, SysNsSystem> implements INsSystemService {

    /**
     * Used directly for selectList and selectJoinList in querySystemListByUser, next to the CRUD
     * methods inherited from ServiceImpl.
     */
    @Autowired 
    private NsSystemMapper systemMapper;
    @Autowired
    private SysMenuMapper menuMapper;
    /**
     * Builds the menu trees attached to systems in queryInfo, queryAll and querySystemInfoByUser.
     */
    @Autowired 
    private NsMenuServiceImpl menuService; 
    @Autowired
    private ProjectConfig config;

    /**
     * Supplies the login theme via findOne(styleId) for the key lookups.
     */
    @Autowired private NsSystemStyleServiceImpl styleService;

    /**
     * 系统图标/背景图储存服务
     */
    @Autowired IApplicationSysService.ISysImageService sysImageService;

    /**
     * Holds SysGroup rows; every group written or read here has type AppType.system.
     */
    @Autowired
    SysGroupMapper sysGroupMapper;

    @Autowired
    SysUserMapper sysUserMapper;

    @Autowired
    SysPermissionSystemMapper sysPermissionSystemMapper;

    /**
     * Resolves the current user id from the HTTP request in getCurrentUserId.
     */
    @Autowired
    IOauth2Service auth2Service;

    /**
     * Maintains the per-user application entries that business admins are filtered by.
     */
    @Autowired
    SysUserApplicationService sysUserApplicationService;

    /**
     * Role-to-application links; their appid values are compared with system ids in
     * queryListNotInRole.
     */
    @Autowired
    SysRoleApplicationMapper sysRoleApplicationMapper;

    /**
     * Provides the comma-separated login and sync type lists read by getUserSys.
     */
    @Autowired
    private SsoConfigProp ssoConfig;

    /**
     * 保存或者更新系统信息
     *
     * @param sysNsSystem 系统信息
     * @param logofile logo
     * @param bgfile 背景图
     * @throws Exception
     */
    @Override
    public void saveOrUp(SysNsSystem sysNsSystem, MultipartFile logofile, MultipartFile bgfile) throws Exception {
        // Checks run in order: name present, name unique, style present, key present, key unique.
        // The first failure throws before anything is written.
        if (StringUtils.isEmpty(sysNsSystem.getName())){
            throw new Exception("【名称】不能为空！");
        }

        //看是否已存在同名系统
        LambdaQueryWrapper<SysNsSystem> wrapper = Wrappers.lambdaQuery();
        // On update the record's own id is excluded. For example, saving system "A" with id 7
        // unchanged finds no other row named "A" and passes. On insert every existing row is
        // checked.
        wrapper.eq(SysNsSystem::getName, sysNsSystem.getName());
        if (StringUtils.isNotEmpty(sysNsSystem.getId())) {
            wrapper.ne(SysNsSystem::getId, sysNsSystem.getId());
        }
        SysNsSystem one = this.getOne(wrapper);
        if (one != null) {
            throw new Exception("名称【"+one.getName() +"】已存在！");
        }

        //判断登录样式是否有选择，没有选择无法保存
        if (StringUtils.isEmpty(sysNsSystem.getStyleId())){
            throw new Exception("【主题】不能为空！");
        }
        if(StringUtils.isEmpty(sysNsSystem.getKey()))
            throw new Exception("【关键字】不能为空！");
        // 看是否已存在同名key
        LambdaQueryWrapper<SysNsSystem> wrapper1 = Wrappers.lambdaQuery();
        wrapper1.eq(SysNsSystem::getKey, sysNsSystem.getKey());
        if (StringUtils.isNotEmpty(sysNsSystem.getId())) {
            wrapper1.ne(SysNsSystem::getId, sysNsSystem.getId());
        }
        SysNsSystem one1 = this.getOne(wrapper1);
        if (one1 != null) {
            throw new Exception("关键字【"+one1.getKey() +"】已存在！");
        }

        // id为空，则判断为新增系统，排序号为当前系统数加一
        if (StringUtils.isEmpty(sysNsSystem.getId())){
            // A new system gets count + 1 as its sort. With 4 systems the new one gets 5, and
            // because the list queries order by sort descending it appears first.
            int cur = this.count();
            ++cur;
            sysNsSystem.setSort(cur);
            // 更新时间设置为当前时间
            sysNsSystem.setUpDateTime(new Date());
        }else {
            // 非新增操作不修改sort
            sysNsSystem.setSort(sysNsSystem.getSort());
            // 不修改更新时间
            sysNsSystem.setUpDateTime(sysNsSystem.getUpDateTime());
        }
        // 执行保存操作
        SysNsSystem exsitSystem = getById(sysNsSystem.getId());
        // exsitSystem is read before this call overwrites the row, so the old logo and background
        // ids are still known. The code below uses sysNsSystem.getId() as the image owner and as
        // the update key, so it relies on the id being present after insert. When no file is sent,
        // an old image is deleted only if the submitted id is blank and the stored one was not.
        // That is how a client clears a picture.
        this.saveOrUpdate(sysNsSystem);

        // logofile不为空，则表示logo图片有修改
        if (logofile != null && !logofile.isEmpty()) {
            // 查询当前系统关联的logo
            SysImage sysImage = sysImageService.getById(sysNsSystem.getLogoid());
            // The getById result is null when the system has no logo id yet or the id matches no
            // row. In either case a fresh image owned by this system is built.
            if (sysImage == null) {
                // 当前系统无logo说明为新增
                sysImage = new SysImage();
                sysImage.setObjectid(sysNsSystem.getId());
                sysImage.setType(1);    // 1. 表示系统图标
            }

            // 设置储存字段
            sysImage.setImage(logofile.getBytes());

            // 保存
            this.sysImageService.saveOrUpdate(sysImage);
            
            // 如果系统新增或者之前没有logo则更新logoid
            if (StrUtil.isBlank(sysNsSystem.getLogoid())) {
                // The system row is pointed at the image only when the submitted logo id was
                // blank. A non-blank id already names the row just updated.
                LambdaUpdateWrapper<SysNsSystem> updateWrapper = Wrappers.lambdaUpdate();
                updateWrapper.set(SysNsSystem::getLogoid, sysImage.getId());
                updateWrapper.eq(SysNsSystem::getId, sysNsSystem.getId());
                this.update(updateWrapper);
            }

        }else if(StrUtil.isBlankIfStr(sysNsSystem.getLogoid())
            && exsitSystem != null && StrUtil.isNotBlank(exsitSystem.getLogoid())) {
            // 移除无用logo
            sysImageService.removeById(exsitSystem.getLogoid());
        }

        // bgfile不为空，则表示背景图有修改
        if (bgfile != null && !bgfile.isEmpty()) {
            // 查询当前系统关联的背景图
            SysImage sysImage = sysImageService.getById(sysNsSystem.getBgid());
            // Same flow as the logo: reuse the image the system points to, or create one owned by
            // this system.
            if (sysImage == null) {
                // 当前系统无背景图说明为新增
                sysImage = new SysImage();
                sysImage.setObjectid(sysNsSystem.getId());
                sysImage.setType(1);
            }

            // 设置储存字段
            sysImage.setImage(bgfile.getBytes());

            // 保存
            this.sysImageService.saveOrUpdate(sysImage);
            
            // 如果系统新增或者之前没有背景图则更新bgid
            if (StrUtil.isBlank(sysNsSystem.getBgid())) {
                // bgid is written only when the submitted object carried none, so repeated uploads
                // keep reusing the same image row.
                LambdaUpdateWrapper<SysNsSystem> updateWrapper = Wrappers.lambdaUpdate();
                updateWrapper.set(SysNsSystem::getBgid, sysImage.getId());
                updateWrapper.eq(SysNsSystem::getId, sysNsSystem.getId());
                this.update(updateWrapper);
            }

        }else if(StrUtil.isBlankIfStr(sysNsSystem.getBgid()) 
            && exsitSystem != null && StrUtil.isNotBlank(exsitSystem.getBgid())) {
            // 移除无用背景图
            sysImageService.removeById(exsitSystem.getBgid());
        }

        // The user lookup comes after all writes above. A missing user or a null catalog throws;
        // other levels only decide whether the next step runs.
        String userId = getCurrentUserId();
        SysUser user = sysUserMapper.selectById(userId);
        if (user == null || user.getCatalog() == null){
            throw new Exception("用户无权限");
        }

        boolean isBizAdmin = user.getCatalog() == RoleLevel.bizAdmin.getValue();
        if (isBizAdmin){
            // Records the system as a node entry for this business admin. The join in
            // buildSysNsSystemMPJLambdaWrapper relies on that entry to show the system back to the
            // admin.
            sysUserApplicationService.updateUserApplication(userId, sysNsSystem.getId(), AppType.system.getValue(), AppNodeType.node.getValue());
        }
    }

    /**
     * 删除系统
     *
     * @param id 系统id
     * @throws Exception
     */
    @Override
    public void deleteSystem(String id) throws Exception {
        // Loaded first so the image ids are known before the row goes. If the id matches nothing,
        // image removal is skipped but the deletes below still run.
        SysNsSystem sysNsSystem = this.getById(id);
        // 移除无用logo
        if (sysNsSystem != null && StrUtil.isNotBlank(sysNsSystem.getLogoid()))
            sysImageService.removeById(sysNsSystem.getLogoid());
        // 移除无用背景图
        if (sysNsSystem != null && StrUtil.isNotBlank(sysNsSystem.getBgid()))
            sysImageService.removeById(sysNsSystem.getBgid());

        // The system row is removed, then its menus by systemId, then its permission links by
        // systemid.
        this.removeById(id);

        // 删除关联菜单
        LambdaQueryWrapper<SysMenu> menuWrapper = Wrappers.lambdaQuery();
        menuWrapper.eq(SysMenu::getSystemId, id);
        menuMapper.delete(menuWrapper);

        //删除系统授权关系
        LambdaQueryWrapper<SysPermissonSystem> queryWrapper2 = Wrappers.lambdaQuery();
        queryWrapper2.eq(SysPermissonSystem::getSystemid, id);
        sysPermissionSystemMapper.delete(queryWrapper2);

        // For a business admin, the system's entry in their user-application list is dropped too.
        String userId = getCurrentUserId();
        SysUser user = sysUserMapper.selectById(userId);
        if (user == null || user.getCatalog() == null){
            throw new Exception("用户无权限");
        }

        boolean isBizAdmin = user.getCatalog() == RoleLevel.bizAdmin.getValue();
        if (isBizAdmin){
            sysUserApplicationService.deleteExistApplication(userId, id, AppType.system.getValue());
        }
    }

    /**
     * 多个系统删除
     *
     * @param ids id列表
     * @throws Exception
     */
    @Override
    public void deleteSystems(String ids) throws Exception {
        // A blank string returns without work. Otherwise "a,b" becomes deleteSystem("a") then
        // deleteSystem("b"), each with its own user check. An exception on one id stops the loop,
        // so later ids are not processed.
        if (StrUtil.isBlank(ids)) {
            return;
        }
        String[] idArr = ids.split(",");
        for (String id : idArr) {
            this.deleteSystem(id);
        }
    }

    /**
     * 查询系统信息
     *
     * @param key 系统key
     * @return
     */
    @Override
    public HashMap<String, Object> queryInfo(String key) {
        // There are three outcomes: an empty map when key is empty, null when no system with state
        // 1 has that key, otherwise a map holding "system", "menu" and "uCenterMenu".
        HashMap<String, Object> map = new HashMap<>();
        if (StringUtils.isNotEmpty(key))
        {
            LambdaQueryWrapper<SysNsSystem> wrapper = Wrappers.lambdaQuery();
            wrapper.eq(SysNsSystem::getKey, key).eq(SysNsSystem::getState, 1) ;
            SysNsSystem sysNsSystem = this.getOne(wrapper);
            if (sysNsSystem != null){
                //获取菜单和用户中心菜单
                List<SysMenu> sysMenus = menuService.queryTree(sysNsSystem.getId(), 1, 0);
                List<SysMenu> uCenterMenu = menuService.queryTree(sysNsSystem.getId(), 1, 1);
                map.put("system", sysNsSystem);
                map.put("menu", sysMenus);
                map.put("uCenterMenu", uCenterMenu);
            }else{
                map = null;
            }
        }
        return map;
    }

    /**
     * 获取系统信息
     *
     * @return
     */
    @Override
    public List<SysNsSystem> queryList() throws Exception {
        // Returns every system the current user may see under the role rules of
        // buildSysNsSystemMPJLambdaWrapper.
        MPJLambdaWrapper<SysNsSystem> queryWrapper = this.buildSysNsSystemMPJLambdaWrapper();
        return this.list(queryWrapper);
    }

    /**
     * 获取系统信息未授权
     *
     * @return
     */
    @Override
    public List<SysNsSystem> queryListNotInPermission(String permissonId) throws Exception {
        // Starts from the same role-filtered query and removes systems already linked to the
        // permission. notIn is added only for a non-empty id list. For example, links to systems 3
        // and 5 leave every visible system except 3 and 5, and no links leave the list unchanged.
        MPJLambdaWrapper<SysNsSystem> queryWrapper = this.buildSysNsSystemMPJLambdaWrapper();
        if (StrUtil.isNotBlank(permissonId)){
            LambdaQueryWrapper<SysPermissonSystem> queryWrapper2 = Wrappers.lambdaQuery();
            queryWrapper2.eq(SysPermissonSystem::getPermissionid, permissonId);
            List<SysPermissonSystem> sysPermissonSystems = sysPermissionSystemMapper.selectList(queryWrapper2);
            if (sysPermissonSystems != null && sysPermissonSystems.size() > 0){
                List<String> systemIds = sysPermissonSystems.stream().map(item -> item.getSystemid()).collect(Collectors.toList());
                queryWrapper.notIn(SysNsSystem::getId, systemIds);
            }
        }
        return this.list(queryWrapper);
    }

    /**
     * 获取系统信息角色未授权
     *
     * @return
     */
    @Override
    public List<SysNsSystem> queryListNotInRole(String roleId) throws Exception {
        // Same as queryListNotInPermission, but driven by the role's application links, whose
        // appid values are treated as system ids.
        MPJLambdaWrapper<SysNsSystem> queryWrapper = this.buildSysNsSystemMPJLambdaWrapper();
        if (StrUtil.isNotBlank(roleId)){
            LambdaQueryWrapper<SysRoleApplication> queryWrapper2 = Wrappers.lambdaQuery();
            queryWrapper2.eq(SysRoleApplication::getRoleid, roleId);
            List<SysRoleApplication> sysRoleApplications = sysRoleApplicationMapper.selectList(queryWrapper2);
            if (sysRoleApplications != null && sysRoleApplications.size() > 0){
                List<String> systemIds = sysRoleApplications.stream().map(item -> item.getAppid()).collect(Collectors.toList());
                queryWrapper.notIn(SysNsSystem::getId, systemIds);
            }
        }
        return this.list(queryWrapper);
    }

    /**
     * Shared by the three list queries. It throws for a missing user, a null catalog or a common
     * user. For a business admin it left-joins the user-application table and filters on apptype
     * system and this user id. Because those filters sit in WHERE, unmatched systems drop out, so
     * the left join acts like an inner join. Other levels get no filter.
     */
    private MPJLambdaWrapper<SysNsSystem> buildSysNsSystemMPJLambdaWrapper() throws Exception{
        String userId = getCurrentUserId();
        SysUser user = sysUserMapper.selectById(userId);
        if (user == null || user.getCatalog() == null || user.getCatalog() == RoleLevel.commonUser.getValue()){
            throw new Exception("用户无访问权限");
        }

        boolean isBizAdmin = user.getCatalog() == RoleLevel.bizAdmin.getValue();
        MPJLambdaWrapper<SysNsSystem> queryWrapper = MPJWrappers.lambdaJoin();
        if (isBizAdmin){
            queryWrapper.leftJoin(SysUserApplication.class, SysUserApplication::getAppid, SysNsSystem::getId);
            queryWrapper.eq(SysUserApplication::getApptype, AppType.system.getValue());
            queryWrapper.eq(SysUserApplication::getUserid, userId);
        }
        // Highest sort first, matching the count + 1 numbering in saveOrUp.
        queryWrapper.orderByDesc(SysNsSystem::getSort);

        return queryWrapper;
    }

    /**
     * 获取系统信息
     *
     * @return
     */
    @Override
    public List<SysNsSystem> queryAll() {
        // 获取排序后的系统
        LambdaQueryWrapper<SysNsSystem> wrapper = Wrappers.lambdaQuery();
        // No user or state filter here: every system is returned, each with both menu trees built
        // with 0 as the second argument.
        wrapper.orderByDesc(SysNsSystem::getSort);
        List<SysNsSystem> list = list(wrapper);

        // 设置系统的包含的菜单
        for (SysNsSystem sysNsSystem : list) {
            // 获取菜单和用户中心菜单
            List<SysMenu> sysMenus = menuService.queryTree(sysNsSystem.getId(), 0, 0);
            List<SysMenu> userMenus = menuService.queryTree(sysNsSystem.getId(), 0, 1);
            sysNsSystem.setSysMenu(sysMenus);
            sysNsSystem.setUCenterMenu(userMenus);
        }

        return list;
    }

    @Override
    public void stateUp(String id, Integer state) {
        // Only state 1 is found by the key lookups, so any other value hides the system from them.
        LambdaUpdateWrapper<SysNsSystem> update = Wrappers.lambdaUpdate();
        update.eq(SysNsSystem::getId, id).set(SysNsSystem::getState,state);
        this.update(update);
    }

    @Override
    public HashMap<String, Object> querySystemInfoByUser(String userId, String key) {
        HashMap<String, Object> map = new HashMap<>();
        if (StringUtils.isNotEmpty(key))
        {
            LambdaQueryWrapper<SysNsSystem> wrapper = Wrappers.lambdaQuery();
            wrapper.eq(SysNsSystem::getKey, key).eq(SysNsSystem::getState, 1) ;
            // last appends raw SQL, so at most one row comes back even if several enabled systems
            // share the key.
            wrapper.last(" limit 1");
            SysNsSystem sysNsSystem = this.getOne(wrapper);
            if (sysNsSystem != null){

                // 获取登录主题
                NsSystemStyle systemStyle = styleService.findOne(sysNsSystem.getStyleId());

                //获取菜单和用户中心菜单
                List<SysMenu> sysMenus = menuService.queryUserMenuTree(userId, sysNsSystem.getId(), 1, 0);
                List<SysMenu> uCenterMenu = menuService.queryUserMenuTree(userId, sysNsSystem.getId(), 1, 1);

                map.put("system", sysNsSystem);
                map.put("systemStyle", systemStyle);
                map.put("menu", sysMenus);
                map.put("uCenterMenu", uCenterMenu);
            }else{
                map = null;
            }
        }
        return map;
    }

    @Override
    public HashMap<String, Object> querySystemBaseInfoByKey(String key) {
        HashMap<String, Object> map = new HashMap<>();
        if (StringUtils.isNotEmpty(key))
        {
            LambdaQueryWrapper<SysNsSystem> wrapper = Wrappers.lambdaQuery();
            wrapper.eq(SysNsSystem::getKey, key).eq(SysNsSystem::getState, 1) ;
            wrapper.last(" limit 1");
            SysNsSystem sysNsSystem = this.getOne(wrapper);
            if (sysNsSystem != null){

                // 获取登录主题
                NsSystemStyle systemStyle = styleService.findOne(sysNsSystem.getStyleId());

                map.put("system", sysNsSystem);
                map.put("systemStyle", systemStyle);
            }else{
                map = null;
            }
        }
        return map;
    }

    @Override
    public List<SysNsSystem> querySystemListByUser(String userId) {
        // A blank user id gives null rather than an empty list.
        if (StrUtil.isBlank(userId)){
            return null;
        }

        List<SysNsSystem> sysNsSystems = new ArrayList<>();

        // 先查询用户菜单所属的系统
        List<String> sysIds = menuMapper.queryUserMenuSystemId(userId);
        if (sysIds.size() > 0) {
            LambdaQueryWrapper<SysNsSystem> wrapper = Wrappers.lambdaQuery();
            wrapper.in(SysNsSystem::getId, sysIds).orderBy(true, true, SysNsSystem::getSort);
            sysNsSystems = this.systemMapper.selectList(wrapper);
        }

        // 查询用户角色权限内的系统
        MPJLambdaWrapper<SysNsSystem> joinWrapper = MPJWrappers.lambdaJoin();
        joinWrapper.leftJoin(SysRoleApplication.class, SysRoleApplication::getAppid, SysNsSystem::getId);
        joinWrapper.leftJoin(SysUserRole.class, SysUserRole::getRoleid, SysRoleApplication::getRoleid);
        joinWrapper.eq(SysUserRole::getUserid, userId);

        List<SysNsSystem> roleSystems = this.systemMapper.selectJoinList(SysNsSystem.class, joinWrapper);
        // 同一系统经菜单或多个角色得到时只列一次
        for (SysNsSystem roleSystem : roleSystems) {
            // The check scans the whole list for each role system, so menu-derived systems keep
            // their ascending order. Systems found only through roles are appended after them, in
            // query order.
            if (sysNsSystems.stream().noneMatch(item -> item.getId().equals(roleSystem.getId()))) sysNsSystems.add(roleSystem);
        }

        return sysNsSystems;
    }


    @Override
    public void saveGroup(SysGroup group) throws Exception {
        // The type is forced to system before the name check, so names only need to be unique
        // among system groups.
        group.setType(AppType.system.getValue());
        LambdaQueryWrapper<SysGroup> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(SysGroup::getType, AppType.system.getValue());
        queryWrapper.eq(SysGroup::getName, group.getName());
        // A blank id means insert. On update the group's own id is excluded, so saving a group
        // under its current name passes.
        if (StrUtil.isBlank(group.getId())){
            //新增分组
            int icount = sysGroupMapper.selectCount(queryWrapper);
            if (icount > 0){
                throw new Exception("分组名称: 【" + group.getName() +"】 已存在");
            }
            // group.getId() is passed to updateUserApplication below, so the id must be set on the
            // object after insert.
            sysGroupMapper.insert(group);
        }else {
            //更新分组
            queryWrapper.ne(SysGroup::getId, group.getId());
            int icount = sysGroupMapper.selectCount(queryWrapper);
            if (icount > 0){
                throw new Exception("分组名称: 【" + group.getName() +"】 已存在");
            }
            sysGroupMapper.updateById(group);
        }

        String userId = getCurrentUserId();
        SysUser user = sysUserMapper.selectById(userId);
        if (user == null || user.getCatalog() == null){
            throw new Exception("用户无权限");
        }

        boolean isBizAdmin = user.getCatalog() == RoleLevel.bizAdmin.getValue();
        if (isBizAdmin){
            // The group is registered for the business admin as a group entry, not a node entry,
            // which lets querySystemGroups return it to them.
            sysUserApplicationService.updateUserApplication(userId, group.getId(), AppType.system.getValue(), AppNodeType.group.getValue());
        }
    }

    @Override
    public List<SysGroup> querySystemGroups(String userId) throws Exception {
        // Only users with a catalog that is not commonUser may list groups. A business admin sees
        // only groups and systems recorded against them in the user-application table.
        SysUser user = sysUserMapper.selectById(userId);
        if (user == null || user.getCatalog() == null || user.getCatalog() == RoleLevel.commonUser.getValue()){
            throw new Exception("用户无访问权限");
        }
        boolean isBizAdmin = user.getCatalog() == RoleLevel.bizAdmin.getValue();

        MPJLambdaWrapper<SysGroup> queryWrapper = MPJWrappers.lambdaJoin();
        queryWrapper.eq(SysGroup::getType, AppType.system.getValue());
        if (isBizAdmin){
            queryWrapper.leftJoin(SysUserApplication.class, SysUserApplication::getAppid, SysGroup::getId);
            queryWrapper.eq(SysUserApplication::getApptype, AppType.system.getValue());
            queryWrapper.eq(SysUserApplication::getUserid, userId);
        }
        List<SysGroup> groups = sysGroupMapper.selectList(queryWrapper);
        List<String> groupIds = groups.stream().map(item -> item.getId()).collect(Collectors.toList());
        // The system query is skipped when no groups are visible. Each group then receives the
        // systems whose groupId equals its id, and a group with none gets an empty list.
        if (groupIds.size() > 0){
            //查询符合权限系统
            MPJLambdaWrapper<SysNsSystem> queryWrapper2 = MPJWrappers.lambdaJoin();
            queryWrapper2.in(SysNsSystem::getGroupId, groupIds);
            if (isBizAdmin){
                queryWrapper2.leftJoin(SysUserApplication.class, SysUserApplication::getAppid, SysNsSystem::getId);
                queryWrapper2.eq(SysUserApplication::getApptype, AppType.system.getValue());
                queryWrapper2.eq(SysUserApplication::getUserid, userId);
            }
            List<SysNsSystem> systems = list(queryWrapper2);
            for (SysGroup group : groups){
                List<SysNsSystem> subSystem = systems.stream().filter(item -> group.getId().equals(item.getGroupId())).collect(Collectors.toList());
                group.setSystems(subSystem);
            }
        }

        // Systems without a group are collected into an extra entry that is never stored. It is
        // added only when at least one such system is visible, and always comes last.
        List<SysNsSystem> unGroupSystems = querySystemNoGroup(userId);
        if (unGroupSystems.size() > 0){
            SysGroup group = new SysGroup();
            group.setId("weifenzu");
            group.setName("未分组");
            group.setType(AppType.system.getValue());
            group.setSystems(unGroupSystems);
            groups.add(group);
        }
        return groups;
    }

    @Override
    public void deleteGroup(String groupId) throws Exception {
        // The count covers all systems in the group, not only those the caller can see. Any match
        // blocks the deletion before anything is removed.
        LambdaQueryWrapper<SysNsSystem> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(SysNsSystem::getGroupId, groupId);
        int icount = count(queryWrapper);
        if (icount > 0){
            throw new Exception("应用分组下有关联系统，不能删除");
        }
        sysGroupMapper.deleteById(groupId);

        String userId = getCurrentUserId();
        SysUser user = sysUserMapper.selectById(userId);
        if (user == null || user.getCatalog() == null){
            throw new Exception("用户无权限");
        }

        boolean isBizAdmin = user.getCatalog() == RoleLevel.bizAdmin.getValue();
        if (isBizAdmin){
            // For a business admin, the group's user-application entry is handled by
            // deleteGroupIsNoChild.
            sysUserApplicationService.deleteGroupIsNoChild(userId, groupId, AppType.system.getValue());
        }
    }

    @Override
    public List<SysNsSystem> querySystemNoGroup(String userId) throws Exception {
        SysUser user = sysUserMapper.selectById(userId);
        if (user == null || user.getCatalog() == null || user.getCatalog() == RoleLevel.commonUser.getValue()){
            throw new Exception("用户无访问权限");
        }
        boolean isBizAdmin = user.getCatalog() == RoleLevel.bizAdmin.getValue();
        MPJLambdaWrapper<SysNsSystem> queryWrapper = MPJWrappers.lambdaJoin();
        // Only a SQL NULL groupId counts as ungrouped; the same business admin filter as the other
        // lists applies.
        queryWrapper.isNull(SysNsSystem::getGroupId);
        if (isBizAdmin){
            queryWrapper.leftJoin(SysUserApplication.class, SysUserApplication::getAppid, SysNsSystem::getId);
            queryWrapper.eq(SysUserApplication::getApptype, AppType.system.getValue());
            queryWrapper.eq(SysUserApplication::getUserid, userId);
        }
        return list(queryWrapper);
    }

    @Override
    public List<UserSysDTO> getUserSys() {
        // Config values are split on commas and compared exactly, so "x, y" yields " y", which
        // will not match "y".
        List<String> types = Arrays.asList(ssoConfig.getLoginType().split(","));
        List<String> syncTypes = Arrays.asList(ssoConfig.getSyncType().split(","));
        List<UserSysDTO> userSysDTOS = new ArrayList<>();
        // The output follows enum order and keeps only types listed in the login config. sync is
        // true only when the type also appears in the sync list.
        for (UserSysEnum value : UserSysEnum.values()) {
            if (types.contains(value.value)) {
                UserSysDTO userSysDTO = UserSysDTO.builder()
                        .value(value.value)
                        .name(value.name)
                        .type(value.type).sync(false)
                        .build();
                if (syncTypes.contains(value.value)) {
                    userSysDTO.setSync(true);
                }
                userSysDTOS.add(userSysDTO);
            }
        }
        return userSysDTOS;
    }

    private String getCurrentUserId(){
        // The request comes from HttpServletUtil, so these methods are meant to run while handling
        // an HTTP request.
        HttpServletRequest request = HttpServletUtil.getRequest();
        return auth2Service.queryCurrentUserId(request);
    }
}
