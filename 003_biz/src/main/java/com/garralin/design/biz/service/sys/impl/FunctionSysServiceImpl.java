/*
 * Keeps a per-application tree of function (menu) records through MyBatis-Plus, in which each
 * record points to its parent by pid and top-level records use the parent id "1". Saving checks
 * that the name is unique among siblings and gives new records the next sort number. Deleting
 * removes a whole subtree and then closes the gap in the sibling sort numbers, and moving swaps
 * sort values with the nearest neighbour. Trees are built by running one query per node, starting
 * at the root pid. User menus merge functions that need no login with functions reached through
 * role permissions and role menus, add every ancestor, and convert the result into a leveled
 * AppMenuDTO tree.
 */
package com.garralin.design.biz.service.sys.impl;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.lang.tree.TreeNodeConfig;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.design.base.support.BaseTreeUtil;
import com.garralin.design.base.support.StringUtils;
import com.garralin.design.base.support.query.MyBatisQueryMapperUtils;
import com.garralin.design.biz.dto.AppMenuDTO;
import com.garralin.design.biz.dto.FunctionDTO;
import com.garralin.design.biz.entity.SysApplication;
import com.garralin.design.biz.entity.SysFunction;
import com.garralin.design.biz.entity.SysGroup;
import com.garralin.design.biz.entity.SysPermissionFunction;
import com.garralin.design.biz.entity.SysRoleMenu;
import com.garralin.design.biz.entity.SysRolePermission;
import com.garralin.design.biz.entity.SysUserRole;
import com.garralin.design.biz.mapper.FunctionSysMapper;
import com.garralin.design.biz.service.sys.IApplicationSysService;
import com.garralin.design.biz.service.sys.IFunctionSysService;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FunctionSysServiceImpl extends MPJBaseServiceImpl<FunctionSysMapper, SysFunction> implements IFunctionSysService {
    @Autowired
    private FunctionSysMapper functionSysMapper;
    @Autowired
    private IApplicationSysService applicationSysService;
    /**
     * Parent id shared by all top-level functions; tree queries start from it and ancestor walks
     * stop at it.
     */
    final String rootPid = "1";

    /**
     * Maps the Hutool tree keys to the id, pid and sort properties; passed to listToTree in
     * convertToAppMenuTree.
     */
    private final TreeNodeConfig treeNodeConfig = new TreeNodeConfig()
            .setParentIdKey("pid")
            .setWeightKey("sort")
            .setIdKey("id");

    @Override
    public void saveOrUp(SysFunction sysFunction) throws Exception {
        if(StringUtils.isEmpty(sysFunction.getName())){
            throw new Exception("功能名称为空！");
        }

        LambdaQueryWrapper<SysFunction> wrapper = Wrappers.lambdaQuery();
        // On update, the record itself is excluded so that keeping its own name does not count as
        // a duplicate.
        if(StringUtils.isNotEmpty(sysFunction.getId())){
            wrapper.ne(SysFunction::getId,sysFunction.getId());
        }
        wrapper.eq(SysFunction::getPid, sysFunction.getPid())
                .eq(SysFunction::getAppId, sysFunction.getAppId())
                .eq(SysFunction::getName, sysFunction.getName());

        //存在相同功能名称
        SysFunction one = this.getOne(wrapper);
        if(one != null){
            throw new Exception("功能名称【"+one.getName()+"】已存在！");
        }

        // Only new records (no id) get a computed sort and the noLogin and linkOneMap defaults;
        // updates keep the stored values.
        if(StringUtils.isEmpty(sysFunction.getId())) {
            //自动赋值排序
            LambdaQueryWrapper<SysFunction> wrappers = Wrappers.lambdaQuery();
            wrappers.eq(SysFunction::getPid, sysFunction.getPid())
                    .eq(SysFunction::getAppId, sysFunction.getAppId())
                    .orderByAsc(true, SysFunction::getSort);
            List<SysFunction> list = this.list(wrappers);
            int curSort = 1;
            if (list != null && list.size() > 0) {
                // Takes the largest sibling sort plus one, e.g. siblings with sort 1, 2 and 5 give
                // 6; with no siblings the value stays 1.
                SysFunction maxData = list.stream().reduce((prev, curr) -> (prev.getSort() > curr.getSort() ? prev : curr)).get();
                curSort = maxData.getSort() + 1;
            }
            sysFunction.setSort(curSort);
            sysFunction.setNoLogin(0);
            sysFunction.setLinkOneMap(0);
        }

        this.saveOrUpdate(sysFunction);
    }

    @Override
    public void deleteFunctionSys(String id, Integer sort, String pid, String appId) throws Exception {
        if(StringUtils.isEmpty(id)){
            throw new Exception("传递的id为空！");
        }
        LambdaQueryWrapper<SysFunction> wrapper = Wrappers.lambdaQuery();
        // First level of the delete set: the record itself plus its direct children.
        wrapper.eq(SysFunction::getId, id)
                .or().eq(SysFunction::getPid, id);
        List<SysFunction> sysFunctions = functionSysMapper.selectList(wrapper);
        List<String> funIds = sysFunctions.stream().map(i -> {
            return i.getId();
        }).collect(Collectors.toList());
        //逐级加入下级功能
        List<String> subIds = funIds.stream().filter(i -> !i.equals(id)).collect(Collectors.toList());
        while (subIds.size() > 0) {
            subIds = functionSysMapper.selectList(Wrappers.<SysFunction>lambdaQuery().in(SysFunction::getPid, subIds))
                    .stream().map(i -> i.getId()).collect(Collectors.toList());
            funIds.addAll(subIds);
        }
        if(funIds.size()>0){
            // A positive relation count for any collected id aborts before anything is deleted.
            int iCount = functionSysMapper.queryRelateMenesCount(funIds);
            if(iCount>0){
                throw new Exception("该功能已经被挂接，不能删除");
            }
        }
        // Adds "OR id IN all collected ids" to the first condition so that one delete removes the
        // whole subtree.
        wrapper.or().in(funIds.size()>0, SysFunction::getId, funIds);
        functionSysMapper.delete(wrapper);
        //维护兄弟菜单排序问题
        upSortDelete(sort,pid,appId);
    }


    /**
     * @param params      筛选过滤条件
     * @param page      当前页数
     * @param size      每页上的条数
     * @param uid
     * @param userId
     * @return
     * @throws Exception
     */
    @Override
    public IPage<SysFunction> queryFunctionSys(String params, Integer page, Integer size, String uid, String userId) throws Exception {
        // With no filter and no page, a default Page (current 1, size 10 in MyBatis-Plus) is
        // returned, ordered by sort.
        if (StringUtils.isEmpty(params)&&page==null){
            Page<SysFunction> pages = new Page();
            //排序
            LambdaQueryWrapper<SysFunction> wrapper = Wrappers.lambdaQuery();
            wrapper.orderByAsc(SysFunction::getSort);
            return this.page(pages,wrapper);
        }
        MyBatisQueryMapperUtils<SysFunction> qmu = new MyBatisQueryMapperUtils<>();
        // The params string is parsed into a QueryWrapper; a null page still falls back to the
        // default Page.
        QueryWrapper queryWrapper = qmu.queryMapper(params, SysFunction.class);
        Page<SysFunction> pages = page == null ? new Page() : new Page(page, size);
        return this.page(pages,queryWrapper);
    }

    /**
     * 查询树形结构
     *
     * @param params
     * @param size
     * @param page
     * @throws Exception
     */
    @Override
    public IPage<SysFunction> queryTree(String params, Integer page, Integer size) throws Exception {
        // params must not be null. A filter containing "_LIKE_" is a search: matching rows are
        // paged flat. Otherwise only roots are paged and each is expanded into its subtree.
        MyBatisQueryMapperUtils<SysFunction> qmu = new MyBatisQueryMapperUtils<>();
        QueryWrapper queryWrapper = null;
        Page<SysFunction> pages = page == null ? new Page<>() : new Page(page,size);
        if(params.indexOf("_LIKE_")>-1){//搜索
            queryWrapper = qmu.queryMapper(params, SysFunction.class);
            queryWrapper.orderByAsc("f_sort");
            Page infos =  (Page) this.page(pages,queryWrapper);
            List<SysFunction> records = infos.getRecords();//返回的数据
            // The records are replaced on the same Page object, so the total still counts the
            // paged rows, not the tree nodes.
            pages.setRecords(getSearchTree(records, params));

        }else {//树形
            // Adds the root filter to the caller's conditions with the ";" separator, e.g.
            // "x_EQ_y" becomes "pid_EQ_1;x_EQ_y".
            String filterParam = "pid_EQ_1;" + params;
            queryWrapper = qmu.queryMapper(filterParam, SysFunction.class);
            queryWrapper.orderByAsc("f_sort");
            Page infos =  (Page) this.page(pages,queryWrapper);
            List<SysFunction> records = infos.getRecords();//返回的数据
            pages.setRecords(getTree(records, params));
        }
        return pages;
    }


    /**
     * Moves a function one step up (flag 1) or down (flag 2) among the records sharing its pid and
     * appId.
     */
    @Override
    public void upSort(String appId, String id, String pid, Integer sort, Integer flag) throws Exception {
        String errMsg = "排序失败!";
        LambdaQueryWrapper<SysFunction> wrapper = Wrappers.lambdaQuery();
        SysFunction funSys = this.getById(id);
        if(funSys==null){
            return ;
        }
        // The stored sort replaces the sort argument, so the caller's value has no effect.
        sort = funSys.getSort();
        // 修改位置
        switch (flag) {
            // Flag 1 looks for the nearest sibling with a smaller sort; descending order puts it
            // first.
            case 1:
                wrapper.eq(SysFunction::getPid, pid)
                        .eq(SysFunction::getAppId, appId)
                        .lt(SysFunction::getSort, sort)
                        .orderByDesc(SysFunction::getSort);
                errMsg = "该功能已经置顶了!";
                break;
            // Flag 2 looks for the nearest sibling with a larger sort; ascending order puts it
            // first.
            case 2:
                wrapper.eq(SysFunction::getPid, pid)
                        .eq(SysFunction::getAppId, appId)
                        .gt(SysFunction::getSort, sort)
                        .orderByAsc(SysFunction::getSort);
                errMsg = "该条记录已经置底了！";
                break;
            default:
                break;
        }
        SysFunction preInfo = this.list(wrapper).stream().findFirst().orElse(null);
        // The two sort values are swapped, e.g. self 3 and neighbour 2 become self 2 and neighbour
        // 3.
        if (preInfo != null && !preInfo.getSort().equals(sort)) {//如果调整顺序没有变，不更新
            this.update(Wrappers.lambdaUpdate(SysFunction.class).eq(SysFunction::getId, id).set(SysFunction::getSort, preInfo.getSort()));
            this.update(Wrappers.lambdaUpdate(SysFunction.class).eq(SysFunction::getId, preInfo.getId()).set(SysFunction::getSort, sort));
        } else {
            //同级存在相同排序时重新整理排序
            wrapper.clear();
            wrapper.eq(SysFunction::getAppId, appId)
                    .eq(SysFunction::getPid, pid)
                    .eq(SysFunction::getSort, sort)
                    .ne(SysFunction::getId, id);
            int iCount = this.count(wrapper);
            if(iCount>0){
                wrapper.clear();
                wrapper.eq(SysFunction::getAppId, appId)
                        .eq(SysFunction::getPid, pid)
                        .ne(SysFunction::getId, id);
                // Flag 1 collects the siblings with sort at or above the current one, flag 2 those
                // at or below; any other flag throws errMsg.
                if(flag.intValue()==1){
                    wrapper.ge(SysFunction::getSort,sort);
                }else if(flag.intValue()==2){
                    wrapper.le(SysFunction::getSort,sort);
                }else{
                    throw new Exception(errMsg);
                }
                wrapper.orderByAsc(SysFunction::getSort);

                List<SysFunction> functions = this.list(wrapper);

                LambdaUpdateWrapper<SysFunction> updateWrapper = Wrappers.lambdaUpdate();
                int iSort = sort;
                //需要先调整当前的顺序
                if(flag.intValue()==2){
                    iSort = 0;
                    sort = functions.size()+1;
                    funSys.setSort(sort);

                    updateWrapper.set(SysFunction::getSort, sort).eq(SysFunction::getId, funSys.getId());
                    this.update(updateWrapper);
                }
                // For flag 1 the function keeps its sort and the siblings are numbered from
                // sort+1, e.g. all at 1 gives siblings 2 and 3.
                for (SysFunction function : functions) {
                    iSort++;
                    // The reused update wrapper is cleared so that each row gets only its own set
                    // and id condition.
                    updateWrapper.clear();
                    updateWrapper.set(SysFunction::getSort,iSort).eq(SysFunction::getId,function.getId());
                    this.update(updateWrapper);
                }

            }
        }

    }

    @Override
    public List<SysApplication> queryFunctionTree(){
        List<SysApplication> list = applicationSysService.list();
        for(SysApplication application:list){
            List<FunctionDTO>  functionDTOS = functionSysMapper.queryFunctionTree(rootPid,application.getId());
            application.setChildren(getFunctionTree(functionDTOS));
        }
        return list;
    }

    @Override
    public List<SysGroup> queryFunctionTreeByGroup() throws Exception {
        List<SysGroup> groups = applicationSysService.queryAppGroups();
        for(SysGroup group:groups) {
            List<SysApplication> list = group.getApplications();
            for (SysApplication application : list) {
                List<FunctionDTO> functionDTOS = functionSysMapper.queryFunctionTree(rootPid, application.getId());
                application.setChildren(getFunctionTree(functionDTOS));
            }
        }
        return groups;
    }

    @Override
    public void updateInfo(SysFunction sysFunction) {
        this.updateById(sysFunction);
    }

    @Override
    public FunctionDTO queryInfo(String id) {
        // Delegates to the mapper's queryInfo, which returns a FunctionDTO rather than the entity.
        return functionSysMapper.queryInfo(id);
    }


    @Override
    public List<AppMenuDTO> queryAppMenus(String userId, String appId){
        //根据应用id查询
        LambdaQueryWrapper<SysApplication> appQuery = Wrappers.lambdaQuery();
        // Matches on the appId column, not the primary key; "limit 1" keeps getOne to a single
        // row.
        appQuery.eq(SysApplication::getAppId,appId);
        appQuery.last(" limit 1");
        SysApplication app = applicationSysService.getOne(appQuery);
        if(app==null){
            // An unknown appId gives an empty menu list rather than an error.
            return new ArrayList<>();
        }
        List<SysFunction> allFunctions = queryUserSysFunctions(userId,app);
        return convertToAppMenuTree(allFunctions);
    }

    @Override
    public List<SysFunction> queryUserSysFunctions(String userId, SysApplication app){

        MPJLambdaWrapper<SysFunction> queryWrapper = new MPJLambdaWrapper();
        queryWrapper.eq(SysFunction::getAppId,app.getId());
        //无需登陆的菜单
        queryWrapper.eq(SysFunction::getNoLogin,1);
        queryWrapper.orderByAsc(SysFunction::getSort);
        List<SysFunction> noLoginFunctions =this.list(queryWrapper);

        Set<SysFunction> allFunctionSets =new HashSet<>();
        allFunctionSets.addAll(noLoginFunctions);

        List<SysFunction> validFunctions  =null;

        //如果设置了权限，则权限校验
        if(StrUtil.isNotBlank(userId)){
            // The clear resets the earlier no-login condition before the permission joins are
            // added.
            queryWrapper.clear();
            queryWrapper.eq(SysFunction::getAppId,app.getId());
            queryWrapper.leftJoin(SysPermissionFunction.class, SysPermissionFunction::getFuncid, SysFunction::getId);
            queryWrapper.leftJoin(SysRolePermission.class, SysRolePermission::getPermissionid, SysPermissionFunction::getPermissionid);
            queryWrapper.leftJoin(SysUserRole.class, SysUserRole::getRoleid, SysRolePermission::getRoleid);
            // Filtering on the joined user id keeps only rows reached through one of this user's
            // roles.
            queryWrapper.eq(SysUserRole::getUserid, userId);
            queryWrapper.orderByAsc(SysFunction::getSort);
            validFunctions = this.list(queryWrapper);
            if(validFunctions!=null){
                allFunctionSets.addAll(validFunctions);
            }
        }

        if(StrUtil.isNotBlank(userId)) {//分配了角色功能菜单
            queryWrapper.clear();
            queryWrapper.eq(SysFunction::getAppId, app.getId());
            queryWrapper.leftJoin(SysRoleMenu.class, SysRoleMenu::getMenuid, SysFunction::getId);
            queryWrapper.leftJoin(SysUserRole.class, SysUserRole::getRoleid, SysRoleMenu::getRoleid);
            queryWrapper.eq(SysUserRole::getUserid, userId);
            queryWrapper.orderByAsc(SysFunction::getSort);
            validFunctions = this.list(queryWrapper);
            if (validFunctions != null) {
                allFunctionSets.addAll(validFunctions);
            }
        }

        //循环所有菜单，根据pid查询出父节点
        List<String> allPids =new ArrayList<>();
        // Collects the ids of ancestors up to the root, so that parentless branches can be
        // attached when the tree is built.
        queryAllPidsNoContains(allFunctionSets,allPids);

        if(allPids.size()>0){
            List<SysFunction> pFunctions = this.listByIds(allPids);
            allFunctionSets.addAll(pFunctions);
        }
        // The list order follows the HashSet, not the sort value.
        return CollectionUtil.newArrayList(allFunctionSets);
    }


    /**
     * Walks up one level per call: it gathers each non-blank pid that is not the root and not
     * already in pids, loads those parents, and recurses on them. The pids list is both the result
     * and the set already visited, so the walk stops once a level adds nothing; e.g. C→B→A→"1"
     * adds B, then A, then stops.
     */
    private void queryAllPidsNoContains(Set<SysFunction> functions,List<String> pids){
        List<String> newPids = new ArrayList<>();
        for(SysFunction function:functions){
            boolean exists = StrUtil.isNotBlank(function.getPid()) && !function.getPid().equals(rootPid);
            if(exists && !pids.contains(function.getPid())){
                newPids.add(function.getPid());
            }
        }
        pids.addAll(newPids);
        if(newPids.size()>0) {
            List<SysFunction> pFunctions = this.listByIds(newPids);
            Set<SysFunction> pFunctionSets = new HashSet<>();
            pFunctionSets.addAll(pFunctions);
            queryAllPidsNoContains(pFunctionSets,pids);
        }
    }

    private List<AppMenuDTO> convertToAppMenuTree(List<SysFunction> functions){
        List<AppMenuDTO> appMenuDTOS =new ArrayList<>();
        for(SysFunction function:functions){
            AppMenuDTO appMenuDTO =new AppMenuDTO();
            appMenuDTO.setName(function.getName());
            appMenuDTO.setId(function.getId());
            appMenuDTO.setKey(function.getKey());
            // The key ends up as a random UUID on each call; the function key is carried as
            // routename.
            appMenuDTO.setKey(UUID.randomUUID().toString());
            appMenuDTO.setRoutename(function.getKey());

            appMenuDTO.setPid(function.getPid());
            appMenuDTO.setNoLogin(function.getNoLogin());
            // urlType 2 gives link 0; every other value, including null, gives 1.
            int linkType = Integer.valueOf(2).equals(function.getUrlType()) ? 0 : 1;
            appMenuDTO.setLink(linkType);
            appMenuDTO.setNewPage(function.getOpen());
            appMenuDTO.setParams(function.getParams());
            appMenuDTO.setSort(function.getSort());
            appMenuDTO.setPath(function.getUrl());
            appMenuDTOS.add(appMenuDTO);
        }

        // The flat list is nested under the root pid, and levels start at 1 for top-level menus.
        List<AppMenuDTO> menuTrees = BaseTreeUtil.listToTree(appMenuDTOS, treeNodeConfig,rootPid);
        buildTreeLevel(menuTrees,1);
        return menuTrees;
    }

    /**
     * Depth-first: each node gets its depth, and isLeaf is 0 when it has children and 1 otherwise.
     */
    private void buildTreeLevel(List<AppMenuDTO> menuTrees,int level){
        for(AppMenuDTO menu:menuTrees) {
            menu.setLevel(level);
            if (menu.getChildren()!=null && menu.getChildren().size() > 0) {
                menu.setIsLeaf(0);
                buildTreeLevel(menu.getChildren(),level+1);
            }else{
                menu.setIsLeaf(1);
            }
        }
    }


    /**
     * Runs one mapper query per node; only childless nodes get isLeaf 1, and the others are left
     * with whatever the mapper returned.
     */
    private List<FunctionDTO> getFunctionTree(List<FunctionDTO> list){
        for(FunctionDTO function:list){
            List<FunctionDTO>  functionDTOS = functionSysMapper.queryFunctionTree(function.getId(),function.getAppId());
            if(functionDTOS.size()>0){
                function.setChildren(getFunctionTree(functionDTOS));
            }else{
                function.setIsLeaf(1);
            }
        }
        return list;
    }

    /**
     * 递归构建树型结构
     *
     * @param records
     * @param filterParam
     * @return
     * @throws Exception
     */
    private List<SysFunction> getTree(List<SysFunction> records, String filterParam) throws Exception {
        // Children are found by appending ";pid_EQ_<id>" to the caller's filter, so each
        // descendant must also match it. The children are unpaged, ordered by f_sort, and the
        // recursion goes one query per node down to the leaves.
        MyBatisQueryMapperUtils<SysFunction> qmu = new MyBatisQueryMapperUtils<>();
        for (SysFunction record:
                records) {
            String myFilterParam = filterParam+";pid_EQ_"+record.getId();
            QueryWrapper wrapper = qmu.queryMapper(myFilterParam, SysFunction.class);
            wrapper.orderByAsc("f_sort");
            List<SysFunction> list = this.list(wrapper);
            if(list.size()>0){
                record.setChildren(getTree(list,filterParam));
            }
        }
        return records;
    }

    /**
     * 构建查询parent树型结构
     *
     * @param records
     * @param filterParam
     * @return
     * @throws Exception
     */
    private List<SysFunction> getSearchTree(List<SysFunction> records, String filterParam) throws Exception {
        // Matches whose pid is the root get full subtrees; the other matches follow flat after
        // them, e.g. matches [R (root), X (child)] give [R with its subtree, X].
        MyBatisQueryMapperUtils<SysFunction> qmu = new MyBatisQueryMapperUtils<>();
        Map<Boolean, List<SysFunction>> recordMap = records.stream()
                .collect(Collectors.partitioningBy(v -> rootPid.equals(v.getPid())));
        List<SysFunction> parents = getTree(recordMap.get(true), filterParam);
        List<SysFunction> childs = recordMap.get(false);
        return Stream.of(parents, childs).flatMap(x -> x.stream()).collect(Collectors.toList());
    }

    /**
     * Makes room for a sort value: when another sibling already holds it, every sibling from the
     * mapper's max sort down to that value moves up by one.
     */
    private void upSort(String appId,Integer sort,String id,String pid){
        LambdaQueryWrapper<SysFunction> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysFunction::getSort, sort)
                .eq(SysFunction::getAppId, appId)
                .eq(SysFunction::getPid, pid);

        SysFunction one = this.getOne(wrapper);
        if(one != null && !one.getId().equals(id)) {
            Integer maxSort = functionSysMapper.findMaxSort(pid);
            // Runs downward so that each shift lands on a free value, e.g. sorts 2 and 3 with
            // target 2: 3→4, then 2→3.
            for (int i = maxSort;i>=sort;i--){
                UpdateWrapper<SysFunction> updateWrapper = Wrappers.update();
                updateWrapper.eq("f_sort", i)
                        .eq("f_pid", pid)
                        .set("f_sort",i+1);
                this.update(updateWrapper);
            }
        }
    }

    /**
     * Closes the gap left by a deleted sort value among the siblings sharing pid and appId.
     */
    private void upSortDelete(Integer sort,String pid,String appId){
        QueryWrapper<SysFunction> wrapper = new QueryWrapper<>();
        wrapper.eq("f_pid", pid).eq("f_appid",appId).orderByDesc("f_sort");
        List<SysFunction> list = this.list(wrapper);
        // The descending order makes the first row the largest sort; nothing shifts when the
        // deleted value was the largest.
        if(list.size()>0 && sort < list.get(0).getSort()){
            // Runs upward so that each shift lands on a free value, e.g. deleting 2 from 1,2,3,4
            // moves 3→2, then 4→3.
            for (int i = sort+1;i<=list.get(0).getSort();i++){
                UpdateWrapper<SysFunction> updateWrapper = Wrappers.update();
                updateWrapper.eq("f_sort", i)
                        .eq("f_pid", pid).eq("f_appid", appId)
                        .set("f_sort",i-1);
                this.update(updateWrapper);
            }
        }
    }

}
