/*
 * Manages function records (SysFunction) that form a per-application tree, in which each record's
 * sort number orders it among siblings sharing the same pid and appId, and pid "1" marks the top
 * level. saveOrUp rejects a name already used by a sibling and places new records after the
 * highest sibling sort. deleteFunctionSys removes a node with all its descendants unless
 * queryRelateMenesCount reports a link, then closes the gap in sibling sorts. The tree queries
 * attach children by running one query per node recursively. upSort swaps a node with its nearest
 * sibling, or renumbers the siblings when their sort numbers collide.
 */
package com.garralin.design.biz.service.impl;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.base.support.StringUtils;
import com.garralin.design.base.support.query.MyBatisQueryMapperUtils;
import com.garralin.design.biz.dto.FunctionDTO;
import com.garralin.design.biz.entity.SysApplication;
import com.garralin.design.biz.entity.SysFunction;
import com.garralin.design.biz.entity.SysGroup;
import com.garralin.design.biz.mapper.FunctionSysMapper;
import com.garralin.design.biz.service.IApplicationSysService;
import com.garralin.design.biz.service.IFunctionSysService;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 类简述：功能管理 服务实现类 <br>
 */
@Service
public class FunctionSysServiceImpl extends ServiceImpl<FunctionSysMapper, SysFunction> implements IFunctionSysService {

    /**
     * Used for the custom queries (link count, tree levels, max sort, detail), next to the generic
     * methods inherited from ServiceImpl.
     */
    @Autowired
    private FunctionSysMapper functionSysMapper;
    /**
     * Supplies the applications and groups that the function trees are attached to.
     */
    @Autowired
    private IApplicationSysService applicationSysService;


    @Override
    public void saveOrUp(SysFunction sysFunction) throws Exception {
        // A name is required before the uniqueness check, because the check matches on name.
        if (StringUtils.isEmpty(sysFunction.getName())) throw new Exception("功能名称为空！");
        //校验是否有重名

        LambdaQueryWrapper<SysFunction> wrapper = Wrappers.lambdaQuery();
        // When editing, the record itself is excluded so that saving an unchanged name does not
        // clash with its own row.
        if (StringUtils.isNotEmpty(sysFunction.getId())) {
            wrapper.ne(SysFunction::getId, sysFunction.getId());
        }
        // Uniqueness is scoped to siblings: the same name under another parent or another
        // application is allowed.
        wrapper.eq(SysFunction::getPid, sysFunction.getPid())
                .eq(SysFunction::getAppId, sysFunction.getAppId()).eq(SysFunction::getName, sysFunction.getName());
        // MyBatis-Plus getOne with default arguments fails if more than one row matches, so
        // existing duplicates surface here as an error.
        SysFunction one = this.getOne(wrapper);
        if (one != null) throw new Exception("功能名称【" + one.getName() + "】已存在！");

        //处理序号
        if (StringUtils.isEmpty(sysFunction.getId())) {
            LambdaQueryWrapper<SysFunction> wrappers = Wrappers.lambdaQuery();
            wrappers.eq(SysFunction::getPid, sysFunction.getPid()).eq(SysFunction::getAppId, sysFunction.getAppId())
                    .orderByAsc(true, SysFunction::getSort);
            List<SysFunction> list = this.list(wrappers);

            // The first child under a parent gets sort 1.
            int curSort = 1;
            if (list != null && list.size() > 0) {
                // The reduce keeps the record with the largest sort. For example, sibling sorts 1,
                // 2 and 5 give 5, so the new record gets 6.
                curSort = list.stream().reduce((prev, curr) -> prev.getSort() > curr.getSort() ? prev : curr).get().getSort();
                curSort += 1;
            }
            sysFunction.setSort(curSort);
            // Only new records get these flags defaulted to 0. Updates keep the caller's flags and
            // sort.
            sysFunction.setNoLogin(0);
            sysFunction.setLinkOneMap(0);

        }
        // Inserts or updates, depending on whether the id identifies an existing row.
        this.saveOrUpdate(sysFunction);
    }

