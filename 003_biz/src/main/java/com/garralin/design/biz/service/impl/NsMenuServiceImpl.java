/*
 * Stores menu rows in a parent/child hierarchy and serves them as nested trees: saving with a
 * per-system unique key, deleting leaf menus, reordering siblings through their sort column,
 * marking a default menu, and looking up a menu's root. A pid of "1" is the root marker shared by
 * saveOrUp, deleteMenu, queryTree, bulidTree and getSysMenuVoTree. The type column on a parent is
 * set to 1 when a child is inserted, and deleteMenu sets it back to 0 when the last child is
 * removed. queryTree builds its tree downward with one query per node through getTree.
 * queryUserMenuTree loads a user's menus, adds missing ancestors, then links the tree in memory
 * through bulidTree and menuSort.
 */
package com.garralin.design.biz.service.impl;

import cn.hutool.core.lang.tree.Tree;
import cn.hutool.core.lang.tree.TreeNodeConfig;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.base.support.BaseTreeUtil;
import com.garralin.design.base.support.StringUtils;
import com.garralin.design.biz.entity.SysApplication;
import com.garralin.design.biz.entity.SysFunction;
import com.garralin.design.biz.entity.SysMenu;
import com.garralin.design.biz.mapper.ApplicationSysMapper;
import com.garralin.design.biz.mapper.FunctionSysMapper;
import com.garralin.design.biz.mapper.SysMenuMapper;
import com.garralin.design.biz.service.INsMenuService;
import com.garralin.design.biz.vo.SysMenuVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 服务实现类
 * </p>
 *
 */
@Service
public class NsMenuServiceImpl extends ServiceImpl<SysMenuMapper, SysMenu> implements INsMenuService {
    /**
     * Maps the Hutool tree keys to the pid, sort and id fields of SysMenuVO. It is built once and
     * used only by getSysMenuVoTree.
     */
    private final TreeNodeConfig treeNodeConfig = new TreeNodeConfig().setParentIdKey("pid").setWeightKey("sort").setIdKey("id");
    @Autowired
    private FunctionSysMapper functionSysMapper;
    @Autowired
    private ApplicationSysMapper applicationSysMapper;

    @Override
    public void saveOrUp(SysMenu menuSys) throws Exception {
        if (StringUtils.isEmpty(menuSys.getName())) {
            throw new Exception("名称不能为空");
        }
        if (StringUtils.isEmpty(menuSys.getKey())) {
            throw new Exception("关键字不能为空");
        }
        
        // The key condition is added only after the insert/update branch, so one wrapper serves
        // both cases: plain per-system uniqueness on insert, and uniqueness that excludes the row
        // itself on update.
        LambdaQueryWrapper<SysMenu> wrapper = Wrappers.<SysMenu>lambdaQuery();
        wrapper.eq(SysMenu::getSystemId, menuSys.getSystemId());
        // A blank id means insert, and the menu is appended after its siblings. Example: menus
        // with sorts 1, 2 and 4 under the same pid and system give sort 5.
        if (StrUtil.isBlank(menuSys.getId())) {
            LambdaQueryWrapper<SysMenu> countQueryWrapper = Wrappers.<SysMenu>lambdaQuery();
            countQueryWrapper.eq(SysMenu::getSystemId, menuSys.getSystemId());
            countQueryWrapper.eq(SysMenu::getPid, menuSys.getPid());
            // Rows with a null sort are skipped, so the newest sibling found by the descending
            // order always has a numeric sort to add one to.
            countQueryWrapper.isNotNull(SysMenu::getSort).orderByDesc(SysMenu::getSort).last("limit 1");
            SysMenu last = this.getOne(countQueryWrapper);
            Integer sort = last == null ? 1 : last.getSort() + 1;
            menuSys.setSort(sort);
        }else {
            // Without this exclusion, an update that keeps its own key would count itself and be
            // rejected as a duplicate. The sort is not recalculated on update.
            wrapper.ne(SysMenu::getId, menuSys.getId());
        }
        wrapper.eq(SysMenu::getKey, menuSys.getKey());
        // The count is limited to the same systemId, so one key may appear in different systems.
        int iCountKey=this.count(wrapper);
        if (iCountKey>0) {
            throw new Exception("菜单关键字:"+menuSys.getKey()+" 已存在！");
        }
        // pid "1" marks a top-level menu, so only a real parent gets type 1 when a child is added.
        // deleteMenu sets it back to 0 when its last child goes.
        if (StringUtils.isEmpty(menuSys.getId()) && !menuSys.getPid().equals("1")) {
            LambdaUpdateWrapper<SysMenu> update = Wrappers.lambdaUpdate();
            update.eq(SysMenu::getId,menuSys.getPid()).set(SysMenu::getType,1);
            this.update(update);
        }
        
        this.saveOrUpdate(menuSys);
    }

