/*
 * Manages the organization tree, where each row carries a pid, a parents path of ancestor ids
 * joined by "/", a level and an allname built from ancestor names. On insert, saving derives
 * order, level and parents from the parent row, then builds allname; after a rename it rebuilds
 * allname for every row whose parents contain the saved id. Queries load flat lists through the
 * filter-string helper, can attach users from the user-organization link table, and nest the rows
 * with constructTree, which also fills childCount. Deleting recurses down through pid and refuses
 * any organization that still has linked users, while user binding changes only the link table.
 */
package com.garralin.design.biz.service.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.base.support.StringUtils;
import com.garralin.design.base.support.query.MyBatisQueryMapperUtils;
import com.garralin.design.biz.entity.SysOrganization;
import com.garralin.design.biz.entity.SysUser;
import com.garralin.design.biz.entity.SysUserOrganization;
import com.garralin.design.biz.mapper.SysOrganizationMapper;
import com.garralin.design.biz.mapper.SysUserMapper;
import com.garralin.design.biz.service.ISysOrganizationService;
import com.garralin.design.biz.service.ISysUserOrganizationService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 机构表 服务实现类
 * </p>
 *
 */
@Service
public class SysOrganizationServiceImpl extends ServiceImpl<SysOrganizationMapper, SysOrganization> implements ISysOrganizationService {

    /**
     * Used for the custom queries that find the largest order under a pid and run getOrgListById;
     * plain CRUD goes through the inherited service methods.
     */
    @Autowired
    SysOrganizationMapper sysOrganizationMapper;
    /**
     * Service over the user-organization link rows; every bind, unbind and delete check reads or
     * writes through it.
     */
    @Autowired
    ISysUserOrganizationService sysUserOrganizationService;
    /**
     * Supplies the user rows for bindUsersToOrg and for the queries of related and unrelated
     * users.
     */
    @Autowired
    SysUserMapper sysUserMapper;

    /**
     * 机构信息保存(或者修改)
     * @param org
     * @throws Exception
     */
    @Override
    public void saveOrUp(SysOrganization org) throws Exception{
        // A blank pid marks a top-level organization and is stored as "0"; when no row has id "0",
        // the lookup below returns null, so a new row gets level 1 and empty parents.
        if(StrUtil.isBlank(org.getPid())){
            org.setPid("0");
        }
        // The parent is read here but used only on insert; on update pid is overwritten from the
        // stored row.
        SysOrganization pOrg = this.getById(org.getPid());
        boolean renamed = false;
        if(StrUtil.isBlank(org.getId())){
            //根据父节点id查询当前最大的order
            Integer maxOrder = sysOrganizationMapper.queryMaxOrderByPid(org.getPid());
            // Order is one past the largest sibling order, or 1 for a first child; for example,
            // siblings with orders 1 to 3 give 4.
            int order = (maxOrder != null)?(maxOrder + 1):(1);
            org.setOrder(order);
            //设置level
            int level = (pOrg != null)?(pOrg.getLevel() + 1):(1);
            // Level is one deeper than the parent, so a parent at level 2 gives 3; with no parent
            // row it is 1.
            org.setLevel(level);
            //设置parents
            String parents = "";
            if(pOrg != null){
                // The parent's id is appended to the parent's own path: parent B with parents "A"
                // gives "A/B", and a parent with blank parents gives just its id.
                parents = (StrUtil.isBlank(pOrg.getParents()))?pOrg.getId():(pOrg.getParents() + "/" + pOrg.getId());
            }
            org.setParents(parents);
        }else{
            // On update, pid, parents and level are copied from the stored row, so an edit never
            // moves the organization.
            SysOrganization oldOrg = this.getById(org.getId());
            //不能更改parents和level字段
            org.setPid(oldOrg.getPid());
            org.setParents(oldOrg.getParents());
            org.setLevel(oldOrg.getLevel());
            //如果修改了name
            renamed = !org.getName().equals(oldOrg.getName());
        }
        //构造父节点allname
        buildAllName(org);
        //执行保存(或者修改)
        this.saveOrUpdate(org);
        // Descendant allnames embed this name and buildAllName reads ancestor names from the
        // database, so the rebuild must run after saveOrUpdate, or children would keep the old
        // name.
        if(renamed){
            //构造子节点的allname
            buildChildALlName(org);
        }
    }