    @Override
    public void deleteFunctionSys(String id, Integer sort, String pid, String appId) throws Exception {
        if (StringUtils.isEmpty(id)) throw new Exception("传递的id为空！");

        LambdaQueryWrapper<SysFunction> wrapper = Wrappers.lambdaQuery();
        // Matches the node and its direct children. The same wrapper is extended below and then
        // reused for the delete.
        wrapper.eq(SysFunction::getId, id).or().eq(SysFunction::getPid, id);

        //判断是否存在挂接关系
        List<SysFunction> sysFunctions = functionSysMapper.selectList(wrapper);
        // funIds starts with the node and its direct children, and the loop below adds the deeper
        // levels.
        List<String> funIds = sysFunctions.stream().map(i -> i.getId()).collect(Collectors.toList());
        //逐级加入下级功能
        List<String> subIds = funIds.stream().filter(i -> !i.equals(id)).collect(Collectors.toList());
        // The descendants are loaded breadth-first, one level per query, until a level is empty.
        // For example, for A→B→C, subIds goes [B], then [C], then [], giving funIds [A, B, C].
        while (subIds.size() > 0) {
            subIds = functionSysMapper.selectList(Wrappers.<SysFunction>lambdaQuery().in(SysFunction::getPid, subIds))
                    .stream().map(i -> i.getId()).collect(Collectors.toList());
            funIds.addAll(subIds);
        }
        if (funIds.size() > 0) {
            // A link on any node in the subtree blocks the whole delete, before anything is
            // removed.
            int iCount = functionSysMapper.queryRelateMenesCount(funIds);
            if (iCount > 0) {
                throw new Exception("该功能已经被挂接，不能删除");
            }
        }
        // The extra OR adds every collected id, so descendants below the first level are deleted
        // too. The condition flag skips the IN when the list is empty.
        wrapper.or().in(funIds.size() > 0, SysFunction::getId, funIds);
        // The caller supplies sort, pid and appId for the renumbering; they are not read from the
        // deleted row.
        functionSysMapper.delete(wrapper);

        //调整同级序号
        upSortDelete(sort, pid, appId);

    }

    @Override
    public IPage<SysFunction> queryFunctionSys(String params, Integer page, Integer size,
                                               String uid, String userId) throws Exception {

        // With no filter and no page number, a default Page (first page, MyBatis-Plus default
        // size) is returned, ordered by sort.
        if (StringUtils.isEmpty(params) && page == null) {
            Page<SysFunction> pages = new Page<>();
            LambdaQueryWrapper<SysFunction> wrapper = Wrappers.lambdaQuery();
            wrapper.orderByAsc(SysFunction::getSort);
            return this.page(pages, wrapper);
        }

        MyBatisQueryMapperUtils<SysFunction> qmu = new MyBatisQueryMapperUtils<SysFunction>();
        // The params string, in the form "field_OP_value" joined by ";", is turned into query
        // conditions.
        QueryWrapper queryWrapper = qmu.queryMapper(params, SysFunction.class);

        Page<SysFunction> pages = page == null ? new Page<>() : new Page<>(page, size);
        return this.page(pages, queryWrapper);
    }

    @Override
    public IPage<SysFunction> queryTree(String params, Integer page, Integer size) throws Exception {

        MyBatisQueryMapperUtils<SysFunction> qmu = new MyBatisQueryMapperUtils<SysFunction>();

        QueryWrapper queryWrapper = null;
        Page<SysFunction> pages = page == null ? new Page<>() : new Page<>(page, size);

        // A "_LIKE_" condition switches to search mode, which pages matches from any depth. The
        // other branch pages only top-level nodes.
        if (params.indexOf("_LIKE_") > -1) {
            queryWrapper = qmu.queryMapper(params, SysFunction.class);
            queryWrapper.orderByAsc("f_sort");
            // page() fills and returns the same pages object, so the total stays the matched-row
            // count while its records are replaced below.
            Page infos = (Page<SysFunction>) this.page(pages, queryWrapper);

            List<SysFunction> records = infos.getRecords();
            pages.setRecords(this.getSearchTree(records, params));

        } else {
            // The prefix limits paging to top-level nodes. getTree then applies the caller's
            // filter to every lower level.
            String filterParam = "pid_EQ_1;" + params;
            queryWrapper = qmu.queryMapper(filterParam, SysFunction.class);
            queryWrapper.orderByAsc("f_sort");
            Page infos = (Page<SysFunction>) this.page(pages, queryWrapper);

            List<SysFunction> records = infos.getRecords();
            pages.setRecords(this.getTree(records, params));
        }
        return pages;
    }