    /**
     * Loads the top-level rows (pid "1") ordered by sort, narrowed by systemId and group only when
     * they are given, then fills their subtrees in getTree with flag passed through.
     */
    @Override
    public List<SysMenu> queryTree(String systemId, Integer flag, Integer group) {
        LambdaQueryWrapper<SysMenu> wrapper = Wrappers.<SysMenu>lambdaQuery();
        String pid="1";
        // The systemId and group filters apply only to this top level. getTree loads children by
        // f_pid alone.
        wrapper.eq(SysMenu::getPid, pid).orderByAsc(SysMenu::getSort);
        if(StringUtils.isNotEmpty(systemId)){
            wrapper.eq(SysMenu::getSystemId,systemId);
        }
        if(group!=null){
            wrapper.eq(SysMenu::getGroup,group);
        }
        List<SysMenu> list = this.list(wrapper);
        return getTree(list, flag);
    }

    /**
     * 递归查询树
     *
     * @param list
     * @param flag
     * @return
     */
    private List<SysMenu> getTree(List<SysMenu> list, Integer flag) {
        // Depth-first: each node costs one query for its children, ordered by f_sort, and
        // recursion stops at a level that returns no rows, so leaves keep whatever children value
        // they had. The same list objects are filled in place and returned. flag is unboxed, so a
        // null flag throws NullPointerException.
        for (SysMenu menuSys : list) {
            if (flag == 1 && StringUtils.isNotEmpty(menuSys.getFunctionId())) {
                SysFunction one = functionSysMapper.selectById(menuSys.getFunctionId());
                menuSys.setFunctionInfo(one);
            }
            List<SysMenu> children = this.list(new QueryWrapper<SysMenu>().eq("f_pid", menuSys.getId()).orderByAsc("f_sort"));
            if (children.size() > 0) {
                menuSys.setChildren(getTree(children, flag));
            }
        }
        return list;
    }

    @Override
    public void deleteMenu(String id, String pid) throws Exception {
        // Only leaf menus can be removed: any row whose f_pid equals this id blocks the delete.
        Integer count = this.count(new QueryWrapper<SysMenu>().eq("f_pid", id));
        if (count > 0) {
            throw new Exception("存在子菜点,无法删除！");
        }
        QueryWrapper<SysMenu> wrapper = new QueryWrapper<>();
        wrapper.eq("f_id", id);
        SysMenu sysMenu = this.getOne(wrapper);
        // When no row matches, the function check is skipped, the delete removes nothing, and the
        // parent step below still runs.
        if (sysMenu != null) {
            if (StrUtil.isNotEmpty(sysMenu.getFunctionId())) {
                throw new Exception("菜单已挂接功能,无法删除,请取消挂接功能再试试！");
            }
        }
        this.baseMapper.delete(wrapper);
        // pid comes from the caller, not from the deleted row, so it must be the menu's real
        // parent for the type reset to land on the right row.
        if (!"1".equals(pid) && this.count(new QueryWrapper<SysMenu>().eq("f_pid", pid)) == 0) {
            LambdaUpdateWrapper<SysMenu> update = Wrappers.lambdaUpdate();
            update.eq(SysMenu::getId,pid).set(SysMenu::getType,0);
            this.update(update);
        }
    }