    /**
     * 保存机构
     * @param orgs
     * @throws Exception
     */
    @Override
    public void batchSave(List<SysOrganization> orgs) throws Exception{
        // Organizations are saved one by one in list order through saveOrUp; an exception stops
        // the loop, and this method declares no transaction of its own.
        for(SysOrganization org : orgs){
            this.saveOrUp(org);
        }
    }

    /**
     * <p>机构树</p>
     *
     * @param filterParam
     * @return java.util.List<SysOrganization>
     */
    @Override
    public List<SysOrganization> queryTree(String filterParam) throws Exception{
        // Loads the filtered flat list and attaches users before nesting it; queryTreeNoUser skips
        // the user step.
        List<SysOrganization> list  = queryList(filterParam);
        //为机构绑定用户
        bindUsersToOrg(list);
        // Only rows at the shallowest level in the list are returned; deeper rows are reached
        // through children.
        return constructTree(list);
    }


    /**
     * <p>机构树（不包含用户）</p>
     *
     * @param filterParam
     * @return java.util.List<SysOrganization>
     */
    @Override
    public List<SysOrganization> queryTreeNoUser(String filterParam) throws Exception{
        List<SysOrganization> list  = queryList(filterParam);
        return constructTree(list);
    }

    /**
     * <p>机构列表</p>
     *
     * @param filterParam
     * @return java.util.List<SysOrganization>
     */
    @Override
    public List<SysOrganization> queryList(String filterParam) throws Exception{
        // The filter string is parsed by MyBatisQueryMapperUtils into a QueryWrapper for
        // SysOrganization; null is turned into empty text first, so the helper always receives a
        // string.
        if(filterParam == null){
            filterParam = "";
        }
        MyBatisQueryMapperUtils<SysOrganization> qmu = new MyBatisQueryMapperUtils<>();
        QueryWrapper queryWrapper = qmu.queryMapper(filterParam, SysOrganization.class);
        return this.list(queryWrapper);
    }

    /**
     * 根据机构id，获取机构和子树列表
     * @param id
     * @return
     * @throws Exception
     */
    @Override
    public List<SysOrganization> queryListById(String id)throws Exception{
        // Unlike the other lookups, a null id is rejected with an exception; the rows returned by
        // getOrgListById are then given users and nested.
        if(id == null){
            throw new Exception("机构ID不能为空!");
        }
        List<SysOrganization> list = sysOrganizationMapper.getOrgListById(id);
        //绑定用户
        bindUsersToOrg(list);
        //构建树形
        return constructTree(list);
    }

    /**
     * <p>分页查询机构</p>
     *
     * @param filterParam
     * @param page
     * @param size
     * @return com.baomidou.mybatisplus.core.metadata.IPage<SysOrganization>
     */
    @Override
    public IPage<SysOrganization> queryPage(String filterParam, int page, int size) throws Exception{
        if(filterParam == null){
            filterParam = "";
        }
        MyBatisQueryMapperUtils<SysOrganization> qmu = new MyBatisQueryMapperUtils<>();
        QueryWrapper queryWrapper = qmu.queryMapper(filterParam, SysOrganization.class);

        // page is passed straight to Page as the current page number, and MyBatis-Plus counts
        // pages from 1.
        Page<SysOrganization> pages = new Page<>(page,size);
        return this.page(pages,queryWrapper);
    }