    @Override
    public void upSort(String appId, String id, String pid, Integer sort, Integer flag) throws Exception {
        String errMsg = "排序失败!";

        LambdaQueryWrapper<SysFunction> wrapper = Wrappers.lambdaQuery();

        // The stored sort replaces the sort argument, so a stale client value cannot affect the
        // swap.
        SysFunction funSys = this.getById(id);
        if (funSys == null) return;
        sort = funSys.getSort();

        // flag 1 moves the node up (smaller sort) and flag 2 moves it down. The ordering makes the
        // first row the nearest sibling in that direction.
        switch (flag) {
            case 1://向上(序号变小)
                wrapper
                        .eq(SysFunction::getPid, pid)
                        .eq(SysFunction::getAppId, appId)
                        .lt(SysFunction::getSort, sort)
                        .orderByDesc(SysFunction::getSort);
                errMsg = "该功能已经置顶了!";
                break;
            case 2://向下(序号变大)
                wrapper
                        .eq(SysFunction::getPid, pid)
                        .eq(SysFunction::getAppId, appId)
                        .gt(SysFunction::getSort, sort)
                        .orderByAsc(SysFunction::getSort);
                errMsg = "该条记录已经置底了！";
                break;
        }
        SysFunction preInfo = this.list(wrapper).stream().findFirst().orElse(null);
        // The two sorts are swapped. For example, a node at 3 moving up past a neighbour at 2 ends
        // at 2, and the neighbour ends at 3.
        if (preInfo != null && !preInfo.getSort().equals(sort)) {

            this.update(Wrappers.lambdaUpdate(SysFunction.class)
                    .eq(SysFunction::getId, id)
                    .set(SysFunction::getSort, preInfo.getSort()));

            this.update(Wrappers.lambdaUpdate(SysFunction.class)
                    .eq(SysFunction::getId, preInfo.getId())
                    .set(SysFunction::getSort, sort));

        } else {
            // Reached when there is no neighbour in that direction, or the neighbour has the same
            // sort. The count checks whether other siblings share this node's sort.
            wrapper.clear();
            wrapper.eq(SysFunction::getAppId, appId)
                    .eq(SysFunction::getPid, pid)
                    .eq(SysFunction::getSort, sort).ne(SysFunction::getId, id);
            int iCount = this.count(wrapper);

            // Renumbering runs only when sorts collide; otherwise the node is already first or
            // last and nothing changes.
            if (iCount > 0) {
                //重新排序记录序号
                wrapper.clear();
                wrapper.eq(SysFunction::getAppId, appId)
                        .eq(SysFunction::getPid, pid)
                        .ne(SysFunction::getId, id);

                // Moving up renumbers the siblings at or above the node's sort; moving down
                // renumbers those at or below it.
                if (flag == 1) wrapper.ge(SysFunction::getSort, sort);
                else if (flag == 2) wrapper.le(SysFunction::getSort, sort);
                else throw new Exception(errMsg);
                wrapper.orderByAsc(SysFunction::getSort);

                List<SysFunction> functions = this.list(wrapper);

                LambdaUpdateWrapper<SysFunction> updateWrapper = Wrappers.lambdaUpdate();
                // When moving up, the node keeps its sort and the siblings continue from sort+1.
                // For example, a node at 1 with siblings at 1 and 2 leaves the siblings at 2 and
                // 3.
                int iSort = sort;

                // 向下触底重排序后都放置列表最后一条-
                if (flag == 2) {
                    // When moving down, the siblings are renumbered from 1 and the node gets
                    // count+1. For example, a node at 2 with siblings at 1 and 2 gives the
                    // siblings 1 and 2 and the node 3.
                    iSort = 0;
                    sort = functions.size() + 1;
                    funSys.setSort(sort);
                    updateWrapper.set(SysFunction::getSort, sort).eq(SysFunction::getId, funSys.getId());
                    this.update(updateWrapper);
                }
                for (SysFunction function : functions) {
                    iSort++;
                    // One update wrapper is reused for each row, cleared before it is filled
                    // again.
                    updateWrapper.clear();
                    updateWrapper.set(SysFunction::getSort, iSort).eq(SysFunction::getId, function.getId());
                    this.update(updateWrapper);
                }

            }

        }
    }

    @Override
    public List<SysApplication> queryFunctionTree() {
        // Each application gets its full function tree, starting at pid "1".
        List<SysApplication> list = applicationSysService.list();
        for (SysApplication application : list) {
            List<FunctionDTO> functionDTOS = functionSysMapper.queryFunctionTree("1", application.getId());
            application.setChildren(getFunctionTree(functionDTOS));
        }
        return list;
    }

    @Override
    public List<SysGroup> queryFunctionTreeByGroup() throws Exception {
        // Same as queryFunctionTree, but walks the applications inside each group.
        List<SysGroup> groups = applicationSysService.queryAppGroups();
        for (SysGroup group : groups) {
            List<SysApplication> list = group.getApplications();
            for (SysApplication application : list) {
                List<FunctionDTO> functionDTOS = functionSysMapper.queryFunctionTree("1", application.getId());
                application.setChildren(getFunctionTree(functionDTOS));
            }
        }
        return groups;
    }

    @Override
    public void updateInfo(SysFunction sysFunction) {
        // Writes the given fields by id, without the name and sort handling of saveOrUp.
        this.updateById(sysFunction);
    }

