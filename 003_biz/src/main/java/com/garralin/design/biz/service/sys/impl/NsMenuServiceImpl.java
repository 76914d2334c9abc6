/*
 * Manages the menu rows of each system: creating and editing them with a key that is unique per
 * system, deleting them behind guards, reordering siblings, marking a default, and loading menu
 * trees. The parent's type column tracks whether it has children: saveOrUp sets it to 1 when a new
 * child is added, and deleteMenu resets it to 0 once the last child is gone. Tree loading runs two
 * ways. queryTree walks children with one query per node, while queryUserMenuTree merges the
 * no-login, user and role menus, adds every missing ancestor and builds the tree from pid with
 * treeNodeConfig. querySystemServerRouteKeys uses the same menu merge to collect the route keys of
 * the functions attached to a user's menus.
 */
package com.garralin.design.biz.service.sys.impl;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.lang.tree.Tree;
import cn.hutool.core.lang.tree.TreeNodeConfig;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpUtil;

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
import com.garralin.design.biz.entity.SysFunctionServerRoutes;
import com.garralin.design.biz.entity.SysMenu;
import com.garralin.design.biz.entity.SysNsSystem;
import com.garralin.design.biz.mapper.ApplicationSysMapper;
import com.garralin.design.biz.mapper.FunctionSysMapper;
import com.garralin.design.biz.mapper.NsSystemMapper;
import com.garralin.design.biz.mapper.SysFunctionServerRoutesMapper;
import com.garralin.design.biz.mapper.SysMenuMapper;
import com.garralin.design.biz.service.dev.IUrlDynamicParameterService;
import com.garralin.design.biz.service.sys.INsMenuService;
import com.garralin.design.biz.vo.SysMenuVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 系统管理-系统菜单配置 服务实现类
 *
 */
@Service
public class NsMenuServiceImpl extends ServiceImpl<SysMenuMapper, SysMenu> implements INsMenuService {
    /**
     * Top-level menus carry this pid, and no row has it as an id, so it is never updated as a
     * parent or fetched as an ancestor.
     */
    final String rootPid = "1";
    /**
     * Hutool tree settings shared by queryUserMenuTree and getSysMenuVoTree, so both trees link on
     * id and pid and order siblings by the sort weight.
     */
    private final TreeNodeConfig treeNodeConfig = new TreeNodeConfig().setParentIdKey("pid").setWeightKey("sort").setIdKey("id");

    @Autowired
    private FunctionSysMapper functionSysMapper;
    @Autowired
    private ApplicationSysMapper applicationSysMapper;
    @Autowired
    private IUrlDynamicParameterService urlDynamicParameterService;
    @Autowired
    private NsSystemMapper systemMapper;
    @Autowired
    private SysFunctionServerRoutesMapper sysFunctionServerRoutesMapper;

    /**
    * @description 新增修改
    * @Param [menuSys]
    * @return void
    */
    @Override
    public void saveOrUp(SysMenu menuSys) throws Exception {
        // Required fields are checked before any query runs.
        if (StringUtils.isEmpty(menuSys.getName())) throw new Exception("名称不能为空");
        if (StringUtils.isEmpty(menuSys.getKey())) throw new Exception("关键字不能为空");
        // The key duplicate check is scoped to one system, so two systems may use the same key.
        LambdaQueryWrapper<SysMenu> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysMenu::getSystemId, menuSys.getSystemId());
        // A new menu is appended after its siblings under the same system and parent. With
        // siblings at sorts 1, 2 and 4 it gets sort 5.
        if (StrUtil.isBlank(menuSys.getId())) {
            LambdaQueryWrapper<SysMenu> countQueryWrapper = Wrappers.lambdaQuery();
            countQueryWrapper.eq(SysMenu::getSystemId, menuSys.getSystemId());
            countQueryWrapper.eq(SysMenu::getPid, menuSys.getPid());
            // Rows with a null sort are skipped; when the parent has no sorted child, last is null
            // and the new menu gets sort 1.
            countQueryWrapper.isNotNull(SysMenu::getSort).orderByDesc(SysMenu::getSort).last("limit 1");
            SysMenu last = getOne(countQueryWrapper);
            Integer sort = last == null ? 1 : last.getSort() + 1;
            menuSys.setSort(sort);
        } else {
            // On update the row's own id is excluded, so saving a menu with its unchanged key
            // passes the check.
            wrapper.ne(SysMenu::getId, menuSys.getId());
        }
        wrapper.eq(SysMenu::getKey, menuSys.getKey());

