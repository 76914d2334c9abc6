/*
 * Manages a tree of roles stored as SysRole rows. Type 0 rows are groups and type 1 rows are
 * assignable roles, linked by pid. Each row carries a derived level, a "/"-joined path of ancestor
 * ids in parents, a sibling sort number and a "/"-joined allname. Writes recompute these fields
 * for the node and, after a rename or a move, for each descendant, reading ancestor names back
 * from the database, so a node is saved before its descendants are rebuilt. For business
 * administrators (user catalog equal to RoleLevel.bizAdmin), queryTree and findOne show only roles
 * listed in their BizManagerRange rows plus roles they created. The current user is resolved from
 * the HTTP request, so methods that call getCurrentUserId need a request context.
 */
package com.garralin.design.biz.service.sys.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.base.support.StringUtils;
import com.garralin.design.base.support.query.MPJQueryMapperUtil;
import com.garralin.design.base.support.query.MyBatisQueryMapperUtils;
import com.garralin.design.biz.constatn.ManagerType;
import com.garralin.design.biz.constatn.RoleLevel;
import com.garralin.design.biz.entity.BizManagerRange;
import com.garralin.design.biz.entity.SysOrganization;
import com.garralin.design.biz.entity.SysPermission;
import com.garralin.design.biz.entity.SysRegion;
import com.garralin.design.biz.entity.SysRole;
import com.garralin.design.biz.entity.SysRolePermission;
import com.garralin.design.biz.entity.SysUser;
import com.garralin.design.biz.entity.SysUserRole;
import com.garralin.design.biz.mapper.BizManagerRangeMapper;
import com.garralin.design.biz.mapper.SysOrganizationMapper;
import com.garralin.design.biz.mapper.SysRegionMapper;
import com.garralin.design.biz.mapper.SysRoleMapper;
import com.garralin.design.biz.mapper.SysUserMapper;
import com.garralin.design.biz.service.dev.IUserService;
import com.garralin.design.biz.service.oauth2.IOauth2Service;
import com.garralin.design.biz.service.sys.ISysPermissionService;
import com.garralin.design.biz.service.sys.ISysRolePermissionService;
import com.garralin.design.biz.service.sys.ISysRoleService;
import com.garralin.design.biz.service.sys.ISysUserRoleService;
import com.garralin.sso.client.util.HttpServletUtil;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SysRoleServiceImpl extends ServiceImpl<SysRoleMapper, SysRole> implements ISysRoleService {

    @Autowired
    ISysRolePermissionService sysRolePermissionService;
    @Autowired
    ISysPermissionService sysPermissionService;
    /**
     * The qualifier picks the bean named localUserServiceImpl among the IUserService
     * implementations; queryRelUsers uses it to load the users linked to a role.
     */
    @Autowired
    @Qualifier("localUserServiceImpl")
    private IUserService userService;
    @Autowired
    SysUserMapper sysUserMapper;
    @Autowired
    SysOrganizationMapper sysOrganizationMapper;
    @Autowired
    ISysUserRoleService sysUserRoleService;
    @Autowired
    IOauth2Service auth2Service;
    /**
     * Its rows with manage type role give, through their manage value, the role ids a business
     * administrator may see.
     */
    @Autowired
    BizManagerRangeMapper bizManagerRangeMapper;
    @Autowired
    SysRegionMapper sysRegionMapper;

    /**
     * Validates and stores a role. A user without a catalog is rejected, and the name must be
     * unique among siblings. Level, sort and parents are derived for a new role, while an update
     * keeps the stored createTime, parents, level, sort and creatorid.
     */
    @Override
    public void saveOrUp(SysRole role) throws Exception {
        String userId=getCurrentUserId();
        SysUser user= sysUserMapper.selectById(userId);
        if(user==null||user.getCatalog()==null){
            throw new Exception("用户无权限");
        }
        boolean isBizAdmin=user.getCatalog()== RoleLevel.bizAdmin.getValue();
        boolean renamed=false;
        //名字不能重复
        LambdaQueryWrapper<SysRole> wrapper= Wrappers.lambdaQuery();
        wrapper.eq(SysRole::getName,role.getName());
        // A null pid must be matched with IS NULL, because an equality test against null matches
        // no row; this way top-level names are compared only with other top-level names.
        wrapper.eq(role.getPid()!=null,SysRole::getPid,role.getPid()).isNull(role.getPid()==null,SysRole::getPid);
        if(StrUtil.isNotBlank(role.getId())){//修改
            // The row being edited is excluded, so saving it with its own name does not count as a
            // duplicate.
            wrapper.ne(SysRole::getId,role.getId());
            SysRole oldRole=getById(role.getId());
            if(oldRole!=null){
                role.setCreateTime(oldRole.getCreateTime());
                role.setParents(oldRole.getParents());
                role.setLevel(oldRole.getLevel());
                role.setSort(oldRole.getSort());
                role.setCreatorid(oldRole.getCreatorid());

            }else{
                throw new Exception("角色不存在！");
            }
            //如果名称改变
            renamed=oldRole!=null&&!oldRole.getName().equals(role.getName());
        }else{//新增
            SysRole pRole=this.getById(role.getPid());
            //设置层级
            int level=(pRole==null? 1:(pRole.getLevel()+1));
            role.setLevel(level);
            //排序
            LambdaQueryWrapper<SysRole> queryWrapper= Wrappers.lambdaQuery();
            queryWrapper.eq(role.getPid()!=null,SysRole::getPid,role.getPid()).isNull(role.getPid()==null,SysRole::getPid);
            queryWrapper.orderByDesc(SysRole::getSort);
            queryWrapper.last(" limit 1");
            // Takes the highest sort among the future siblings. For siblings with sorts 1, 2 and 5
            // the new role gets 6, and a first child gets 1.
            SysRole lastRole=getOne(queryWrapper);
            if(lastRole==null){
                role.setSort(1);
            }else{
                role.setSort(lastRole.getSort()+1);
            }
            //自动生成的字段
            String parents="";
            if(pRole!=null){
                // Example: a parent with id b and parents a gives a/b, and a parent with blank
                // parents gives just b.
                parents=StrUtil.isBlank(pRole.getParents())?pRole.getId():(pRole.getParents()+"/"+pRole.getId());
            }
            role.setParents(parents);
            // Only business administrators are recorded as creator, which lets queryTree and
            // findOne show them the roles they created.
            if(isBizAdmin){
                role.setCreatorid(userId);
            }
        }
        // The duplicate check uses the wrapper built at the top, so it covers both insert and
        // update.
        int iCount= this.count(wrapper);
        if(iCount>0){
            throw new Exception("角色【"+role.getName()+"】已存在！");
        }
        //所有父名称
        buildAllName(role);
        this.saveOrUpdate(role);
        // 改名后，下级的全称随之更新（须在本角色保存之后）
        if(renamed){
            buildChildALlName(role);
        }
    }

    /**
     * Builds the role tree from all groups (type 0) plus the roles (type 1) that match
     * filterParam, each set in sort order, merged and shaped by constructTree.
     */
    @Override
    public List<SysRole> queryTree(String filterParam) throws Exception {
        String userId=getCurrentUserId();
        SysUser user= sysUserMapper.selectById(userId);
        if(user==null||user.getCatalog()==null){
            throw new Exception("用户无权限");
        }
        boolean isBizAdmin=user.getCatalog()== RoleLevel.bizAdmin.getValue();
        LambdaQueryWrapper<SysRole> wrapper = Wrappers.lambdaQuery();
        // Groups are loaded without the filter, so filterParam narrows only the type 1 roles.
        wrapper.eq(SysRole::getType,0);

        wrapper.orderByAsc(SysRole::getSort);
        List<SysRole> list = list(wrapper);

        // A null filter is turned into "" before it reaches the query builder.
        if (filterParam == null) {
            filterParam = "";
        }

        MPJQueryMapperUtil<SysRole> qmu = new MPJQueryMapperUtil();
        MPJLambdaWrapper<SysRole> queryWrapper = qmu.queryMapper(filterParam,SysRole.class);
        queryWrapper.eq(SysRole::getType,1);

        queryWrapper.orderByAsc(SysRole::getSort);
        if(isBizAdmin){
            List<String> roleIds=queryBizRoleIds(userId);


            // A single "0" entry keeps the IN list non-empty when the administrator manages no
            // roles.
            if(roleIds.size()==0){
                roleIds.add("0");
            }
            queryWrapper.in(SysRole::getId,roleIds);
        }

        List<SysRole> roleList = list(queryWrapper);
        if(isBizAdmin){
            LambdaQueryWrapper<SysRole> subQueryWrapper = Wrappers.lambdaQuery();
            subQueryWrapper.eq(SysRole::getCreatorid,userId);
            subQueryWrapper.eq(SysRole::getType,1);
            // Roles the administrator created are added without filterParam applied, so a role
            // that is both managed and self-created appears twice.
            List<SysRole>  selfRoleList = list(subQueryWrapper);
            roleList.addAll(selfRoleList);
        }
        if(isBizAdmin){
            // Only groups that are the direct parent of a visible role are kept and higher groups
            // are dropped; constructTree then treats the lowest remaining level as the roots.
            List<String> pids=roleList.stream().map(i->i.getPid()).collect(Collectors.toList());
            list=list.stream().filter(i->pids.contains(i.getId())).collect(Collectors.toList());
        }


        // Groups come first in the merged list, so in each children list built by constructTree
        // the child groups precede the child roles whatever their sort values.
        list.addAll(roleList);
        return constructTree(list);
    }

    /**
     * Returns the manage values of the user's role-type BizManagerRange rows. The empty case
     * returns a new ArrayList, to which callers add.
     */
    private List<String> queryBizRoleIds(String userId){
        LambdaQueryWrapper<BizManagerRange> subQueryWrapper = Wrappers.lambdaQuery();
        subQueryWrapper.eq(BizManagerRange::getUserid,userId);
        subQueryWrapper.eq(BizManagerRange::getManageType, ManagerType.role.getValue());
        List<BizManagerRange> bizRanges = bizManagerRangeMapper.selectList(subQueryWrapper);
        if(bizRanges==null||bizRanges.size()==0){
            return new ArrayList<>();
        }
        return bizRanges.stream().map(item->item.getManageValue()).collect(Collectors.toList());
    }

    /**
     * Lists roles matching filterParam, ordered by the f_sort column, with no per-user narrowing.
     */
    @Override
    public List<SysRole> queryList(String filterParam) throws Exception {
        MyBatisQueryMapperUtils<SysRole> qmu=new MyBatisQueryMapperUtils();
        QueryWrapper queryWrapper = qmu.queryMapper(filterParam,SysRole.class);
        queryWrapper.orderByAsc("f_sort");
        return list(queryWrapper);
    }

    /**
     * Returns the ancestors the mapper finds for id, in the reverse of the mapper's order.
     */
    @Override
    public List<SysRole> queryAllParentRole(String id) {
        List<SysRole> roles= baseMapper.getAllParentRole(id);
        Collections.reverse(  roles);
        return roles;
    }

    /**
     * page and size go to the MyBatis-Plus Page unchanged; rows are filtered by filterParam and
     * ordered by f_sort.
     */
    @Override
    public IPage<SysRole> queryPage(String filterParam,int page,int size) throws Exception {
        MyBatisQueryMapperUtils<SysRole> qmu=new MyBatisQueryMapperUtils();
        QueryWrapper queryWrapper = qmu.queryMapper(filterParam,SysRole.class);
        //构造排序字段
        queryWrapper.orderByAsc("f_sort");
        Page<SysRole> pages=new Page(page, size);
        return   page(pages, queryWrapper);
    }

    /**
     * Resolves the role's SysRolePermission links to permission rows. With no links it returns an
     * empty list at once, so listByIds is never called without ids.
     */
    @Override
    public List<SysPermission> queryPermissionByRoleId(String roleId) {
        LambdaQueryWrapper<SysRolePermission> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysRolePermission::getRoleid,roleId);
        List<SysRolePermission> relObjs=sysRolePermissionService.list(wrapper);
        List<String> relIds=relObjs.stream().map(x->x.getPermissionid()).collect(Collectors.toList());
        if(relIds.size()==0){
            return new ArrayList<>();
        }
        return sysPermissionService.listByIds(relIds);
    }

    /**
     * 角色权限关系保存
     * @param roleId
     * @param permissionIds
     */
    @Override
    public void saveRolePermissions(String roleId, String permissionIds) {
        LambdaQueryWrapper<SysRolePermission> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysRolePermission::getRoleid,roleId);
        // Existing links are removed first, so a blank permissionIds clears all of the role's
        // permissions.
        sysRolePermissionService.remove(wrapper);
        if(StrUtil.isBlank(permissionIds)){
            return;
        }
        String[] permissionIdArr=permissionIds.split(",");
        List<SysRolePermission> rolePermissions=new ArrayList<>();
        List<String> permissionIdList=new ArrayList<>();
        // Duplicates are skipped and first-seen order is kept: "p1,p2,p1" saves p1 and p2. Entries
        // are not trimmed, so " p2" and "p2" count as different ids.
        for(String permissionId:permissionIdArr){
            if(!permissionIdList.contains(permissionId)){
                SysRolePermission rolePermission=new SysRolePermission();
                rolePermission.setPermissionid(permissionId);
                rolePermission.setRoleid(roleId);
                rolePermissions.add(rolePermission);
                permissionIdList.add(permissionId);
            }
        }
        sysRolePermissionService.saveBatch(rolePermissions);

    }

    /**
     * Loads a role and, only when it is a group (type 0), attaches its direct children that match
     * filterParam, in sort order. Roles of type 1 and unknown ids come back without children.
     */
    @Override
    public SysRole findOne(String id, String filterParam) throws Exception {
        SysRole role= getById(id);
        if (filterParam == null) {
            filterParam = "";
        }
        if(role!=null&&role.getType()==0){
            MPJQueryMapperUtil<SysRole> qmu=new MPJQueryMapperUtil();
            MPJLambdaWrapper<SysRole> queryWrapper = qmu.queryMapper(filterParam,SysRole.class);
            //查询子节点
            queryWrapper.eq(SysRole::getPid,id);
            queryWrapper.orderByAsc(SysRole::getSort);
            String userId=getCurrentUserId();
            SysUser user= sysUserMapper.selectById(userId);
            // An unknown user, or one without a catalog, gets the group without children instead
            // of an error, unlike queryTree and saveOrUp.
            if(user==null||user.getCatalog()==null){
                return role;
            }
            boolean isBizAdmin=user.getCatalog()== RoleLevel.bizAdmin.getValue();
            if(isBizAdmin){
                List<String> roleIds=queryBizRoleIds(userId);
                // A business administrator who manages no roles gets the group without children,
                // so even the roles they created under it are not shown.
                if(roleIds.size()==0){
                    return role;
                }
                queryWrapper.in(SysRole::getId,roleIds);
            }

            List<SysRole> childRoles= list(queryWrapper);
            if(isBizAdmin){
                LambdaQueryWrapper<SysRole> subQueryWrapper = Wrappers.lambdaQuery();
                subQueryWrapper.eq(SysRole::getCreatorid,userId);
                 subQueryWrapper.eq(SysRole::getPid,id);
                // Self-created children are added without the type or filterParam conditions and
                // may duplicate managed ones.
                List<SysRole>  selfRoleList = list(subQueryWrapper);
                childRoles.addAll(selfRoleList);
            }
            if(role!=null){
                role.setChildren(childRoles);
            }
        }

        return role;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void batchDelete(String ids) throws Exception {
        // Ids are comma-separated and deleted in order; the first exception stops the rest and
        // undoes what was deleted before it. Ids already gone, as a child of a group listed
        // before it, are skipped.
        if(StrUtil.isBlank(ids)){
            return;
        }
        List<String> idList=Arrays.asList(ids.split(","));
        for(String id:idList){
            deleteById(id);
        }
    }

    /**
     * Returns null, not an empty list, when no user is linked to the role; otherwise it returns
     * the linked users with organization and region names filled in.
     */
    @Override
    public List<SysUser> queryRelUsers(String roleId) {
        LambdaQueryWrapper<SysUserRole> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysUserRole::getRoleid,roleId);
        List<SysUserRole> userRoles= sysUserRoleService.list(wrapper);
        if(userRoles==null||userRoles.size()==0){
            return null;
        }
        // Each user then costs further queries: one for organizations, and for regions one plus
        // one per region.
        List<SysUser> users= userService.query(userRoles.stream().map(f->f.getUserid()).collect(Collectors.toList()));
        wrapperOrgAllNames(users);
        wrapperRegionAllNames(users);

        return users;
    }
    @Override
    public List<SysRole>  queryUserRoles(String userId){
        return baseMapper.queryUserRoles(userId);
    }

    /**
     * Moves role id among the siblings under pid: flag 1 to the top, 2 up one, 3 down one, 4 to
     * the bottom. Any other flag, fewer than two siblings, or an id not among them changes
     * nothing.
     */
    @Override
    public void sortRoles(String id,String pid, int flag) {
        // initSort first renumbers siblings whose sort values repeat, so the swaps below exchange
        // distinct numbers.
        List<SysRole> roles=initSort(pid);
        int iCount=roles.size();
        if(iCount<2){
            return ;
        }
        int index=roles.stream().map(i->i.getId()).collect(Collectors.toList()).indexOf(id);
        if(index<0){
            return;
        }
        SysRole curRole=roles.get(index);
        List<SysRole> otherRoles=roles.stream().filter(item->!item.getId().equals(id)).collect(Collectors.toList());

        switch (flag){
            case 1://置顶
                int start=2;
                // Example: sorts A1, B2, C3 with C moved to the top give C1, A2, B3. roles holds
                // the same objects as otherRoles, so saving roles writes every new sort.
                curRole.setSort(1);
                for(SysRole role:otherRoles){
                    role.setSort(start);
                    start++;
                }
                otherRoles.add(curRole);
                this.updateBatchById(roles);
                break;
            case 2://上移1
                // Swaps sort with the previous sibling: A1, B2, C3 with C moved up give B3, C2. A
                // role at index 0 is already first and is left alone.
                if(index>0){
                    SysRole changRole=roles.get(index-1);
                    int iSort=changRole.getSort();
                    changRole.setSort(curRole.getSort());
                    curRole.setSort(iSort);
                    this.updateById(curRole);
                    this.updateById(changRole);
                }
                break;
            case 3: //下移1
                // Mirror of the move up; the last sibling cannot move down.
                if(index<iCount-1){
                    SysRole changRole=roles.get(index+1);
                    int iSort=changRole.getSort();
                    changRole.setSort(curRole.getSort());
                    curRole.setSort(iSort);
                    this.updateById(curRole);
                    this.updateById(changRole);
                }
                break;
            case 4: //置底
                // The others are renumbered 1 to n-1 in order, and the moved role gets n.
                int start2=1;
                for(SysRole role:otherRoles){
                    role.setSort(start2);
                    start2++;
                }
                curRole.setSort(start2);
                otherRoles.add(curRole);
                this.updateBatchById(roles);
                break;
        }

    }

    /**
     * Returns the siblings under pid (null means top level) in sort order. When two or more share
     * a sort value, it first renumbers them 1 to n in that order.
     */
    @Override
    public List<SysRole> initSort(String pid) {
        LambdaQueryWrapper<SysRole> queryWrapper=Wrappers.lambdaQuery();
        if(pid==null){
            queryWrapper.isNull(SysRole::getPid);
        }else{
            queryWrapper.eq(SysRole::getPid,pid);
        }
        queryWrapper.orderByAsc(SysRole::getSort);
        List<SysRole> roles=this.list(queryWrapper);
        int iCount=roles.size();
        if(iCount<2){
            return roles;
        }
        LambdaQueryWrapper<SysRole> queryWrapper2=Wrappers.lambdaQuery();
        if(pid==null){
            queryWrapper2.isNull(SysRole::getPid);
        }else{
            queryWrapper2.eq(SysRole::getPid,pid);
        }
        // Grouping by sort counts the distinct values, and fewer distinct values than rows means a
        // duplicate. Example: sorts 1, 1, 3 give two groups for three rows and become 1, 2, 3,
        // while gaps such as 1, 3, 7 are kept.
        queryWrapper2.groupBy(SysRole::getSort);
        queryWrapper2.select(SysRole::getSort);
        List list2=listMaps(queryWrapper2);
        int iCount2=list2.size();
        if(iCount>iCount2){
            for (int i = 0; i < roles.size(); i++) {
                SysRole role = roles.get(i);
                role.setSort(i + 1);
            }
            this.updateBatchById(roles);
        }

        return roles;

    }

    /**
     * Moves role id next to refRole (type before or after, taking refRole's parent, level and
     * parents) or inside it as its last child (type inner). It then rewrites the descendants and
     * renumbers the new siblings.
     */
    @Override
    public void dragRoleNode(String id, String refId, String type) throws Exception {
        SysRole role=this.getById(id);
        SysRole refRole=this.getById(refId);
        String pid=refRole.getPid();
        role.setLevel(refRole.getLevel());
        role.setParents(refRole.getParents());
        //设置父
        if(type.equals("inner")){
            pid=refRole.getId();
            role.setLevel(refRole.getLevel()+1);
            // Same path rule as in saveOrUp: the moved role's parents become refRole's parents
            // plus refRole's id.
            role.setParents(StrUtil.isBlank(refRole.getParents())?refRole.getId():refRole.getParents()+"/"+refRole.getId());
        }
        role.setPid(pid);
        buildAllName(role);
        //先更新父
        this.saveOrUpdate(role);
        buildChildALlName(role);
        // The siblings are renumbered 1..n in their order, with the role placed just before (before)
        // or after (after) refRole, or last (inner).
        List<SysRole> roles=initSort(pid).stream().filter(item->!item.getId().equals(id)).collect(Collectors.toList());
        int index=roles.stream().map(SysRole::getId).collect(Collectors.toList()).indexOf(refId);
        // Any type other than inner or after inserts at refRole's index, that is before it.
        // Example: siblings A, B, C with refRole B and type after give A, B, role, C with sorts 1
        // to 4. For inner, refRole is the parent and index is not used.
        roles.add(type.equals("inner")?roles.size():type.equals("after")?index+1:index,role);
        for (int i = 0; i < roles.size(); i++) {
            roles.get(i).setSort(i + 1);
        }
        this.updateBatchById(roles);
    }

    /**
     * Counts the roles matching filterParam.
     */
    @Override
    public int queryCount(String filterParam) throws Exception {
        MyBatisQueryMapperUtils<SysRole> qmu=new MyBatisQueryMapperUtils();
        QueryWrapper queryWrapper = qmu.queryMapper(filterParam,SysRole.class);

        return this.count(queryWrapper);
    }

    /**
     * 根据ID递归删除所有子节点
     * @param id
     */
    private void deleteById(String id) throws Exception{
        // An unknown id returns silently. A role (type 1) with linked users throws, and one
        // without them has its permission links removed first. A group deletes its children
        // depth-first before itself, so a linked role anywhere below it stops the delete midway,
        // with the exception passed up to the caller.
        SysRole role=this.getById(id);
        if(role==null){
            return;
        }
        if(role.getType()==1){
            //已关联用户的角色不能删除
            LambdaQueryWrapper<SysUserRole> wrapper = Wrappers.lambdaQuery();
            wrapper.eq(SysUserRole::getRoleid,id);
            int iCount=sysUserRoleService.count(wrapper);
            if(iCount>0){
                throw new Exception("该角色下已关联用户，不能删除!");
            }else{//删除角色权限
                LambdaQueryWrapper<SysRolePermission> wrapper2 = Wrappers.lambdaQuery();
                wrapper2.eq(SysRolePermission::getRoleid,id);
                sysRolePermissionService.remove(wrapper2);
            }
        }else{
            LambdaQueryWrapper<SysRole> wrapper = Wrappers.lambdaQuery();
            wrapper.eq(SysRole::getPid,id);
            List<SysRole> subRoles = list(wrapper);
            //递归删除
            for (SysRole subRole : subRoles)
            {
                deleteById(subRole.getId());
            }
        }

        removeById(id);

    }

    /**
     * 构造树形
     * @param list
     * @return
     */
    private List<SysRole> constructTree(List<SysRole> list){
        // Roots are the items whose level equals the smallest level found, with 99 as the starting
        // bound. Each item is grouped under its pid unless that pid is blank or "-1".
        int minLevel=99;
        Map<String, List<SysRole>> mapParam = new HashMap<>();
        for (SysRole role : list) {
            String key = role.getPid();
            if (!StringUtils.isEmpty(key) && !key.equals("-1")) {
                if (mapParam.containsKey(key)) {
                    mapParam.get(key).add(role);
                } else {
                    List<SysRole> childList = new ArrayList<>();
                    childList.add(role);
                    mapParam.put(key, childList);
                }
            }
            if(role.getLevel()<minLevel){
                minLevel=role.getLevel();
            }
        }
        List<SysRole> results=new ArrayList<>();
        for (SysRole role : list) {
            String key = role.getId();
            // Children lists keep input order and are attached whether or not the item is a root.
            // An item above the minimum level whose parent is not in the list appears nowhere in
            // the result.
            if (StringUtils.isNotBlank(key) &&mapParam.containsKey(key)) {
                role.setChildren(mapParam.get(key));
            }
            if(role.getLevel()==minLevel){
                results.add(role);
            }
        }
        return results;
    }

    /**
     * 构造全名：按保存后的角色重建并保存其下级的路径、层级和全称，逐级向下
     * @param role
     */
    private void buildChildALlName(SysRole role){
        // The role must be saved first, since buildAllName reads every ancestor name, including
        // this role's, from the database. Example: a role r with parents a gives its children
        // parents a/r and a level one deeper than r.
        LambdaQueryWrapper<SysRole> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysRole::getPid,role.getId());
        List<SysRole> roles=list(wrapper);
        for (SysRole subRole : roles)
        {
            subRole.setParents(StrUtil.isBlank(role.getParents())?role.getId():role.getParents()+"/"+role.getId());
            subRole.setLevel(role.getLevel()+1);
            buildAllName(subRole);
            this.updateById(subRole);
            // Depth-first: each child is updated, then its own subtree is rebuilt from the child's
            // new path and level.
            buildChildALlName(subRole);
        }
    }
    /**
     * allname is the names of the roles in the parents path, each followed by "/" in path order
     * (root first), then the role's own name. A blank path gives the name alone.
     */
    private void buildAllName(SysRole role){
        String parents=role.getParents();
        if(StrUtil.isBlank(parents)){
            role.setAllname(role.getName());
        }else {
            List<String> pRoleIds=Arrays.asList(parents.split("/"));
            // selectBatchIds returns rows in no set order, so they are sorted by each id's
            // position in the path; ids with no row are left out of the name. Example: parents
            // a/b, with names A and B and own name R, give A/B/R.
            List<SysRole> pRoles=baseMapper.selectBatchIds(pRoleIds);
            pRoles.sort(java.util.Comparator.comparingInt(pRole->pRoleIds.indexOf(pRole.getId())));
            String allName="";
            for(SysRole pRole:pRoles){
                allName+=pRole.getName()+"/";
            }
            allName+=role.getName();
            role.setAllname(allName);
        }
    }

    /**
     * Sets each user's orgNames to the names of the organizations queryUserOrgs returns for that
     * user, with one query per user.
     */
    private void wrapperOrgAllNames(List<SysUser> users){
        Map<String,String> orgDataMap=new HashMap<>();
        for(SysUser user:users){
            List<SysOrganization> orgs= sysOrganizationMapper.queryUserOrgs(user.getId());
            List<String> orgAllNames=orgs.stream().map(x->x.getName()).collect(Collectors.toList());
            user.setOrgNames(orgAllNames);
        }

    }

    /**
     * Sets each user's regionNames to one entry per region: the chain getAllParentRegion returns
     * for the region's code, reversed and joined with "/".
     */
    private void wrapperRegionAllNames(List<SysUser> users){

        for(SysUser user:users){
            List<String> allRegionNames=new ArrayList<>();
            List<SysRegion> regions=sysRegionMapper.queryUserRegions(user.getId());
            for(SysRegion region:regions){
                List   <SysRegion> parentRegion= sysRegionMapper.getAllParentRegion(region.getCode());
                Collections.reverse(parentRegion);
                allRegionNames.add(StrUtil.join("/",parentRegion.stream().map(SysRegion::getName).collect(Collectors.toList())));
            }
            user.setRegionNames(allRegionNames);
        }
    }


    /**
     * Takes the current request from HttpServletUtil and asks the OAuth2 service for the user id
     * it carries.
     */
    private String getCurrentUserId(){
        HttpServletRequest request= HttpServletUtil.getRequest();
        return auth2Service.queryCurrentUserId(request);
    }
}
