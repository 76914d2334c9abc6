/*
 * Stores and looks up system records and their groups on top of MyBatis-Plus. saveOrUp validates a
 * record, checks that its name and key are unique, saves it, and then writes its logo and
 * background uploads as image rows, whose ids go into the record's logoid and bgid columns.
 * deleteSystem removes those images and the system's menus together with the row. The key lookups
 * only match records with state 1, which stateUp sets, and attach the menu trees built by
 * NsMenuServiceImpl. Groups handled here are always type 1, and systems without a group are
 * gathered into one extra entry made on the fly.
 */
package com.garralin.design.biz.service.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.base.support.StringUtils;
import com.garralin.design.biz.config.ProjectConfig;
import com.garralin.design.biz.entity.NsSystemStyle;
import com.garralin.design.biz.entity.SysGroup;
import com.garralin.design.biz.entity.SysImage;
import com.garralin.design.biz.entity.SysMenu;
import com.garralin.design.biz.entity.SysNsSystem;
import com.garralin.design.biz.mapper.NsSystemMapper;
import com.garralin.design.biz.mapper.SysGroupMapper;
import com.garralin.design.biz.mapper.SysMenuMapper;
import com.garralin.design.biz.service.INsSystemService;
import com.garralin.design.biz.service.ISysImageService;
import com.garralin.design.biz.service.sys.impl.NsSystemStyleServiceImpl;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class NsSystemServiceImpl extends ServiceImpl<NsSystemMapper, SysNsSystem> implements INsSystemService {

    @Autowired
    private NsSystemMapper systemMapper;
    @Autowired
    private SysMenuMapper menuMapper;
    /**
     * Builds the menu trees attached to systems; the same system id is passed with different flag
     * arguments to get the main menu and the user-centre menu.
     */
    @Autowired
    private NsMenuServiceImpl menuService;
    @Autowired
    private ProjectConfig config;
    /**
     * Resolves a system's styleId into the style object returned next to the system by the key
     * lookups.
     */
    @Autowired
    private NsSystemStyleServiceImpl styleService;
    /**
     * Holds the logo and background bytes; the system row only keeps the ids of these image rows.
     */
    @Autowired
    ISysImageService sysImageService;
    @Autowired
    SysGroupMapper sysGroupMapper;

    /**
     * Checks run in order: the name must be non-empty and unique, then styleId, then the key must
     * be non-empty and unique; the first failure throws a plain Exception with its message.
     */
    @Override
    public void saveOrUp(SysNsSystem sysNsSystem, MultipartFile logofile, MultipartFile bgfile) throws Exception {
        if (StringUtils.isEmpty(sysNsSystem.getName())) {
            throw new Exception("【名称】不能为空！");
        }
        LambdaQueryWrapper<SysNsSystem> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysNsSystem::getName, sysNsSystem.getName());
        // On an update the record's own row is excluded, so saving a system under its current name
        // does not count as a duplicate.
        if (StringUtils.isNotEmpty(sysNsSystem.getId())) {
            wrapper.ne(SysNsSystem::getId, sysNsSystem.getId());
        }
        SysNsSystem one = getOne(wrapper);
        if(one != null){
            throw new Exception("名称【"+one.getName()+"】已存在！");
        }

        if (StringUtils.isEmpty(sysNsSystem.getStyleId())) {
            throw new Exception("【主题】不能为空！");
        }
        if (StringUtils.isEmpty(sysNsSystem.getKey())) {
            throw new Exception("【关键字】不能为空！");
        }
        LambdaQueryWrapper<SysNsSystem> keyWrapper = Wrappers.lambdaQuery();
        keyWrapper.eq(SysNsSystem::getKey, sysNsSystem.getKey());
        if (StringUtils.isNotEmpty(sysNsSystem.getId())) {
            keyWrapper.ne(SysNsSystem::getId, sysNsSystem.getId());
        }
        SysNsSystem keyMatch = getOne(keyWrapper);
        if(keyMatch != null){
            throw new Exception("关键字【"+keyMatch.getKey()+"】已存在！");
        }

        // A new record (empty id) gets sort = current row count + 1; for example, with 4 systems
        // stored it gets sort 5.
        if (StringUtils.isEmpty(sysNsSystem.getId())) {
            int cur = count();
            cur++;
            sysNsSystem.setSort(cur);
            sysNsSystem.setUpDateTime(new Date());
        }else{
            sysNsSystem.setSort(sysNsSystem.getSort());
            sysNsSystem.setUpDateTime(sysNsSystem.getUpDateTime());
        }
        // The stored row is read before the save because the image steps below compare its logoid
        // and bgid with the incoming ones.
        SysNsSystem exsitSystem = this.getById(sysNsSystem.getId());
        // The record is saved before any image work, so the image rows use the id read back from
        // the entity afterwards as their objectid.
        this.saveOrUpdate(sysNsSystem);
        if (logofile != null && !logofile.isEmpty()) {
            // Reuses the image row the record already points to and replaces its bytes; only when
            // there is no such row is a new one made for this system.
            SysImage sysImage = sysImageService.getById(sysNsSystem.getLogoid());
            if (sysImage == null) {
                sysImage = new SysImage();
                sysImage.setObjectid(sysNsSystem.getId());
                sysImage.setType(1);
            }
            sysImage.setImage(logofile.getBytes());
            sysImageService.saveOrUpdate(sysImage);
            // The system row is already saved, so a newly made image id has to be written into
            // logoid with a separate update.
            if(StrUtil.isBlank(sysNsSystem.getLogoid())){
                LambdaUpdateWrapper<SysNsSystem> updateWrapper = Wrappers.lambdaUpdate();
                updateWrapper.set(SysNsSystem::getLogoid,sysImage.getId());
                updateWrapper.eq(SysNsSystem::getId, sysNsSystem.getId());
                this.update(updateWrapper);
            }
        }else{
            // With no upload, a blank incoming logoid while the stored row had one means the logo
            // was cleared, so the old image row is deleted.
            if(StrUtil.isBlankIfStr(sysNsSystem.getLogoid()) && exsitSystem!=null && StrUtil.isNotBlank(exsitSystem.getLogoid())){
                sysImageService.removeById(exsitSystem.getLogoid());
            }
        }

        // Same steps as the logo, applied to the background upload and the bgid column.
        if (bgfile != null && !bgfile.isEmpty()) {
            SysImage sysImage = sysImageService.getById(sysNsSystem.getBgid());
            if (sysImage == null) {
                sysImage = new SysImage();
                sysImage.setObjectid(sysNsSystem.getId());
                sysImage.setType(1);
            }
            sysImage.setImage(bgfile.getBytes());
            sysImageService.saveOrUpdate(sysImage);
            if(StrUtil.isBlank(sysNsSystem.getBgid())){
                LambdaUpdateWrapper<SysNsSystem> updateWrapper = Wrappers.lambdaUpdate();
                updateWrapper.set(SysNsSystem::getBgid,sysImage.getId());
                updateWrapper.eq(SysNsSystem::getId, sysNsSystem.getId());
                this.update(updateWrapper);
            }
        }else{
            if(StrUtil.isBlankIfStr(sysNsSystem.getBgid()) && exsitSystem!=null && StrUtil.isNotBlank(exsitSystem.getBgid())){
                sysImageService.removeById(exsitSystem.getBgid());
            }
        }
    }

    /**
     * Both image rows are removed first, while their ids can still be read from the system row;
     * then the row itself is removed, and then every menu whose systemId equals this id.
     */
    @Override
    public void deleteSystem(String id) {
        SysNsSystem sysNsSystem = this.getById(id);
        if(sysNsSystem!=null && StrUtil.isNotBlank(sysNsSystem.getLogoid())){
            sysImageService.removeById(sysNsSystem.getLogoid());
        }
        if(sysNsSystem!=null && StrUtil.isNotBlank(sysNsSystem.getBgid())){
            sysImageService.removeById(sysNsSystem.getBgid());
        }
        this.removeById(id);
        LambdaQueryWrapper<SysMenu> menuWrapper = Wrappers.lambdaQuery();
        menuWrapper.eq(SysMenu::getSystemId, id);
        menuMapper.delete(menuWrapper);
    }

    /**
     * Takes a comma-separated id list, for example "a,b", which calls deleteSystem("a") and then
     * deleteSystem("b"); a blank string does nothing.
     */
    @Override
    public void deleteSystems(String ids) {
        if(StrUtil.isBlank(ids)){
            return;
        }
        String[] idArr = ids.split(",");
        for (String id : idArr) {
            deleteSystem(id);
        }
    }

    /**
     * An empty key returns an empty map. A key with no state-1 match returns null. Otherwise the
     * map holds the system under "system" and its two menu trees under "menu" and "uCenterMenu",
     * which differ only in the last argument, 0 or 1.
     */
    @Override
    public HashMap<String, Object> queryInfo(String key) {
        HashMap<String, Object> map = new HashMap<>();
        if (StringUtils.isNotEmpty(key)) {
            LambdaQueryWrapper<SysNsSystem> wrapper = Wrappers.lambdaQuery();
            wrapper.eq(SysNsSystem::getKey, key)
                .eq(SysNsSystem::getState, 1);
            SysNsSystem sysNsSystem = this.getOne(wrapper);
            if (sysNsSystem != null) {
                List<SysMenu> sysMenus = menuService.queryTree(sysNsSystem.getId(), 1, 0);
                List<SysMenu> uCenterMenu = menuService.queryTree(sysNsSystem.getId(), 1, 1);
                map.put("system", sysNsSystem);
                map.put("menu", sysMenus);
                map.put("uCenterMenu", uCenterMenu);
            } else {
                map = null;
            }
        }
        return map;
    }

    /**
     * Sorted by sort descending, so the most recently added systems come first.
     */
    @Override
    public List<SysNsSystem> queryList() {
        LambdaQueryWrapper<SysNsSystem> wrapper = Wrappers.lambdaQuery();
        wrapper.orderByDesc(SysNsSystem::getSort);
        return this.list(wrapper);
    }

    /**
     * Same order as queryList, but each system also gets both menu trees set on it, which costs
     * two tree queries per system.
     */
    @Override
    public List<SysNsSystem> queryAll() {
        LambdaQueryWrapper<SysNsSystem> wrapper = Wrappers.lambdaQuery();
        wrapper.orderByDesc(SysNsSystem::getSort);

        List<SysNsSystem> list = this.list(wrapper);

        for (SysNsSystem sysNsSystem : list) {
            List<SysMenu> sysMenus = menuService.queryTree(sysNsSystem.getId(), 0, 0);
            List<SysMenu> userMenus = menuService.queryTree(sysNsSystem.getId(), 0, 1);
            sysNsSystem.setSysMenu(sysMenus);
            sysNsSystem.setUCenterMenu(userMenus);
        }
        return list;
    }

    /**
     * Only state 1 makes a system visible to the key lookups in this class.
     */
    @Override
    public void stateUp(String id, Integer state) {
        LambdaUpdateWrapper<SysNsSystem> update = Wrappers.lambdaUpdate();
        update.eq(SysNsSystem::getId, id)
            .set(SysNsSystem::getState, state);
        this.update(update);
    }

    /**
     * Returns the same shape as queryInfo plus "systemStyle", but the menus are filtered to those
     * the user can see through queryUserMenuTree.
     */
    @Override
    public HashMap<String, Object> querySystemInfoByUser(String userId, String key) {
        HashMap<String, Object> map = new HashMap<>();
        if (StringUtils.isNotEmpty(key)) {
            LambdaQueryWrapper<SysNsSystem> wrapper = Wrappers.lambdaQuery();
            wrapper.eq(SysNsSystem::getKey, key)
                    .eq(SysNsSystem::getState, 1);
            // " limit 1" is appended to the SQL, so getOne receives at most one row even if
            // several enabled systems share the key.
            wrapper.last(" limit 1");
            SysNsSystem sysNsSystem = this.getOne(wrapper);
            if (sysNsSystem != null) {
                NsSystemStyle systemStyle = styleService.findOne(sysNsSystem.getStyleId());
                List<SysMenu> sysMenus = menuService.queryUserMenuTree(userId,sysNsSystem.getId(), 1, 0);
                List<SysMenu> uCenterMenu = menuService.queryUserMenuTree(userId, sysNsSystem.getId(), 1, 1);
                map.put("system", sysNsSystem);
                map.put("systemStyle", systemStyle);
                map.put("menu", sysMenus);
                map.put("uCenterMenu", uCenterMenu);
            } else {
                map = null;
            }
        }
        return map;
    }

    /**
     * Like querySystemInfoByUser but without menus: empty key gives an empty map, no enabled match
     * gives null.
     */
    @Override
    public HashMap<String, Object> querySystemBaseInfoByKey(String key) {
        HashMap<String, Object> map = new HashMap<>();
        if (StringUtils.isNotEmpty(key)) {
            LambdaQueryWrapper<SysNsSystem> wrapper = Wrappers.lambdaQuery();
            wrapper.eq(SysNsSystem::getKey, key)
                    .eq(SysNsSystem::getState, 1);
            wrapper.last(" limit 1");
            SysNsSystem sysNsSystem = this.getOne(wrapper);
            if (sysNsSystem != null) {
                NsSystemStyle systemStyle = styleService.findOne(sysNsSystem.getStyleId());
                map.put("system", sysNsSystem);
                map.put("systemStyle", systemStyle);
            } else {
                map = null;
            }
        }
        return map;
    }

    /**
     * Returns null both for a blank userId and when the user's menus link to no system. Otherwise
     * it returns the systems whose ids appear among the user's menus, sorted by sort ascending.
     */
    @Override
    public List<SysNsSystem> querySystemListByUser(String userId) {
        if (StrUtil.isBlank(userId)) {
            return null;
        }
        List<SysNsSystem> sysNsSystems = null;
        List<String> sysIds = menuMapper.queryUserMenuSystemId(userId);
        if (sysIds.size() > 0) {
            LambdaQueryWrapper<SysNsSystem> wrapper = Wrappers.lambdaQuery();
            wrapper.in(SysNsSystem::getId, sysIds)
                    .orderBy(true, true, SysNsSystem::getSort);
            sysNsSystems = systemMapper.selectList(wrapper);
        }
        return sysNsSystems;
    }

    /**
     * The group is forced to type 1, and its name must be unique among type-1 groups. A blank id
     * inserts the group, and any other id updates it with its own row excluded from the name
     * check.
     */
    @Override
    public void saveGroup(SysGroup group) throws Exception {
        group.setType(1);
        LambdaQueryWrapper<SysGroup> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(SysGroup::getType, 1);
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
    }

    /**
     * One list query runs per group. Systems with a null groupId are appended as a group with id
     * "weifenzu" and name "未分组", and only when there is at least one of them.
     */
    @Override
    public List<SysGroup> querySystemGroups() throws Exception {
        LambdaQueryWrapper<SysGroup> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(SysGroup::getType, 1);
        List<SysGroup> groups = sysGroupMapper.selectList(queryWrapper);
        LambdaQueryWrapper<SysNsSystem> queryWrapper2 = Wrappers.lambdaQuery();
        for (SysGroup group : groups) {
            // The wrapper is shared across iterations; clearing it keeps the groupId conditions
            // from piling up, since two stacked equalities would match no system.
            queryWrapper2.clear();
            queryWrapper2.eq(SysNsSystem::getGroupId, group.getId());
            List<SysNsSystem> systems = this.list(queryWrapper2);
            group.setSystems(systems);
        }
        List<SysNsSystem> unGroupSystems = querySystemNoGroup();
        if (unGroupSystems.size() > 0) {
            SysGroup group = new SysGroup();
            group.setId("weifenzu");
            group.setName("未分组");
            group.setType(1);
            group.setSystems(unGroupSystems);
            groups.add(group);
        }
        return groups;
    }

    /**
     * A group is deleted only when no system references it; otherwise an exception is thrown and
     * nothing is removed.
     */
    @Override
    public void deleteGroup(String groupId) throws Exception {
        LambdaQueryWrapper<SysNsSystem> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(SysNsSystem::getGroupId, groupId);
        int icount = this.count(queryWrapper);
        if (icount > 0) {
            throw new Exception("应用分组下有关联系统，不能删除");
        }
        sysGroupMapper.deleteById(groupId);
    }

    /**
     * Only an SQL NULL groupId counts as ungrouped; an empty-string groupId is not matched.
     */
    @Override
    public List<SysNsSystem> querySystemNoGroup() {
        LambdaQueryWrapper<SysNsSystem> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.isNull(SysNsSystem::getGroupId);
        return this.list(queryWrapper);
    }
}