    /**
     * <p>根据ID查询机构和它下面 的机构</p>
     *
     * @param id
     * @param filterParam
     * @return SysOrganization
     */
    @Override
    public SysOrganization findOne(String id, String filterParam) throws Exception{
        SysOrganization org = this.getById(id);
        if(filterParam == null){
            filterParam = "";
        }
        // The pid condition is appended as one more ";" clause; a null filter with id 42 gives
        // ";pid_EQ_42", so only direct children are attached, not deeper descendants.
        filterParam = filterParam + ";pid_EQ_" + id;
        MyBatisQueryMapperUtils<SysOrganization> qmu = new MyBatisQueryMapperUtils<>();
        QueryWrapper queryWrapper = qmu.queryMapper(filterParam, SysOrganization.class);
        List<SysOrganization> orgs = this.list(queryWrapper);
        // An unknown id yields null, but the children query has already run.
        if(org != null) {
            org.setChildren(orgs);
        }
        return org;
    }

    /**
     * <p>根据ID批量删除组织</p>
     *
     * @param ids
     * @return void
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void batchDelete(String ids) throws Exception{
        // Ids are split on commas without trimming, so "1, 2" passes " 2" as the second id.
        if(StrUtil.isBlank(ids)){
            return;
        }
        // Ids are deleted one at a time, each with its sub-organizations. The first organization
        // with bound users throws, stops the loop and undoes what was deleted before it.
        List<String> idList = Arrays.asList(ids.split(","));
        for(String id : idList){
            deleteById(id);
        }
    }

    /**
     * 给组织绑定多个用户用户, 会清空组织下之前绑定的用户
     * @param orgId
     * @param userIds
     */
    @Override
    public void bindUsers(String orgId, String userIds){
        // Replaces the organization's whole user set: all its link rows are removed first, then
        // one row is inserted for each comma-separated user id.
        LambdaQueryWrapper<SysUserOrganization> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysUserOrganization::getOrgid,orgId);
        //先清除之前的
        sysUserOrganizationService.remove(wrapper);
        // A blank userIds therefore unbinds every user from the organization.
        if(StrUtil.isBlank(userIds)){
            return;
        }
        // Duplicate ids in userIds are not collapsed and produce duplicate link rows.
        String[] userIdArr = userIds.split(",");
        List<SysUserOrganization> userOrgs = new ArrayList<>();
        for(String userId : userIdArr){
            SysUserOrganization userOrg = new SysUserOrganization();
            userOrg.setUserid(userId);
            userOrg.setOrgid(orgId);
            userOrgs.add(userOrg);
        }
        sysUserOrganizationService.saveBatch(userOrgs);
    }

    /**
     * 给组织绑定一个用户用户(防止重复绑定)
     * @param orgId
     * @param userId
     */
    @Override
    public void bindOneUser(String orgId, String userId){
        //先清除
        LambdaQueryWrapper<SysUserOrganization> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysUserOrganization::getOrgid,orgId);
        wrapper.eq(SysUserOrganization::getUserid,userId);
        // Removing any existing pair before the insert leaves a single link row for this
        // organization and user after each call.
        sysUserOrganizationService.remove(wrapper);

        SysUserOrganization userOrg = new SysUserOrganization();
        userOrg.setUserid(userId);
        userOrg.setOrgid(orgId);
        sysUserOrganizationService.save(userOrg);
    }

    /**
     * 将用户从组织中删除
     * @param orgId
     * @param userIds
     */
    @Override
    public void removeBindUser(String orgId, String userIds){
        String[] userIdArr = userIds.split(",");
        LambdaQueryWrapper<SysUserOrganization> wrapper = Wrappers.lambdaQuery();
        for(String userId : userIdArr){
            // The wrapper is reused for every id, so clear() drops the previous user's conditions;
            // without it the userid equalities would pile up and match nothing after the first id.
            wrapper.clear();
            wrapper.eq(SysUserOrganization::getOrgid,orgId);
            wrapper.eq(SysUserOrganization::getUserid,userId);
            sysUserOrganizationService.remove(wrapper);
        }
    }

    /**
     * 返回组织下关联的所有用户
     * @param orgId
     * @return
     */
    @Override
    public List<SysUser> queryRelUsers(String orgId){
        return sysUserMapper.queryOrgUsers(orgId);
    }


    /**
     * 查询所有不属于组织的用户
     * @return
     */
    @Override
    public List<SysUser> queryNonOrgUsers(){
        return sysUserMapper.queryAllNonOrgUsers();
    }


    /**
     * 为组织机构绑定用户
     * @param list
     */
    private void bindUsersToOrg(List<SysOrganization> list) {
        // Users come from queryAllOrgUsers and links from the full link table; if either is empty,
        // no organization gets bindUsers set and the field stays as loaded.
        List<SysUser> users = sysUserMapper.queryAllOrgUsers();
        List<SysUserOrganization> userOrgs = sysUserOrganizationService.list();
        if(users.isEmpty() || userOrgs.isEmpty()){
            return;
        }
        //获得所有机构和其下关联用户
        Map<String,List<SysUser>> mapUser = new HashMap<>();
        List<SysUser> subUsers = null;
        SysUser findUser = null;
        for(SysUserOrganization userOrg : userOrgs){
            String orgId = userOrg.getOrgid();
            // The map of orgId to users is built from every link row, so organizations outside the
            // passed list are mapped too, and an organization whose links all miss gets an empty
            // list.
            if(mapUser.containsKey(orgId)){//获取已存在的
                subUsers = mapUser.get(orgId);
            }else{//新建
                subUsers = new ArrayList<>();
                mapUser.put(orgId,subUsers);
            }
            // Each link is matched by a linear search over users, so the cost grows with links
            // times users; a link whose user is not in the list adds nothing.
            findUser = users.stream().filter(s -> userOrg.getUserid().equals(s.getId())).findFirst().orElse(null);
            if(findUser != null){
                subUsers.add(findUser);
            }
        }
        //循环给机构赋值
        for(SysOrganization org : list){
            String orgId = org.getId();
            if(mapUser.containsKey(orgId)){
                subUsers = mapUser.get(orgId);
                // The organization receives the same list instance held in the map.
                org.setBindUsers(subUsers);//为机构绑定用户
            }
        }
    }

    /**
     * <p>根据ID删除机构</p>
     * @param id
     * @return void
     */
    private void deleteById(String id) throws Exception{
        LambdaQueryWrapper<SysUserOrganization> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysUserOrganization::getOrgid,id);
        // The check runs before an organization's children are visited, so a parent with linked
        // users throws before its subtree is touched; a throw deeper down comes after earlier
        // siblings were removed, and batchDelete's transaction rolls those removals back.
        int iCount = sysUserOrganizationService.count(wrapper);
        if(iCount > 0){//判断该组织下，是否绑定了人员
            throw new Exception("该组织下已关联用户，不能删除!");
        }else{//删除，先删下级组织
            // Children are found by pid and deleted depth first, so every descendant is removed
            // before the row itself; each level issues its own count and list queries.
            for(SysOrganization subOrg : this.list(Wrappers.<SysOrganization>lambdaQuery().eq(SysOrganization::getPid, id))){
                deleteById(subOrg.getId());
            }
            this.removeById(id);
        }
    }

    /**
     * <p>构造树结构</p>
     *
     * @param list 列表数据
     * @return java.util.List
     */
    private List<SysOrganization> constructTree(List<SysOrganization> list) {

        List<SysOrganization> results = new ArrayList<SysOrganization>();
        // 以下为构造树结构
        int minLevel = 99;
        // 建立父节点id-子节点列表对应map
        Map<String,List<SysOrganization>> mapParam = new HashMap<>();
        // The first pass groups rows under their pid, skipping an empty pid and "-1", and finds
        // the smallest level in the list.
        for(SysOrganization m : list){
            String key = m.getPid();
            if(!StringUtils.isEmpty(key) && !key.equals("-1")){
                if(mapParam.containsKey(key)){
                    mapParam.get(key).add(m);
                }else{
                    List<SysOrganization> childList = new ArrayList<>();
                    childList.add(m);
                    mapParam.put(key,childList);
                }
            }
            if(m.getLevel() < minLevel){
                minLevel = m.getLevel();
            }
        }

        // The second pass hangs each row's group on it as children and collects rows at the
        // smallest level as roots; for example, levels 2, 3 and 3 give the level-2 row as the
        // single root, and a deeper row whose parent is not in the list drops out of the result.
        for(SysOrganization m : list){
            String key = m.getId();
            if(StringUtils.isNotBlank(key) && mapParam.containsKey(key)){
                m.setChildren(mapParam.get(key));
            }
            if(m.getLevel() == minLevel){
                results.add(m);
            }
        }
        //子节点都挂好后再统计下级个数
        list.stream().filter(m -> m.getChildren() != null).forEach(m -> m.setChildCount(doCount(m)));
        // childCount is set only on rows that received children, after every link exists; for
        // example, a root with children A and B, where A has three children, gets (1+3)+(1+0) = 5.
        return results;
    }

    /**
     * 统计所有下级个数
     * @param org
     * @return
     */
    private static  Integer doCount(SysOrganization org){
        // Counts all descendants: each child adds 1 plus its own count, and a node with no
        // children returns its stored childCount when that is positive, otherwise 0.
        List<SysOrganization> orgList = org.getChildren();
        Integer sum = 0; //记录总个数
        // 假如该节点下没有子节点
        if(orgList == null || orgList.size() == 0){
            // 设置sum
            if(org.getChildCount() > 0){
                return org.getChildCount();//叶子节点直接出来
            }
            return sum;
        }
        // 第一层级的childCount拿出来计算
        if(orgList != null && orgList.size() > 0) {
            for (SysOrganization child : orgList) {
                //累计当前级下的数量，如果递归要加上当前节点的数量
                Integer numCount = 1 + doCount(child);//递归处理下一级
                sum = sum + numCount;
            }
        }
        return sum;
    }

    /**
     * 构造子节点allname
     * @param org
     */
    private void buildChildALlName(SysOrganization org){
        LambdaQueryWrapper<SysOrganization> wrapper = Wrappers.lambdaQuery();
        // Descendants are selected by a substring match of this id within parents; each allname is
        // then recomputed from the stored ancestor names and written back in one batch update.
        wrapper.like(SysOrganization::getParents, org.getId());
        List<SysOrganization> orgs = this.list(wrapper);
        for(SysOrganization subOrg : orgs){
            buildAllName(subOrg);
        }
        // The batch update is skipped when nothing matched.
        if(!orgs.isEmpty()){
            this.updateBatchById(orgs);
        }
    }

    /**
     * 构造allname
     * @param org
     */
    private void buildAllName(SysOrganization org){
        // A blank parents marks a root, whose allname is just its own name.
        String parents = org.getParents();
        if(StrUtil.isBlank(parents)){
            org.setAllname(org.getName());
        }else{
            // parents is split on "/" into ancestor ids. The ancestor names are joined with "/" in
            // the order of parents (root first), followed by the node's own name, for example
            // "Province/City/District".
            List<String> pOrgIds = Arrays.asList(parents.split("/"));
            List<SysOrganization> pOrgs = baseMapper.selectBatchIds(pOrgIds);
            // selectBatchIds returns rows in no guaranteed order, so they are re-sorted by their
            // position in parents; an id with no row simply leaves its name out.
            pOrgs.sort(java.util.Comparator.comparingInt(p -> pOrgIds.indexOf(p.getId())));
            String allName = "";
            for(SysOrganization pOrg : pOrgs){
                allName += pOrg.getName() + "/";
            }
            allName += org.getName();
            org.setAllname(allName);
        }
    }
}