    @Override
    public FunctionDTO queryInfo(String id) {
        return functionSysMapper.queryInfo(id);
    }


    // 递归查找下级
    private List<FunctionDTO> getFunctionTree(List<FunctionDTO> list) {
        // Runs one query per node. Nodes without children get isLeaf=1, while nodes with children
        // keep their children list and isLeaf is left as it was.
        for (FunctionDTO function : list) {
            List<FunctionDTO> functionDTOS = functionSysMapper.queryFunctionTree(function.getId(), function.getAppId());
            if (functionDTOS.size() > 0) {
                function.setChildren(getFunctionTree(functionDTOS));
            } else {
                function.setIsLeaf(1);
            }
        }
        return list;
    }


    /**
     * Each record's children are queried with the caller's filter plus "pid_EQ_<id>", so the
     * filter applies at every depth. Records without children are left unchanged, and the same
     * list is returned after it has been filled in place.
     */
    private List<SysFunction> getTree(List<SysFunction> records, String filterParam) throws Exception {
        MyBatisQueryMapperUtils<SysFunction> qmu = new MyBatisQueryMapperUtils<SysFunction>();

        for (SysFunction record : records) {
            String myFilterParam = filterParam + ";pid_EQ_" + record.getId();
            QueryWrapper wrapper = qmu.queryMapper(myFilterParam, SysFunction.class);
            wrapper.orderByAsc("f_sort");
            List<SysFunction> list = this.list(wrapper);
            if (list.size() > 0) {
                record.setChildren(this.getTree(list, filterParam));
            }
        }
        return records;
    }


    /**
     * Search results are split by pid. Top-level matches get their filtered subtrees, and the
     * other matches follow them flat, without children, so the returned order is all top-level
     * matches first.
     */
    private List<SysFunction> getSearchTree(List<SysFunction> records, String filterParam) throws Exception {

        MyBatisQueryMapperUtils<SysFunction> qmu = new MyBatisQueryMapperUtils<SysFunction>();

        Map<Boolean, List<SysFunction>> recordMap = records.stream().collect(Collectors.partitioningBy((v) -> "1".equals(v.getPid())));

        List<SysFunction> parents = this.getTree(recordMap.get(true), filterParam);
        List<SysFunction> childs = recordMap.get(false);

        return Stream.of(parents, childs).flatMap(Collection::stream).collect(Collectors.toList());
    }


    /**
     * Frees a target sort when another sibling holds it. Every sort from findMaxSort(pid) down to
     * sort is shifted up by one, highest first, so no shifted value lands on a row that has not
     * moved yet. For example, with max 4 and sort 2, the rows move 4→5, 3→4, 2→3. The update
     * conditions match pid only.
     */
    private void upSort(String appId, Integer sort, String id, String pid) {
        LambdaQueryWrapper<SysFunction> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysFunction::getSort, sort)
                .eq(SysFunction::getAppId, appId)
                .eq(SysFunction::getPid, pid);
        SysFunction one = this.getOne(wrapper);
        if (one != null && !one.getId().equals(id)) {
            Integer maxSort = functionSysMapper.findMaxSort(pid);
            for (int i = maxSort; i >= sort; i--) {
                UpdateWrapper<SysFunction> updateWrapper = Wrappers.update();
                updateWrapper.eq("f_sort", i)
                        .eq("f_pid", pid)
                        .set("f_sort", i + 1);
                this.update(updateWrapper);
            }
        }
    }


    /**
     * Closes the gap left by a deleted sort by shifting each higher sibling down by one, lowest
     * first, so each slot is freed before the next row moves into it. For example, deleting 2 with
     * max 5 moves 3→2, 4→3, 5→4.
     */
    private void upSortDelete(Integer sort, String pid, String appId) {
        QueryWrapper<SysFunction> wrapper = new QueryWrapper<SysFunction>();
        wrapper.eq("f_pid", pid).eq("f_appid", appId).orderByDesc("f_sort");
        List<SysFunction> list = this.list(wrapper);
        if (list.size() > 0) {
            // The descending order makes the first row the maximum sort. Nothing moves when the
            // deleted sort was at or above it.
            if (sort < list.get(0).getSort()) {
                for (int i = sort + 1; i <= list.get(0).getSort(); i++) {
                    UpdateWrapper<SysFunction> updateWrapper = Wrappers.update();
                    updateWrapper.eq("f_sort", i)
                            .eq("f_pid", pid).eq("f_appid", appId)
                            .set("f_sort", i - 1);
                    this.update(updateWrapper);
                }
            }
        }
    }
}