    /**
     * flag selects 1 to move to top, 2 to move up one, 3 to move down one, or 4 to move to bottom,
     * within the sibling group given by pid and systemId. A null flag or any other value changes
     * nothing, and an unknown id returns quietly.
     */
    @Override
    public void sortUp(Integer flag, String id, String pid, String systemId, Integer sort) throws Exception {
        SysMenu menu = getById(id);
        if (menu==null) {
            return ;
        }
        // The stored sort replaces the sort argument, so the caller's value never affects the
        // move.
        sort=menu.getSort();
        sort.intValue();
        if (flag != null) {
            SysMenu info;
            Integer min;
            Integer max;
            LambdaUpdateWrapper<SysMenu> queryWrapper = Wrappers.lambdaUpdate();
            switch (flag) {
                case 1:
                    //置顶 选择同级最小的排序
                    queryWrapper.eq(SysMenu::getPid,pid).eq(SysMenu::getSystemId,systemId).orderByAsc(SysMenu::getSort).last("limit 1");
                    SysMenu minInfo = this.list(queryWrapper).stream().findFirst().orElse(null);
                    if (minInfo == null || minInfo.getSort().equals(sort)) {
                        throw new Exception("该条记录已经置顶了！");
                    } else {
                        // Example with siblings at 1, 2, 3, 4 and this menu at 4: rows at 3, 2 and
                        // 1 shift to 4, 3 and 2 in that order, then this menu takes 1. The walk
                        // goes downward so a shifted row is never matched again. Sort values with
                        // no row update nothing.
                        min=minInfo.getSort();
                        sort--;
                        while (sort >= min) {
                            updateSort(pid, systemId, sort, sort + 1);
                            sort--;
                        }
                        //替换上级
                        this.update(Wrappers.lambdaUpdate(SysMenu.class).eq(SysMenu::getId,id).set(SysMenu::getSort,min));
                    }
                    break;
                case 2:
                    //上移  选择同级小于sort的最大的一个，进行替换
                    queryWrapper.eq(SysMenu::getPid,pid).eq(SysMenu::getSystemId,systemId).lt(SysMenu::getSort,sort).orderByDesc(SysMenu::getSort);

                    // The nearest lower sort is the first row of the descending list. Example:
                    // siblings at 1, 2, 5 with this menu at 5 swap with the row at 2, giving this
                    // menu 2 and that row 5.
                    info = this.list(queryWrapper).stream().findFirst().orElse(null);
                    if (info != null && !info.getSort().equals(sort)) {
                        //替换上级
                        this.update(Wrappers.lambdaUpdate(SysMenu.class).eq(SysMenu::getId,id).set(SysMenu::getSort,info.getSort()));
                        this.update(Wrappers.lambdaUpdate(SysMenu.class).eq(SysMenu::getId,info.getId()).set(SysMenu::getSort,sort));
                    }else {
                        throw new Exception("该条记录已经置顶了！");
                    }
                    break;
                case 3:
                    //下移，选择同级大于sort的最小的一个,进行替换
                    queryWrapper.eq(SysMenu::getPid,pid).eq(SysMenu::getSystemId,systemId).gt(SysMenu::getSort,sort).orderByAsc(SysMenu::getSort);
                    // Mirror of case 2: the nearest higher sort is found by ascending order and
                    // the two sort values are exchanged in two updates.
                    SysMenu one = this.list(queryWrapper).stream().findFirst().orElse(null);
                    if (one != null && !one.getSort().equals(sort)) {
                        //替换上级
                        this.update(Wrappers.lambdaUpdate(SysMenu.class).eq(SysMenu::getId,id).set(SysMenu::getSort,one.getSort()));
                        this.update(Wrappers.lambdaUpdate(SysMenu.class).eq(SysMenu::getId,one.getId()).set(SysMenu::getSort,sort));
                    }else {
                        throw new Exception("该条记录已经置底了！");
                    }
                    break;
                case 4:
                    //置底 选择最大的sort排序
                    queryWrapper.eq(SysMenu::getPid,pid).eq(SysMenu::getSystemId,systemId).orderByDesc(SysMenu::getSort).last("limit 1");
                    SysMenu maxInfo = this.list(queryWrapper).stream().findFirst().orElse(null);
                    if (maxInfo == null || maxInfo.getSort().equals(sort)) {
                        throw new Exception("该条记录已经置底了！");
                    } else {
                        // Example with siblings at 1, 2, 3, 4 and this menu at 2: rows at 3 and 4
                        // shift to 2 and 3 in that order, then this menu takes 4. The walk goes
                        // upward so that no row is moved twice.
                        max = maxInfo.getSort();
                        sort++;
                        while (sort <= max) {
                            updateSort(pid, systemId, sort, sort - 1);
                            sort++;
                        }
                        //替换上级
                        this.update(Wrappers.lambdaUpdate(SysMenu.class).eq(SysMenu::getId,id).set(SysMenu::getSort,max));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 批量更新排序
     *
     * @param pid
     * @param systemId
     * @param sort
     * @param value
     */
    private void updateSort(String pid, String systemId, Integer sort, Integer value) {
        // One UPDATE moves every row in the group that sits exactly at sort to value, so rows
        // sharing a sort value move together.
        LambdaUpdateWrapper<SysMenu> update = Wrappers.lambdaUpdate();
        update.eq(SysMenu::getPid,pid).eq(SysMenu::getSystemId,systemId).eq(SysMenu::getSort,sort).set(SysMenu::getSort,value);
        this.update(update);
    }

    @Override
    public void updateType(String id, Integer type, String fid, Integer funType) {
        // Type, function link and function type of one menu are written together in a single
        // update by id.
        LambdaUpdateWrapper<SysMenu> queryWrapper = new UpdateWrapper<SysMenu>().lambda();
        queryWrapper.eq(SysMenu::getId, id).set(SysMenu::getType, type);
        queryWrapper.set(SysMenu::getFunctionId, fid);
        queryWrapper.set(SysMenu::getFuntype,funType);
        this.update(queryWrapper);
    }

    @Override
    public void updateDefault(String id, String sid) {
        LambdaUpdateWrapper<SysMenu> update = Wrappers.lambdaUpdate();
        // The chosen menu is marked first. clear() then resets the conditions and the set clause
        // so the same wrapper can unmark every other default menu of system sid. The ne condition
        // keeps the new default from being cleared.
        update.eq(SysMenu::getId,id).set(SysMenu::getIsdefault,1);
        this.update(update);
        update.clear();
        update.eq(SysMenu::getIsdefault,1).eq(SysMenu::getSystemId,sid).ne(SysMenu::getId,id).set(SysMenu::getIsdefault,0);
        this.update(update);
    }

    @Override
    public List<SysMenu> queryUserMenuTree(String userId, String systemId, Integer flag, Integer group) {
    	List<SysMenu> menus= this.getBaseMapper().queryUserSystemMenu(userId, systemId, group);
        
        //子没有父的，补全父（逐级向上，直到没有新增的父）
        int size;
        // Each pass collects the pids of all rows above level 1, loads those rows, and adds the
        // ones not already in the list, so ancestors are filled one level per pass. Example: a
        // user with only a level-3 menu gains its level-2 parent in pass one and its level-1
        // grandparent in pass two. Pass three adds nothing, and the loop ends when the size stays
        // unchanged.
        do {
            size = menus.size();
            List<String> ids = new ArrayList<>();
            for (SysMenu menu : menus) {
                // getLevel() is unboxed into an int, so every loaded menu needs a non-null level.
                int level = menu.getLevel();
                String pid = menu.getPid();
                if(level>1 && !ids.contains(pid)){
                    ids.add(pid);
                }
            }
            if (ids.size()>0){
                List<SysMenu> pMenus = this.getBaseMapper().queryByIds(ids);
                if (pMenus!=null && pMenus.size()>0){
                    for (SysMenu pmenu : pMenus) {
                        if (!menus.contains(pmenu)){
                            menus.add(pmenu);
                        }
                    }
                }
            }
        } while (menus.size() > size);

        // The set drops duplicate entries as judged by SysMenu's equals and hashCode, and its
        // iteration order is not defined, so display order comes only from the sort in bulidTree.
        Set<SysMenu> menuSet = new HashSet<>(menus);
        for (SysMenu menuSys : menuSet) {
            if (flag==1){
                if (StringUtils.isNotEmpty(menuSys.getFunctionId())) {
                	// With funtype 2 the functionId is looked up as an application and only its
                	// url is copied. Any other funtype, including null, looks it up as a function
                	// and sets both functionInfo and url.
                	if(menuSys.getFuntype()!=null && menuSys.getFuntype()==2){
                		SysApplication app= applicationSysMapper.selectById(menuSys.getFunctionId());
                		if (app!=null){
                			menuSys.setUrl(app.getUrl());
                        }
                	}else{
                		SysFunction one = functionSysMapper.selectById(menuSys.getFunctionId());
                        menuSys.setFunctionInfo(one);
                        if (one!=null){
                            menuSys.setUrl(one.getUrl());
                        }
                	}
                }
            }
        }

        return bulidTree(menuSet);
    }

    @Override
    public List<Tree<String>> getSysMenuVoTree(List<String> roleIdList) {
        List<Tree<String>> treeList = new ArrayList<>();
        // When the roles yield no menus, the new empty list is returned instead of building a
        // tree.
        List<SysMenuVO> sysMenuVOList = baseMapper.getSysMenuVO(roleIdList);
        if (ObjectUtil.isNotEmpty(sysMenuVOList)){
            //1代表顶级菜单
            return BaseTreeUtil.ListBuildTree(sysMenuVOList, SysMenuVO.class, treeNodeConfig, "1");
        }
            
        return treeList;
    }

    @Override
    public SysMenu queryMenuByKey(String menuKey, String systemId) {
        LambdaQueryWrapper<SysMenu> wrapper = Wrappers.<SysMenu>lambdaQuery();
        wrapper.eq(SysMenu::getSystemId, systemId);
        wrapper.eq(SysMenu::getKey, menuKey);
        wrapper.last("LIMIT 1");
        // A key may repeat only across systems, so LIMIT 1 with both conditions picks the single
        // match.
        SysMenu menu = getOne(wrapper);
        if(menu!=null){
            // rootId is the level-1 ancestor: the menu itself at level 1, its parent at level 2,
            // and its grandparent at level 3, which costs one extra lookup. Deeper levels leave
            // rootId unset.
            if(menu.getLevel()==1){
                menu.setRootId(menu.getId());
            }else if(menu.getLevel()==2){
                menu.setRootId(menu.getPid());
            }else if(menu.getLevel()==3){
                SysMenu pMenu = getById(menu.getPid());
                menu.setRootId(pMenu.getPid());
            }
        }
        return menu;
    }

    /**
     * 构建树形
     * @param menus
     * @return
     */
    private List<SysMenu> bulidTree(Set<SysMenu> menus){
        // The first pass groups menus by pid and finds the smallest level. The second pass gives
        // each menu its sorted child list and keeps the smallest-level menus as roots. The child
        // lists hold the same objects, so deeper nesting links through shared references. Example:
        // levels 1, 1, 2, 3 give two roots, and the level-3 menu is reached through its level-2
        // parent. An empty set leaves minLevel at 99 and returns an empty list.
        int minLevel =99;
        Map<String,List<SysMenu>> mapParam = new HashMap<>();
        for (SysMenu menu : menus) {
            String key = menu.getPid();
            // Top-level rows are not grouped, because no menu in the set has id "1" to receive
            // them.
            if (!StringUtils.isEmpty(key) && !key.equals("1")) {
                if (mapParam.containsKey(key)) {
                    //已有，注意观察循环中对对象进行操作会直接影响原对象
                    mapParam.get(key).add(menu);
                } else {
                    List<SysMenu> childList = new ArrayList<>();
                    childList.add(menu);
                    mapParam.put(key, childList);
                }
            }
            if (menu.getLevel()<minLevel) {
                minLevel=menu.getLevel();
            }
        }
        List<SysMenu> results = new ArrayList<>();

        for (SysMenu menu : menus) {
            String key = menu.getId();
            if (StringUtils.isNotBlank(key) && mapParam.containsKey(key)) {
                //挂接子节点
                List<SysMenu> child = mapParam.get(key);
                List<SysMenu> sortedChildren = menuSort(child);
                menu.setChildren(sortedChildren);
            }
            // Only smallest-level menus are returned. A deeper menu whose parent is not in the set
            // can be reached from no root.
            if (menu.getLevel() == minLevel) {
                results.add(menu);
            }
        }
        return menuSort(results);
    }

    /**
     * 菜单排序
     * @param menuList
     * @return
     */
    private List<SysMenu> menuSort(List<SysMenu> menuList){
        // Sorts in place by level, then by sort. Example: two siblings with sort 3 and 1 compare
        // as 3 - 1 = 2, so the one at 1 comes first. A null level or sort throws
        // NullPointerException.
        Collections.sort(menuList, new Comparator<SysMenu>() {
            @Override
            public int compare(SysMenu menu1, SysMenu menu2) {
                int flag=menu1.getLevel()-menu2.getLevel();
                if (flag==0) {
                    flag=menu1.getSort()-menu2.getSort();
                }
                return flag;
            }
        });
        return menuList;
    }
}