        int iCountKey = count(wrapper);
        if (iCountKey > 0) {
            throw new Exception("菜单关键字:" + menuSys.getKey() + " 已存在！");
        }

        // Only a new menu under a real parent marks that parent as having children; pid must be
        // non-null here, because equals is called on it.
        if (StringUtils.isEmpty(menuSys.getId()) && !menuSys.getPid().equals(rootPid)) {
            LambdaUpdateWrapper<SysMenu> update = Wrappers.lambdaUpdate();
            update.eq(SysMenu::getId, menuSys.getPid()).set(SysMenu::getType, 1);
            update(update);
        }

        // MyBatis-Plus picks insert or update from the entity's id.
        saveOrUpdate(menuSys);
    }

    /**
    * @description 查询菜单
    * @Param [systemId, flag, group]
    * @return java.util.List<com.garralin.design.biz.entity.SysMenu>
    */
    @Override
    public List<SysMenu> queryTree(String systemId, Integer flag, Integer group) {
        // Only top-level menus of the optional system and group are selected here; getTree then
        // fetches children by pid alone, not by system or group.
        LambdaQueryWrapper<SysMenu> wrapper = Wrappers.lambdaQuery();
        String pid = rootPid;
        wrapper.eq(SysMenu::getPid, pid).orderByAsc(SysMenu::getSort);
        if (StringUtils.isNotEmpty(systemId))
            wrapper.eq(SysMenu::getSystemId, systemId);
        if (group != null) {
            wrapper.eq(SysMenu::getGroup, group);
        }
        List<SysMenu> list = list(wrapper);
        return getTree(list, flag);
    }

    /**
    * @description 删除菜单
    * @Param [id, pid]
    * @return void
    */
    @Override
    public void deleteMenu(String id, String pid) throws Exception {
        // Uses raw column names; any row whose pid is this id blocks the delete.
        Integer count = count(new QueryWrapper<SysMenu>().eq("f_pid", id));
        if (count > 0) {
            throw new Exception("存在子菜单,无法删除！");
        }
        QueryWrapper<SysMenu> wrapper = new QueryWrapper<>();
        wrapper.eq("f_id", id);
        SysMenu sysMenu = getOne(wrapper);
        if (sysMenu != null) {
            // A menu with a function attached must be detached first. If no row matches the id,
            // the delete does nothing, but the parent reset below still runs.
            if (StrUtil.isNotEmpty(sysMenu.getFunctionId())) {
                throw new Exception("菜单已挂接功能,无法删除,请取消挂接功能再试试！");
            }
        }

        this.baseMapper.delete(wrapper);

        // After the delete, the parent's type is set back to 0 once no child is left. The root pid
        // has no row, so it is skipped.
        if (!rootPid.equals(pid) && count(new QueryWrapper<SysMenu>().eq("f_pid", pid)) == 0) {
            LambdaUpdateWrapper<SysMenu> update = Wrappers.lambdaUpdate();
            update.eq(SysMenu::getId, pid).set(SysMenu::getType, 0);
            update(update);
        }
    }

    /**
    * @description 菜单排序
    * @Param [flag, id, pid, systemId, sort]
    * @return void
    */
    @Override
    public void sortUp(Integer flag, String id, String pid, String systemId, Integer sort) throws Exception {

        // The sort argument is replaced by the stored value. flag 1 moves to top, 2 up one, 3 down
        // one and 4 to bottom among siblings with the same pid and systemId; null or any other
        // flag does nothing.
        SysMenu menu = getById(id);
        if (menu == null) return;

        sort = menu.getSort();

        if (flag != null) {
            LambdaUpdateWrapper<SysMenu> queryWrapper = Wrappers.lambdaUpdate();
            switch (flag) {
                case 1:
                    // Finds the smallest sibling sort. The loop then shifts each value from sort-1
                    // down to min up by one, and this menu takes min. Example with sorts 1,2,3,4
                    // and moving 3: rows at 2 become 3, rows at 1 become 2, then this menu becomes
                    // 1. The loop goes downward so a shifted row is never matched again; going
                    // upward would merge 1 into 2 and then both into 3.
                    queryWrapper.eq(SysMenu::getPid, pid).eq(SysMenu::getSystemId, systemId).orderByAsc(SysMenu::getSort).last("limit 1");
                    SysMenu minInfo = list(queryWrapper).stream().findFirst().orElse(null);
                    // If this menu already holds the smallest sort, or no sibling exists, it is
                    // reported as already at the top.
                    if (minInfo != null && !minInfo.getSort().equals(sort)) {
                        Integer min = minInfo.getSort();
                        sort--;
                        while (sort >= min) {
                            updateSort(pid, systemId, sort, sort + 1);
                            sort--;
                        }
                        update(Wrappers.lambdaUpdate(SysMenu.class)
                                .eq(SysMenu::getId, id)
                                .set(SysMenu::getSort, min));
                    } else throw new Exception("该条记录已经置顶了！");
                    break;
                case 2:
                    // Nearest sibling with a smaller sort; the two swap values, e.g. this menu at
                    // 5 and that one at 3 end at 3 and 5.
                    queryWrapper.eq(SysMenu::getPid, pid).eq(SysMenu::getSystemId, systemId).lt(SysMenu::getSort, sort).orderByDesc(SysMenu::getSort);
                    SysMenu info = list(queryWrapper).stream().findFirst().orElse(null);
                    if (info != null && !info.getSort().equals(sort)) {
                        update(Wrappers.lambdaUpdate(SysMenu.class)
                                .eq(SysMenu::getId, id)
                                .set(SysMenu::getSort, info.getSort()));
                        update(Wrappers.lambdaUpdate(SysMenu.class)
                                .eq(SysMenu::getId, info.getId())
                                .set(SysMenu::getSort, sort));
                    } else {
                        throw new Exception("该条记录已经置顶了！");
                    }
                    break;
                case 3:
                    // Mirror of case 2: swaps with the nearest sibling holding a larger sort, or
                    // reports it is already at the bottom.
                    queryWrapper.eq(SysMenu::getPid, pid).eq(SysMenu::getSystemId, systemId).gt(SysMenu::getSort, sort).orderByAsc(SysMenu::getSort);
                    SysMenu one = list(queryWrapper).stream().findFirst().orElse(null);
                    if (one != null && !one.getSort().equals(sort)) {
                        update(Wrappers.lambdaUpdate(SysMenu.class)
                                .eq(SysMenu::getId, id)
                                .set(SysMenu::getSort, one.getSort()));
                        update(Wrappers.lambdaUpdate(SysMenu.class)
                                .eq(SysMenu::getId, one.getId())
                                .set(SysMenu::getSort, sort));
                    } else {
                        throw new Exception("该条记录已经置底了！");
                    }
                    break;
                case 4:
                    // Mirror of case 1. Values sort+1 up to max each move down by one in ascending
                    // order, then this menu takes max. Example with sorts 1..4 and moving 2: 3
                    // becomes 2, 4 becomes 3, and this menu becomes 4.
                    queryWrapper.eq(SysMenu::getPid, pid).eq(SysMenu::getSystemId, systemId).orderByDesc(SysMenu::getSort).last("limit 1");
                    SysMenu maxInfo = list(queryWrapper).stream().findFirst().orElse(null);
                    if (maxInfo != null && !maxInfo.getSort().equals(sort)) {
                        Integer max = maxInfo.getSort();
                        sort++;
                        while (sort <= max) {
                            updateSort(pid, systemId, sort, sort - 1);
                            sort++;
                        }

                        update(Wrappers.lambdaUpdate(SysMenu.class)
                                .eq(SysMenu::getId, id)
                                .set(SysMenu::getSort, max));
                    } else {
                        throw new Exception("该条记录已经置底了！");
                    }
                    break;
            }
        }
    }

    /**
    * @description 更新菜单类型
    * @Param [id, type, fid, funType]
    * @return void
    */
    @Override
    public void updateType(String id, Integer type, String fid, Integer funType) {
        // Writes type, function id and function type in one statement, which is how a function or
        // application is attached to a menu.
        LambdaUpdateWrapper<SysMenu> queryWrapper = new UpdateWrapper<SysMenu>().lambda();
        queryWrapper
                .eq(SysMenu::getId, id)
                .set(SysMenu::getType, type)
                .set(SysMenu::getFunctionId, fid)
                .set(SysMenu::getFuntype, funType);
        update(queryWrapper);
    }

    /**
     * 更新默认菜单
     */
    @Override
    public void updateDefault(String id, String sid) {
        // After both updates, id is the only default in system sid, as long as id belongs to sid.
        LambdaUpdateWrapper<SysMenu> update = Wrappers.lambdaUpdate();
        update.eq(SysMenu::getId, id).set(SysMenu::getIsdefault, 1);
        update(update);

        // Clears the first update's condition and set so the wrapper can be reused for the second.
        update.clear();
        update.eq(SysMenu::getIsdefault, 1).eq(SysMenu::getSystemId, sid).ne(SysMenu::getId, id).set(SysMenu::getIsdefault, 0);
        update(update);
    }

    /**
     * @description 加载菜单
     * @Param [userId, systemId, flag, group]
     * @return java.util.List<com.garralin.design.biz.entity.SysMenu>
     */
    @Override
    public List<SysMenu> queryUserMenuTree(String userId, String systemId, Integer flag, Integer group) {
        // The flat list already holds every ancestor, so listToTree can link each menu up to root
        // pid "1".
        List<SysMenu> menus = querySysMenus(userId, systemId, flag, group);

        return BaseTreeUtil.listToTree(menus, treeNodeConfig, rootPid);
    }

    /**
     * Builds the flat menu list for a user. It starts with the no-login menus, adds the user's
     * direct and role menus, pulls in missing ancestors, removes duplicates and, when flag is 1,
     * resolves each menu's URL.
     */
    private List<SysMenu> querySysMenus(String userId, String systemId, Integer flag, Integer group) {
        List<SysMenu> menus = new ArrayList<>();
        List<SysMenu> noLoginMenus = this.baseMapper.querySystemMenuNoLogin(systemId, group);
        menus.addAll(noLoginMenus);
        // Without a user id only no-login menus are returned. Otherwise direct and role menus are
        // added unless their id is already present, checked by a linear scan.
        if (StrUtil.isNotBlank(userId)) {
            List<SysMenu> userMenus1 = this.baseMapper.queryUserSystemMenu(userId, systemId, group);
            List<SysMenu> userMenus2 = this.baseMapper.queryUserSystemMenuByRole(userId, systemId, group);
            userMenus1.addAll(userMenus2);
            boolean isExsists = false;
            for (SysMenu userMenu : userMenus1) {
                isExsists = menus.stream().anyMatch(item -> item.getId().equals(userMenu.getId()));
                if (!isExsists) menus.add(userMenu);
            }
        }
        // Ancestors are loaded so no menu is left without a parent. Example: a level-3 menu under
        // P2 under P1 yields [P2] and then [P1], and any of these not yet in menus is fetched by
        // id.
        List<String> allPids = new ArrayList<>();
        queryAllPidsNoContains(menus, allPids);

        List<String> allIds = menus.stream().map(menu -> menu.getId()).collect(Collectors.toList());
        List<String> filterPids = allPids.stream().filter(pid -> !allIds.contains(pid)).collect(Collectors.toList());
        if (filterPids.size() > 0) {
            List<SysMenu> pMenus = listByIds(filterPids);
            menus.addAll(pMenus);
        }

        List<SysApplication> applications = new ArrayList<>();

        // How duplicates collapse here depends on SysMenu's equals and hashCode; list order is
        // lost, and sibling order comes from the sort weight when the tree is built.
        Set<SysMenu> menuSet = new HashSet<>(menus);
        menus = new ArrayList(menuSet);

        for (SysMenu menuSys : menus) {
            // With flag 1 a menu with an attachment gets a URL. funtype 2 means functionId holds
            // an application id; any other value means it holds a function id.
            if (flag == 1 && StringUtils.isNotEmpty(menuSys.getFunctionId())) {
                if (menuSys.getFuntype() != null && menuSys.getFuntype() == 2) {
                    //菜单加载方式，应用，挂接菜单
                    SysApplication app = applicationSysMapper.selectById(menuSys.getFunctionId());
                    if (app != null) {
                        applications.add(app);
                        // The application is cached in the local list so later relative function
                        // URLs of the same app skip another select.
                        menuSys.setUrl(urlDynamicParameterService.replace(app.getUrl()));
                    }
                } else {
                    //菜单加载方式，功能，挂接菜单
                    SysFunction one = functionSysMapper.selectById(menuSys.getFunctionId());
                    menuSys.setFunctionInfo(one);
                    // A missing function leaves functionInfo null and the URL unchanged.
                    if (one == null) continue;
                    // An absolute http or https URL only gets its parameters replaced. A relative
                    // one is prefixed with its application's URL, e.g. app URL "X" and function
                    // URL "/list" give "X/list", then has its parameters replaced.
                    if (HttpUtil.isHttp(one.getUrl()) || HttpUtil.isHttps(one.getUrl())) {//表示http全路径，直接赋值
                        one.setUrl(urlDynamicParameterService.replace(one.getUrl()));
                        menuSys.setUrl(one.getUrl());
                    } else {
                        SysApplication application = applications.stream().filter(f -> f.getId().equals(one.getAppId())).findAny().orElse(null);
                        if (application == null) {//表示地址相对路径，拼接下web地址
                            application = applicationSysMapper.selectById(one.getAppId());
                            if (application != null) applications.add(application);
                        }
                        if (application != null && StringUtils.isNotEmpty(application.getUrl())) {
                            one.setUrl(application.getUrl() + one.getUrl());
                        }
                        one.setUrl(urlDynamicParameterService.replace(one.getUrl()));
                        menuSys.setUrl(one.getUrl());
                    }
                }
            }
        }
        return menus;
    }

    /**
     * Climbs one level per call, collecting parent ids that are not blank and not the root. pids
     * holds every id found so far, so an id seen once is not added again, and the climb stops when
     * a level yields no new parent.
     */
    private void queryAllPidsNoContains(List<SysMenu> menus, List<String> pids) {
        List<String> newPids = new ArrayList<>();
        for (SysMenu menu : menus) {
            boolean exists = StrUtil.isNotBlank(menu.getPid()) && !menu.getPid().equals(rootPid);
            if (exists && !pids.contains(menu.getPid())) {
                newPids.add(menu.getPid());
            }
        }
        pids.addAll(newPids);
        if (newPids.size() > 0) {
            List<SysMenu> pMenus = listByIds(newPids);
            queryAllPidsNoContains(pMenus, pids);
        }
    }

    /**
     * 根据不同的角色加载不同的菜单
     *
     * @param roleIdList
     * @return java.util.List<cn.hutool.core.lang.tree.Tree<java.lang.String>>
     */
    @Override
    public List<Tree<String>> getSysMenuVoTree(List<String> roleIdList) {
        // Returns an empty list when no menu is found for the given roles.
        List<Tree<String>> treeList = new ArrayList<>();
        List<SysMenuVO> sysMenuVOList = baseMapper.getSysMenuVO(roleIdList);
        if (ObjectUtil.isNotEmpty(sysMenuVOList))
            return BaseTreeUtil.ListBuildTree(sysMenuVOList, SysMenuVO.class, treeNodeConfig, rootPid);
        return treeList;
    }

    /**
     * 根据key查询sysMenu数据
     *
     * @param menuKey
     * @param systemId
     * @return
     */
    @Override
    public SysMenu queryMenuByKey(String menuKey, String systemId) {
        // Takes the first menu with this key in the system.
        LambdaQueryWrapper<SysMenu> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysMenu::getSystemId, systemId);
        wrapper.eq(SysMenu::getKey, menuKey);
        wrapper.last("LIMIT 1");
        SysMenu menu = this.getOne(wrapper);
        //给rootId赋值
        if (menu != null) {
            // rootId is the top-level ancestor, derived from level: level 1 is itself, level 2 its
            // parent, and level 3 its grandparent via one extra lookup. Example: C under B under A
            // gives A. Other levels leave rootId unset.
            if (menu.getLevel() == 1) {
                menu.setRootId(menu.getId());
            } else if (menu.getLevel() == 2) {
                menu.setRootId(menu.getPid());
            } else if (menu.getLevel() == 3) {
                SysMenu pMenu = this.getById(menu.getPid());
                menu.setRootId(pMenu.getPid());
            }
        }

        return menu;
    }

    @Override
    public List<String> querySystemServerRouteKeys(String userId, List<String> systemKey) {
        List<SysMenu> menus = new ArrayList<>();
        List<String> serverRouteKeys = new ArrayList<>();
        LambdaQueryWrapper<SysNsSystem> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.in(SysNsSystem::getKey, systemKey);
        List<SysNsSystem> systems = systemMapper.selectList(queryWrapper);
        if (systems == null || systems.size() == 0) {
            return serverRouteKeys;
        }
        for (SysNsSystem system : systems) {
            // Group is fixed at 0 for every system.
            int group = 0;
            String systemId = system.getId();
            List<SysMenu> noLoginMenus = this.baseMapper.querySystemMenuNoLogin(systemId, group);
            menus.addAll(noLoginMenus);
            if (StrUtil.isNotBlank(userId)) {
                List<SysMenu> userMenus1 = this.baseMapper.queryUserSystemMenu(userId, systemId, group);
                List<SysMenu> userMenus2 = this.baseMapper.queryUserSystemMenuByRole(userId, systemId, group);
                userMenus1.addAll(userMenus2);
                // menus accumulates across systems, so the duplicate check by id spans all of
                // them.
                boolean isExsists = false;
                for (SysMenu userMenu : userMenus1) {
                    isExsists = menus.stream().anyMatch(item -> item.getId().equals(userMenu.getId()));
                    if (!isExsists) menus.add(userMenu);
                }
            }
        }

        List<String> functionIds = new ArrayList<>();
        for (SysMenu menu : menus) {
            if (StrUtil.isNotBlank(menu.getFunctionId())) {
                functionIds.add(menu.getFunctionId());
            }
        }
        if (functionIds.size() == 0) {
            return serverRouteKeys;
        }
        LambdaQueryWrapper<SysFunctionServerRoutes> queryWrapper2 = Wrappers.lambdaQuery();
        queryWrapper2.in(SysFunctionServerRoutes::getFunctionid, functionIds);
        List<SysFunctionServerRoutes> serverRoutes = sysFunctionServerRoutesMapper.selectList(queryWrapper2);
        serverRouteKeys = serverRoutes.stream().map(i -> i.getRoutekey()).collect(Collectors.toList());
        return serverRouteKeys;
    }

    @Override
    public List<String> querySystemServerRouteKeys(String userId, String systemKey) {
        // Wraps the single key into a list and delegates.
        return querySystemServerRouteKeys(userId, CollectionUtil.newArrayList(systemKey));
    }

    /**
     * Groups menus by pid and attaches each menu's children sorted by menuSort. Menus at the
     * lowest level found become the roots. Example: a set with only levels 2 and 3 returns the
     * level-2 menus with their level-3 children.
     */
    private List<SysMenu> bulidTree(Set<SysMenu> menus) {
        int minLevel = 99;
        Map<String, List<SysMenu>> mapParam = new HashMap<>();
        for (SysMenu menu : menus) {
            String key = menu.getPid();
            if (!StringUtils.isEmpty(key) && !key.equals(rootPid)) {
                if (mapParam.containsKey(key)) {
                    mapParam.get(key).add(menu);
                } else {
                    List<SysMenu> childList = new ArrayList<>();
                    childList.add(menu);
                    mapParam.put(key, childList);
                }
            }
            if (menu.getLevel() < minLevel) {
                minLevel = menu.getLevel();
            }
        }

        List<SysMenu> results = new ArrayList<>();
        for (SysMenu menu : menus) {
            String key = menu.getId();
            if (StringUtils.isNotBlank(key)) {
                if (mapParam.containsKey(key)) {
                    List<SysMenu> child = menuSort(mapParam.get(key));
                    menu.setChildren(child);
                }
            }
            if (menu.getLevel() == minLevel) {
                results.add(menu);
            }
        }
        return menuSort(results);
    }

    /**
     * Moves every sibling whose sort equals sort to value, so siblings sharing a sort value move
     * together.
     */
    private void updateSort(String pid, String systemId, Integer sort, Integer value) {
        LambdaUpdateWrapper<SysMenu> update = Wrappers.lambdaUpdate();
        update
                .eq(SysMenu::getPid, pid)
                .eq(SysMenu::getSystemId, systemId)
                .eq(SysMenu::getSort, sort)
                .set(SysMenu::getSort, value);
        update(update);
    }

    /**
     * Recursive: each node costs one child query ordered by f_sort, so queries grow with the node
     * count. With flag 1, attached function details are loaded onto each menu.
     */
    private List<SysMenu> getTree(List<SysMenu> list, Integer flag) {
        for (SysMenu menuSys : list) {
            if (flag == 1 && StringUtils.isNotEmpty(menuSys.getFunctionId())) {
                SysFunction one = functionSysMapper.selectById(menuSys.getFunctionId());
                menuSys.setFunctionInfo(one);
            }
            List<SysMenu> children = list(new QueryWrapper<SysMenu>().eq("f_pid", menuSys.getId()).orderByAsc("f_sort"));
            if (children.size() > 0) menuSys.setChildren(getTree(children, flag));
        }
        return list;
    }


    /**
     * Sorts in place by level and then by sort, both ascending; the same list is returned.
     */
    private List<SysMenu> menuSort(List<SysMenu> menuList) {
        Collections.sort(menuList, new Comparator<SysMenu>() {
            @Override
            public int compare(SysMenu menu1, SysMenu menu2) {
                int flag = menu1.getLevel() - menu2.getLevel();
                if (flag == 0) flag = menu1.getSort() - menu2.getSort();
                return flag;
            }
        });
        return menuList;
    }
}
