/*
 * Keeps organizations as a tree in the table behind SysOrganizationMapper. Each row stores its
 * parent id, a level, a slash-joined path of ancestor ids (parents) and a slash-joined full name
 * (allname). saveOrUp works out order, level and path for new rows and rebuilds full names, and a
 * rename also rebuilds the full names of descendants. Queries load flat lists, either through
 * filter strings parsed by MyBatisQueryMapperUtils or through custom mapper calls. Some of them
 * attach bound users from the user-organization link service, and most fold the rows into trees
 * with constructTree. Binding methods rewrite link rows, and deletion walks child organizations
 * recursively, refusing any organization that still has users bound.
 */
package com.garralin.design.biz.service.dev.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.base.exception.ServiceException;
import com.garralin.design.base.support.StringUtils;
import com.garralin.design.base.support.query.MyBatisQueryMapperUtils;
import com.garralin.design.biz.entity.SysOrganization;
import com.garralin.design.biz.entity.SysUser;
import com.garralin.design.biz.entity.SysUserOrganization;
import com.garralin.design.biz.mapper.SysOrganizationMapper;
import com.garralin.design.biz.service.dev.IOrganizationService;
import com.garralin.design.biz.service.dev.IUserOrganizationService;
import com.garralin.design.biz.service.dev.IUserService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class LocalOrganizationServiceImpl extends ServiceImpl<SysOrganizationMapper, SysOrganization> implements IOrganizationService {

    @Autowired
    SysOrganizationMapper sysOrganizationMapper;

    @Autowired
    IUserOrganizationService sysUserOrganizationService;

    @Autowired
    @Qualifier("localUserServiceImpl")
    IUserService sysUserService;

    @Override
    public void saveOrUp(SysOrganization org) throws Exception {
        // A blank pid becomes "0". When selectById finds no row with that id, pOrg is null, and a
        // new row then gets level 1 and empty parents.
        if(StrUtil.isBlank(org.getPid())) {
            org.setPid("0");
        }
        SysOrganization pOrg = sysOrganizationMapper.selectById(org.getPid());

        boolean isAdd = false;
        boolean renamed = false;
        // A blank id means insert. Order, level and the parents path are worked out only on this
        // branch.
        if(StrUtil.isBlank(org.getId())) {
            isAdd = true;

            //编号
            Integer maxOrder = sysOrganizationMapper.queryMaxOrderByPid(org.getPid());
            // Order is one past the largest order among siblings: a sibling maximum of 4 gives 5,
            // and a parent with no children yet gives 1.
            int order = maxOrder == null ? 1 : maxOrder + 1;
            org.setOrder(order);

            //level
            int level = pOrg == null ? 1 : pOrg.getLevel() + 1;
            org.setLevel(level);

            // The path is the parent's own path plus the parent's id. A parent with parents "A"
            // and id "B" gives "A/B", and a parent with blank parents gives just "B".
            String parents = "";
            if(pOrg != null) {
                parents = StrUtil.isBlank(pOrg.getParents()) ? pOrg.getId() :
                        (pOrg.getParents() + "/" + pOrg.getId());
            }
            org.setParents(parents);
        } else {
            isAdd = false;
            SysOrganization oldOrg = sysOrganizationMapper.selectById(org.getId());
            // On update, pid, parents and level come from the stored row, so an edit never moves
            // the organization.
            org.setPid(oldOrg.getPid());
            org.setParents(oldOrg.getParents());
            org.setLevel(oldOrg.getLevel());

            //如果修改了名称
            // Only a rename recomputes allname for rows whose parents text contains this id, once
            // this row is saved.
            renamed = !org.getName().equals(oldOrg.getName());
        }

        //构建allname
        buildAllName(org);

        //保存或修改
        if(isAdd) {
            sysOrganizationMapper.insert(org);
        } else {
            sysOrganizationMapper.updateById(org);
        }
        // This runs after updateById because descendant full names are rebuilt by reading ancestor
        // names back from the table, and the table must already hold the new name.
        if(renamed) {
            buildChildALlName(org);
        }
    }

    @Override
    public void batchSave(List<SysOrganization> orgs) throws Exception {
        // Elements are saved one at a time through saveOrUp, in list order. An exception stops the
        // loop at that element.
        for(SysOrganization org : orgs) {
            this.saveOrUp(org);
        }
    }

    @Override
    public List<SysOrganization> queryTree(String filterParam) throws Exception {
        // Bound users are attached to the flat list before constructTree folds it. queryTreeNoUser
        // skips this step.
        List<SysOrganization> list = queryList(filterParam);
        bindUsersToOrg(list);
        return constructTree(list) ;
    }

    @Override
    public List<SysOrganization> queryTreeNoUser(String filterParam) throws Exception {
        List<SysOrganization> list = queryList(filterParam);
        return constructTree(list) ;
    }

    @Override
    public List<SysOrganization> queryAllTree(String filterParam) throws Exception {
        //符合条件的机构加上其所有上级机构，构造完整的树
        Map<String, SysOrganization> all = new java.util.LinkedHashMap<>();
        for(SysOrganization org : queryList(filterParam)) {
            for(SysOrganization pOrg : sysOrganizationMapper.getAllParentOrg(org.getId())) {
                all.putIfAbsent(pOrg.getId(), pOrg);
            }
        }
        return constructTree(new ArrayList<>(all.values()));
    }

    @Override
    public List<SysOrganization> queryList(String filterParam) throws Exception {
        // A null filter is parsed as the empty string. queryPage, queryCount and findOneById do
        // the same.
        if(filterParam == null)
            filterParam = "";

        MyBatisQueryMapperUtils<SysOrganization> qmu = new MyBatisQueryMapperUtils<>();
        QueryWrapper queryWrapper = qmu.queryMapper(filterParam, SysOrganization.class);
        return sysOrganizationMapper.selectList(queryWrapper);
    }

    @Override
    public List<SysOrganization> queryListById(String id) throws Exception {
        // Only null is rejected. The rows from getOrgListById get their bound users and are then
        // folded by constructTree.
        if(id == null)
            throw new Exception("机构ID不能为空!");
        List<SysOrganization> list = sysOrganizationMapper.getOrgListById(id);
        bindUsersToOrg(list);
        return constructTree(list);
    }

    @Override
    public List<SysOrganization> queryListByName(String name) throws Exception {
        List<SysOrganization> list = sysOrganizationMapper.getOrgListByName(name);
        bindUsersToOrg(list);
        return constructTree(list);
    }

    @Override
    public List<SysOrganization> queryAllParentOrg(String id) {
        if(id == null) {
            throw new ServiceException("机构ID不能为空!");
        }
        List<SysOrganization> result = this.sysOrganizationMapper.getAllParentOrg(id);
        // The mapper's list is reversed in place before it is returned.
        Collections.reverse(result);
        return result;
    }

    @Override
    public IPage<SysOrganization> queryPage(String filterParam, int page, int size) throws Exception {
        if(filterParam == null)
            filterParam = "";

        MyBatisQueryMapperUtils<SysOrganization> qmu = new MyBatisQueryMapperUtils<>();
        QueryWrapper queryWrapper = qmu.queryMapper(filterParam, SysOrganization.class);

        // MyBatis-Plus Page numbers the current page from 1, and size is the number of rows per
        // page.
        Page<SysOrganization> pages = new Page(page, size);
        return sysOrganizationMapper.selectPage(pages, queryWrapper);
    }

    @Override
    public SysOrganization findOneById(String id, String filterParam) throws Exception {
        SysOrganization org = sysOrganizationMapper.selectById(id);

        if(filterParam == null)
            filterParam = "";

        // Only direct children are loaded: those with pid equal to id that also match the caller's
        // filter. With a null filter and id 5, the filter becomes ";pid_EQ_5".
        filterParam += ";pid_EQ_" + id;
        MyBatisQueryMapperUtils<SysOrganization> qmu = new MyBatisQueryMapperUtils<>();
        QueryWrapper queryWrapper = qmu.queryMapper(filterParam, SysOrganization.class);
        List<SysOrganization> orgs = sysOrganizationMapper.selectList(queryWrapper);
        // The child query runs even when no row has this id, and the method then returns null.
        if(org != null)
            org.setChildren(orgs);

        return org;
    }

    @Override
    public SysOrganization findOneByName(String name, String filterParam) throws Exception {
        LambdaQueryWrapper<SysOrganization> wrapper = Wrappers.lambdaQuery();
        // MyBatis-Plus selectOne expects at most one match, so it throws when several
        // organizations share this name.
        wrapper.eq(SysOrganization::getName, name);
        SysOrganization org = sysOrganizationMapper.selectOne(wrapper);
        if(org == null)
            return org;

        if(filterParam == null)
            filterParam = "";

        filterParam += ";pid_EQ_" + org.getId();
        MyBatisQueryMapperUtils<SysOrganization> qmu = new MyBatisQueryMapperUtils<>();
        QueryWrapper queryWrapper = qmu.queryMapper(filterParam, SysOrganization.class);
        List<SysOrganization> orgs = sysOrganizationMapper.selectList(queryWrapper);
        if(org != null)
            org.setChildren(orgs);

        return org;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void batchDelete(String ids) throws Exception {
        // Blank input deletes nothing.
        if(StrUtil.isBlank(ids))
            return;
        // Inner empty pieces stay and trailing ones are dropped. Deletion runs in order, so a
        // refused id stops the loop and undoes the earlier ones.
        List<String> idList = Arrays.asList(ids.split(","));
        for(String id : idList) {
            deleteById(id);
        }
    }

    @Override
    public void bindUsers(String orgId,String userIds) {
        //删除原来的用户
        sysUserOrganizationService.removeByOrgUserId(orgId, null);
        if(StrUtil.isBlank(userIds))
            return;

        // Each comma-separated id becomes one link row, duplicates included. All rows are written
        // in one saveBatch call.
        String[] userIdArr = userIds.split(",");
        List<SysUserOrganization> userOrgs = new ArrayList<>();
        for(String userId : userIdArr) {
            SysUserOrganization userOrg = new SysUserOrganization();
            userOrg.setUserid(userId);
            userOrg.setOrgid(orgId);
            userOrgs.add(userOrg);
        }
        sysUserOrganizationService.saveBatch(userOrgs);
    }

    @Override
    public void bindOneUser(String orgId,String userId) {
        //删除原来的用户
        sysUserOrganizationService.removeByOrgUserId(orgId, userId);
        SysUserOrganization userOrg = new SysUserOrganization();
        userOrg.setUserid(userId);
        userOrg.setOrgid(orgId);
        sysUserOrganizationService.saveOne(userOrg);
    }

    @Override
    public void removeBindUser(String orgId, String userIds)
    {
        // Each comma-separated id gets its own removal call.
        String[] userIdArr = userIds.split(",");
        for(String userId : userIdArr)
        {
            sysUserOrganizationService.removeByOrgUserId(orgId, userId);
        }
    }

    @Override
    public List<SysUser> queryRelUsers(String orgId) {
        // User ids are taken from this organization's link rows and resolved through the local
        // user service chosen by the qualifier.
        List<SysUserOrganization> organizations = sysUserOrganizationService.queryByOrgId(orgId);
        return sysUserService.query(
                organizations.stream().map(f->f.getUserid()).
                        collect(Collectors.toList()));
    }

    @Override
    public List<SysUser> queryNonOrgUsers() {
        try {
            List<SysUser> allUsers = sysUserService.queryList("");
            List<SysUserOrganization> organizations = sysUserOrganizationService.queryList("");
            List<String> orgUserIds = organizations.stream().map(f->f.getUserid()).
                    collect(Collectors.toList());
            // Keeps every user whose id appears in no link row for any organization. Checked
            // exceptions from the two queries are rethrown wrapped in RuntimeException.
            return allUsers.stream().filter(f->!orgUserIds.contains(f.getId())).
                    collect(Collectors.toList());
        }catch (Exception exception){
            throw new  RuntimeException(exception);
        }
    }

    @Override
    public int queryCount(String filterParam) throws Exception {
        if(filterParam == null)
            filterParam = "";

        MyBatisQueryMapperUtils<SysOrganization> qmu = new MyBatisQueryMapperUtils<>();
        QueryWrapper queryWrapper = qmu.queryMapper(filterParam, SysOrganization.class);
        return sysOrganizationMapper.selectCount(queryWrapper);
    }

    @Override
    public List<SysOrganization> queryUserOrgs(String userId)
    {
        return sysOrganizationMapper.queryUserOrgs(userId);
    }

    @Override
    public void bindUsersToOrg(List<SysOrganization> list) {
        // Every link row and every linked user are loaded, not just those for the organizations in
        // list.
        List<SysUserOrganization> userOrgs =  sysUserOrganizationService.queryList("");

        List<String> userIds = userOrgs.stream().map(f->f.getUserid()).
                collect(Collectors.toList());

        List<SysUser> users = sysUserService.query(userIds);

        // With no users or no links, the method returns early and every organization's bindUsers
        // is left unchanged.
        if(users.isEmpty() || userOrgs.isEmpty())
            return;

        Map<String,SysUser> sysUserMap = new HashMap<>();
        users.forEach(f->{
            sysUserMap.put(f.getId(),f);
        });

        Map<String,List<SysUser>> mapUser = new HashMap<>();
        // Links are grouped by organization id, and rows with a blank org id are skipped. Within a
        // group, a link is kept only if its user id was found in sysUserMap. Links (org 1, u1),
        // (org 1, u9) and (org 2, u2), with only u1 and u2 found, give org 1 → [u1] and org 2 →
        // [u2].
        Map<String, List<SysUserOrganization>> groupedUserOrgs = userOrgs.stream()
                .filter(f->StrUtil.isNotBlank(f.getOrgid()))
                .collect(Collectors.groupingBy(SysUserOrganization::getOrgid));
        for(Map.Entry<String, List<SysUserOrganization>> kv:groupedUserOrgs.entrySet()){
            String orgId = kv.getKey();
            List<SysUser> subUsers = new ArrayList<>();
            mapUser.put(orgId,subUsers);
            kv.getValue().forEach(f->{
                if(sysUserMap.containsKey(f.getUserid())){
                    subUsers.add(sysUserMap.get(f.getUserid()));
                }
            });
        }
        // Organizations with no group keep their current bindUsers; they are not given an empty
        // list.
        for(SysOrganization org : list){
           String orgId = org.getId();
           if(mapUser.containsKey(orgId)){
               List<SysUser> subUsers = mapUser.get(orgId);
               org.setBindUsers(subUsers);
           }
        }

    }


    private void deleteById(String id) throws Exception {
        // Deletion is refused when any user is bound to this org. Child organizations are
        // deleted first, with the same check.
        int iCount = sysUserOrganizationService.queryByOrgId(id).size();
        if(iCount>0)
            throw new Exception("该组织下已关联用户，不能删除!");
        // Children are found by pid and deleted before their parent. Each child runs the same
        // bound-user check, so a refusal deep in the tree throws before this row is removed.
        for(SysOrganization subOrg : sysOrganizationMapper.selectList(Wrappers.<SysOrganization>lambdaQuery().eq(SysOrganization::getPid, id))) {
            deleteById(subOrg.getId());
        }
        sysOrganizationMapper.deleteById(id);
    }

    @Override
    public List<SysOrganization> constructTree(List<SysOrganization> list) {
        // Children are grouped by pid. Only nodes at the smallest level found in the list are
        // returned as roots, and every other node is reachable only through its parent's children.
        int minLevel = 99;
        Map<String, List<SysOrganization>> mapParam = new HashMap<String, List<SysOrganization>>();

        //先构造多叉树的关系
        for(SysOrganization org : list) {
            String key = org.getPid();
            // An empty pid or "-1" is never grouped. A node whose parent is absent from the list,
            // and whose level is above the minimum, appears nowhere in the result.
            if(!StringUtils.isEmpty(key)&& !key.equals("-1")){
                if(mapParam.containsKey(key)) {
                    mapParam.get(key).add(org);
                } else {
                    List<SysOrganization> childList = new ArrayList<SysOrganization>();
                    childList.add(org);
                    mapParam.put(key, childList);
                }
            }

            //求最小层级
            if(org.getLevel() < minLevel)
                minLevel = org.getLevel();
        }

        //给每个节点加上孩子
        List<SysOrganization> results = new ArrayList<>();
        for(SysOrganization org : list) {
            String key = org.getId();
            // The grouped list itself becomes the children list, with no copy made.
            if(StringUtils.isNotBlank(key) && mapParam.containsKey(key)) {
                org.setChildren(mapParam.get(key));
            }
            //只保留最小层级的节点
            if(org.getLevel().intValue() == minLevel) {
                results.add(org);
            }
        }
        //子节点都挂好后再统计下级个数
        list.stream().filter(org -> org.getChildren() != null).forEach(org -> org.setChildCount(doCount(org)));
        return results;
    }

    /**
     * Each child adds 1 plus its own count, worked out recursively. A node with no children
     * returns its stored childCount when that is positive, and 0 otherwise. So a leaf already
     * holding 4 adds 1 + 4 = 5 to its parent.
     */
    private static Integer doCount(SysOrganization org) {
        List<SysOrganization> orgList = org.getChildren();
        Integer sum =0;
        if(orgList==null||orgList.size()==0){
            if (org.getChildCount() > 0) {
                return org.getChildCount();
            } else{
                return  sum;
            }
        }
        if(orgList != null && orgList.size() > 0){
            for(SysOrganization child : orgList){
                Integer numCount = 1 + doCount(child);//递归
                sum = sum + numCount;
            }
        }
        return sum;
    }

    private void buildChildALlName(SysOrganization org) {
        LambdaQueryWrapper<SysOrganization> wrapper = Wrappers.lambdaQuery();
        // A LIKE on the parents text picks up descendants at any depth. Each one has its full name
        // rebuilt from the table and is updated separately.
        wrapper.like(SysOrganization::getParents,org.getId());
        List<SysOrganization> orgs = sysOrganizationMapper.selectList(wrapper);
        for(SysOrganization subOrg : orgs) {
            buildAllName(subOrg);
            sysOrganizationMapper.updateById(subOrg);
        }
    }
    private void buildAllName(SysOrganization org) {
        String parents = org.getParents();
        //没有父节点，直接等于名称
        if(StrUtil.isBlank(parents)) {
            org.setAllname(org.getName());
        } else {
            // Names are joined in the order of parents (root first), then the node's own
            // name. Parents "A/B", named "X" and "Y", with name "Z" give "X/Y/Z".
            List<String> pOrgIds = Arrays.asList(parents.split("/"));
            // selectBatchIds does not promise the order of the given ids, which is why the sort by
            // position in the path follows. An id with no row contributes no name.
            List<SysOrganization> pOrgs = sysOrganizationMapper.selectBatchIds(pOrgIds);
            pOrgs.sort(java.util.Comparator.comparingInt(p -> pOrgIds.indexOf(p.getId())));
            String allName = "";
            for(SysOrganization pOrg : pOrgs) {
                allName += pOrg.getName() + "/";
            }
            allName += org.getName();
            org.setAllname(allName);
        }
    }
}
