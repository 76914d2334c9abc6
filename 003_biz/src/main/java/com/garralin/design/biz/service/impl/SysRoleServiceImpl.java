/*
 * Manages a tree of roles stored as SysRole rows, where each row points to its parent through pid
 * and also stores its depth (level), the slash-joined ancestor id path (parents), a slash-joined
 * name path (allname) and a sort position among its siblings. Saving, dragging and deleting keep
 * these derived fields in step. buildAllName reads ancestor names back from the database, so a
 * role is saved before buildChildALlName rebuilds its descendants. Type 1 rows carry permission
 * links and user links, while other rows are groups whose children are deleted with them. initSort
 * repairs sibling order before sortRoles and dragRoleNode assign new sort values.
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
import com.garralin.design.biz.entity.SysPermission;
import com.garralin.design.biz.entity.SysRole;
import com.garralin.design.biz.entity.SysRolePermission;
import com.garralin.design.biz.entity.SysUser;
import com.garralin.design.biz.entity.SysUserRole;
import com.garralin.design.biz.mapper.SysOrganizationMapper;
import com.garralin.design.biz.mapper.SysRoleMapper;
import com.garralin.design.biz.mapper.SysUserMapper;
import com.garralin.design.biz.service.ISysPermissionService;
import com.garralin.design.biz.service.ISysRolePermissionService;
import com.garralin.design.biz.service.ISysRoleService;
import com.garralin.design.biz.service.ISysUserRoleService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SysRoleServiceImpl extends ServiceImpl<SysRoleMapper, SysRole>
    implements
      ISysRoleService {

  @Autowired
  ISysRolePermissionService sysRolePermissionService;
  @Autowired
  ISysPermissionService sysPermissionService;
  @Autowired
  SysUserMapper sysUserMapper;
  @Autowired
  SysOrganizationMapper sysOrganizationMapper;
  @Autowired
  ISysUserRoleService sysUserRoleService;

  @Override
  public void saveOrUp(SysRole role) throws Exception {
    // Set only when an existing role changes its name, because the allname of every descendant
    // contains this name and must then be rebuilt.
    boolean renamed = false;
    LambdaQueryWrapper<SysRole> wrapper = Wrappers.lambdaQuery();
    wrapper.eq(SysRole::getName, role.getName());
    // Duplicate names are checked only among siblings: the same pid, or pid IS NULL for top-level
    // roles.
    wrapper.eq(role.getPid() != null, SysRole::getPid, role.getPid()).isNull(role.getPid() == null, SysRole::getPid);

    if (StrUtil.isNotBlank(role.getId())) {
      // On update the role's own row is excluded, so saving it under its unchanged name does not
      // count as a duplicate.
      wrapper.ne(SysRole::getId, role.getId());

      SysRole oldRole = this.getById(role.getId());
      // An update keeps the stored createTime, parents, level and sort, overwriting whatever the
      // caller put in those fields.
      if (oldRole != null) {
        // 保持不变的属性
        role.setCreateTime(oldRole.getCreateTime());
        role.setParents(oldRole.getParents());
        role.setLevel(oldRole.getLevel());
        role.setSort(oldRole.getSort());
      } else {
        throw new Exception("角色不存在！");
      }
      renamed = oldRole != null && !oldRole.getName().equals(role.getName());
    } else {
      SysRole pRole = this.getById(role.getPid());
      // 设置属性
      {
        // A new role goes one level below its parent, or gets level 1 when no parent row is found.
        int level = pRole == null ? 1 : pRole.getLevel() + 1;
        role.setLevel(level);

        // The new role is placed last among its siblings: the highest sibling sort plus one, or 1
        // when it has none; siblings sorted 1, 2, 5 give 6.
        LambdaQueryWrapper<SysRole> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(role.getPid() != null, SysRole::getPid, role.getPid()).isNull(role.getPid() == null, SysRole::getPid);
        queryWrapper.orderByDesc(SysRole::getSort);
        queryWrapper.last(" limit 1");
        SysRole lastRole = this.getOne(queryWrapper);
        if (lastRole == null) {
          role.setSort(1);
        } else {
          role.setSort(lastRole.getSort() + 1);
        }
        String parents = "";
        // The path is the parent's own path plus the parent id: a parent with parents "a" and id
        // "b" gives "a/b", and a top-level parent "b" gives "b".
        if (pRole != null) {
          parents = StrUtil.isBlank(pRole.getParents())
              ? pRole.getId()
              : pRole.getParents() + "/" + pRole.getId();
        }
        role.setParents(parents);
      }
    }

    // 判断是否重名
    int iCount = this.count(wrapper);
    if (iCount > 0) {
      throw new Exception("角色【" + role.getName() + "】已存在！");
    }
    // allname is built from the parents path set above, reading the ancestors' current names from
    // the table.
    this.buildAllName(role);
    this.saveOrUpdate(role);
    // 改名后，下级的全称随之更新（须在本角色保存之后）
    if (renamed) {
      this.buildChildALlName(role);
    }
  }

  @Override
  public List<SysRole> queryTree(String filterParam) throws Exception {
    // Every type 0 row is loaded regardless of the filter, so the tree keeps its branches; the
    // caller's filter narrows only the second query.
    LambdaQueryWrapper<SysRole> wrapper = Wrappers.lambdaQuery();
    wrapper.eq(SysRole::getType, 0);
    wrapper.orderByAsc(SysRole::getSort);
    List<SysRole> list = this.list(wrapper);

    // The appended token adds a type condition to the caller's filter string for the second query.
    filterParam = filterParam + ";type_EQ_1";
    MyBatisQueryMapperUtils<SysRole> qmu = new MyBatisQueryMapperUtils<SysRole>();
    QueryWrapper queryWrapper = qmu.queryMapper(filterParam, SysRole.class);
    queryWrapper.orderByAsc("f_sort");
    List<SysRole> roleList = this.list(queryWrapper);

    // Type 0 rows by sort come first, then the filtered rows by f_sort, and constructTree keeps
    // this order inside each children list.
    list.addAll(roleList);
    return constructTree(list);
  }

  @Override
  public List<SysRole> queryList(String filterParam) throws Exception {
    MyBatisQueryMapperUtils<SysRole> qmu = new MyBatisQueryMapperUtils<SysRole>();
    QueryWrapper queryWrapper = qmu.queryMapper(filterParam, SysRole.class);
    queryWrapper.orderByAsc("f_sort");
    return this.list(queryWrapper);
  }

  @Override
  public IPage<SysRole> queryPage(String filterParam, int page,
      int size) throws Exception {
    MyBatisQueryMapperUtils<SysRole> qmu = new MyBatisQueryMapperUtils<SysRole>();
    QueryWrapper queryWrapper = qmu.queryMapper(filterParam, SysRole.class);
    queryWrapper.orderByAsc("f_sort");
    Page<SysRole> pages = new Page<SysRole>(page, size);
    return this.page(pages, queryWrapper);
  }

  @Override
  public List<SysPermission> queryPermissionByRoleId(String roleId) {
    LambdaQueryWrapper<SysRolePermission> wrapper = Wrappers.lambdaQuery();
    wrapper.eq(SysRolePermission::getRoleid, roleId);
    List<SysRolePermission> relObjs = this.sysRolePermissionService
        .list(wrapper);

    List<String> relIds = relObjs.stream()
        .map(x -> x.getPermissionid())
        .collect(Collectors.toList());
    // A role with no permission links gets an empty list without running the id lookup.
    if (relIds.size() == 0) {
      return new ArrayList<SysPermission>();
    }

    return this.sysPermissionService
        .listByIds(relIds);
  }

  @Override
  public void saveRolePermissions(String roleId, String permissionIds) {
    LambdaQueryWrapper<SysRolePermission> wrapper = Wrappers.lambdaQuery();
    wrapper.eq(SysRolePermission::getRoleid, roleId);
    // Existing links are deleted first, so the call replaces the whole set; a blank permissionIds
    // leaves the role with no permissions.
    this.sysRolePermissionService.remove(wrapper);
    if (StrUtil.isBlank(permissionIds)) {
      return;
    }
    String[] permissionIdArr = permissionIds.split(",");

    List<SysRolePermission> rolePermissions = new ArrayList<SysRolePermission>();
    List<String> permissionIdList = new ArrayList<String>();
    // Duplicate ids are kept once, in first-seen order: "p1,p2,p1" saves two links, p1 and p2.
    for (String permissionId : permissionIdArr) {
      if (!permissionIdList.contains(permissionId)) {
        SysRolePermission rolePermission = new SysRolePermission();
        rolePermission.setPermissionid(permissionId);
        rolePermission.setRoleid(roleId);
        rolePermissions.add(rolePermission);

        permissionIdList.add(permissionId);
      }
    }
    this.sysRolePermissionService.saveBatch(rolePermissions);

  }

  @Override
  public SysRole findOne(String id, String filterParam) throws Exception {
    SysRole role = this.getById(id);

    if (filterParam == null) {
      filterParam = "";
    }

    // For a type 0 row, the children whose pid equals id are attached, narrowed by the caller's
    // filter and sorted by f_sort.
    if (role.getType() == 0) {
      filterParam = filterParam + ";pid_EQ_" + id;
      MyBatisQueryMapperUtils<SysRole> qmu = new MyBatisQueryMapperUtils<SysRole>();
      QueryWrapper queryWrapper = qmu.queryMapper(filterParam,
          SysRole.class);
      queryWrapper.orderByAsc("f_sort");
      List<SysRole> childRoles = this.list(queryWrapper);
      if (role != null) {
        role.setChildren(childRoles);
      }
    }
    return role;
  }

  /**
   * Deletes in list order. If one delete throws, nothing is deleted. Ids already gone, as a child
   * of a group listed before it, are skipped.
   */
  @Override
  @Transactional(rollbackFor = Exception.class)
  public void batchDelete(String ids) throws Exception {
    if (StrUtil.isBlank(ids)) {
      return;
    }
    // Each comma-separated id is deleted together with its subtree by deleteById.
    List<String> idList = Arrays.asList(ids.split(","));
    for (String id : idList) {
      this.deleteById(id);
    }
  }

  @Override
  public List<SysUser> queryRelUsers(String roleId) {
    List<SysUser> users = this.sysUserMapper.queryRolerUsers(roleId);
    // Each returned user gets the names of its organizations, with one query per user.
    this.wrapperOrgAllNames(users);

    return users;
  }

  /**
   * Moves role id within the children of pid: flag 1 moves it to the top, 2 up one place, 3 down
   * one place and 4 to the bottom; any other flag changes nothing.
   */
  @Override
  public void sortRoles(String id, String pid, int flag) {
    // 重新编号
    List<SysRole> roles = this.initSort(pid);

    // initSort has already made the sort values distinct, so swapping two values below really
    // swaps the two positions.
    int iCount = roles.size();
    if (iCount < 2) {
      return;
    }
    int index = roles.stream().map(i -> i.getId()).collect(Collectors.toList())
        .indexOf(id);
    // The id is not a child of pid, so nothing moves.
    if (index < 0) {
      return;
    }
    SysRole curRole = roles.get(index);
    List<SysRole> otherRoles = roles.stream()
        .filter(item -> !item.getId()
            .equals(id))
        .collect(Collectors.toList());

    switch (flag) {
      // curRole gets 1 and the others get 2..n in their current order; otherRoles holds the same
      // objects as roles, so saving roles writes all of them.
      case 1 : {
        int start = 2;
        curRole.setSort(1);
        for (SysRole role : otherRoles) {
          role.setSort(start);
          start++;
        }
        otherRoles.add(curRole);

        this.updateBatchById(roles);
        break;
      }
      case 2 : {
        // Swaps sort values with the previous sibling: with sorts 1, 2, 3 and the role at index 2,
        // it gets 2 and the previous one gets 3. At the top nothing happens.
        if (index > 0) {
          SysRole changRole = roles.get(index - 1);
          int iSort = changRole.getSort();
          changRole.setSort(curRole.getSort());
          curRole.setSort(iSort);

          this.updateById(curRole);
          this.updateById(changRole);
        }
        break;
      }
      case 3 :
        // Swaps with the next sibling; at the bottom nothing happens.
        if (index < iCount - 1) {
          SysRole changRole = roles.get(index + 1);
          int iSort = changRole.getSort();
          changRole.setSort(curRole.getSort());
          curRole.setSort(iSort);

          this.updateById(curRole);
          this.updateById(changRole);
        }
        break;
      case 4 : {
        // The others get 1..n-1 in order and curRole gets n.
        int start = 1;
        for (SysRole role : otherRoles) {
          role.setSort(start);
          start++;
        }
        curRole.setSort(start);
        otherRoles.add(curRole);

        this.updateBatchById(roles);
        break;
      }
    }
  }

  @Override
  public List<SysRole> initSort(String pid) {
    LambdaQueryWrapper<SysRole> queryWrapper = Wrappers.lambdaQuery();
    // A null pid selects the top-level roles.
    if (pid == null) {
      queryWrapper.isNull(SysRole::getPid);
    } else {
      queryWrapper.eq(SysRole::getPid, pid);
    }

    queryWrapper.orderByAsc(SysRole::getSort);
    List<SysRole> roles = this.list(queryWrapper);
    int iCount = roles.size();
    if (iCount < 2) {
      // 已经满足排序请求
      return roles;
    }
    LambdaQueryWrapper<SysRole> queryWrapper2 = Wrappers.lambdaQuery();
    if (pid == null) {
      queryWrapper2.isNull(SysRole::getPid);
    } else {
      queryWrapper2.eq(SysRole::getPid, pid);
    }
    // Grouping by sort yields one row per distinct sort value among these siblings.
    queryWrapper2.groupBy(SysRole::getSort);
    queryWrapper2.select(SysRole::getSort);
    List distinctSorts = this.listMaps(queryWrapper2);
    int distinctCount = distinctSorts.size();

    // Renumbering happens only when two siblings share a sort value: sorts 1, 1, 4 become 1, 2, 3,
    // while distinct values with gaps such as 1, 3, 7 stay as they are.
    if (iCount > distinctCount) {
      // 需要重新编号
      for (int i = 0; i < roles.size(); i++) {
        SysRole role = roles.get(i);
        role.setSort(i + 1);
      }
      this.updateBatchById(roles);
    }
    return roles;
  }

  /**
   * Moves role id next to refRole ("before" or "after") or into it as its last child ("inner");
   * any other type is handled like "before".
   */
  @Override
  public void dragRoleNode(String id, String refId, String type) throws Exception {
    SysRole role = this.getById(id);
    SysRole refRole = this.getById(refId);

    String pid = refRole.getPid();
    // For before and after, the role takes refRole's parent, level and parents, which makes it a
    // sibling of refRole.
    role.setLevel(refRole.getLevel());
    role.setParents(refRole.getParents());
    if (type.equals("inner")) {
      pid = refRole.getId();
      role.setLevel(refRole.getLevel() + 1);
      role.setParents(StrUtil.isBlank(refRole.getParents()) ? refRole.getId() : refRole.getParents() + "/" + refRole.getId());
    }
    role.setPid(pid);

    this.buildAllName(role);
    this.saveOrUpdate(role);
    // Descendants get a new parents path and level from the moved role, and their allname is
    // rebuilt.
    this.buildChildALlName(role);

    // The siblings are renumbered 1..n in their order, with the role placed just before (before)
    // or after (after) refRole, or last (inner).
    List<SysRole> roles = this.initSort(pid).stream().filter(item -> !item.getId().equals(id))
        .collect(Collectors.toList());
    // For inner, refId is the parent rather than a sibling, so index is -1 but is then not used.
    int index = roles.stream().map(SysRole::getId).collect(Collectors.toList()).indexOf(refId);
    roles.add(type.equals("inner") ? roles.size() : type.equals("after") ? index + 1 : index, role);
    for (int i = 0; i < roles.size(); i++) {
      roles.get(i).setSort(i + 1);
    }
    this.updateBatchById(roles);
  }

  /**
   * Deletes one role, and a missing id is a no-op. Type 1 rows are refused while any user is
   * linked to them; other rows delete their children recursively before themselves.
   */
  private void deleteById(String id) throws Exception {
    SysRole role = this.getById(id);
    if (role == null) {
      return;
    }

    if (role.getType() == 1) {
      LambdaQueryWrapper<SysUserRole> wrapper = Wrappers.lambdaQuery();
      wrapper.eq(SysUserRole::getRoleid, id);
      int iCount = this.sysUserRoleService.count(wrapper);
      // The exception rolls back the whole batchDelete transaction, including rows it has already
      // deleted.
      if (iCount > 0) {
        throw new Exception("该角色下已关联用户，不能删除!");
      }
      LambdaQueryWrapper<SysRolePermission> wrapper2 = Wrappers.lambdaQuery();
      wrapper2.eq(SysRolePermission::getRoleid, id);
      // Permission links are removed before the row itself.
      this.sysRolePermissionService.remove(wrapper2);

    } else {
      LambdaQueryWrapper<SysRole> wrapper = Wrappers.lambdaQuery();
      wrapper.eq(SysRole::getPid, id);
      List<SysRole> subRoles = this.list(wrapper);

      // A type 1 descendant with linked users throws here and stops the whole delete.
      for (SysRole subRole : subRoles) {
        this.deleteById(subRole.getId());
      }
    }
    this.removeById(id);
  }

  private List<SysRole> constructTree(List<SysRole> list) {
    // Roots are the rows whose level equals the lowest level seen, with the search starting from
    // 99.
    int minLevel = 99;
    Map<String, List<SysRole>> mapParam = new HashMap<String, List<SysRole>>();
    for (SysRole role : list) {
      String key = role.getPid();
      // Rows with an empty pid or pid "-1" are not attached as anyone's child.
      if (!StringUtils.isEmpty(key) && !key.equals("-1")) {
        if (mapParam.containsKey(key)) {
          mapParam.get(key).add(role);
        } else {
          List<SysRole> childList = new ArrayList<SysRole>();
          childList.add(role);
          mapParam.put(key, childList);
        }
      }
      if (role.getLevel() < minLevel) {
        minLevel = role.getLevel();
      }
    }

    List<SysRole> results = new ArrayList<SysRole>();
    for (SysRole role : list) {
      String key = role.getId();
      // A row whose parent is absent from the list is returned only if it has the lowest level;
      // with levels 1, 2, 3, a level-2 row whose parent was filtered out is dropped.
      if (StringUtils.isNotBlank(key) && mapParam.containsKey(key)) {
        role.setChildren(mapParam.get(key));
      }

      if (role.getLevel() == minLevel) {
        results.add(role);
      }
    }
    return results;
  }

  /**
   * Rebuilds and saves the parents, level and allname of the role's descendants from the saved
   * role, one level after the other.
   */
  private void buildChildALlName(SysRole role) {
    LambdaQueryWrapper<SysRole> wrapper = Wrappers.lambdaQuery();
    wrapper.eq(SysRole::getPid, role.getId());
    List<SysRole> roles = this.list(wrapper);
    for (SysRole subRole : roles) {
      // The child's path comes from the in-memory parent, so the recursion carries the new paths
      // down without rereading them.
      subRole.setParents(StrUtil.isBlank(role.getParents()) ? role.getId() : role.getParents() + "/" + role.getId());
      subRole.setLevel(role.getLevel() + 1);
      this.buildAllName(subRole);
      this.updateById(subRole);
      this.buildChildALlName(subRole);
    }
  }

  private void buildAllName(SysRole role) {
    String parents = role.getParents();
    if (StrUtil.isBlank(parents)) {
      role.setAllname(role.getName());
    } else {
      // Ancestors are reloaded by id and sorted back into path order: parents "a/b" with names
      // Root and Dept and own name Admin give "Root/Dept/Admin". Ids not found in the table are
      // left out of the name.
      List<String> pRoleIds = Arrays.asList(parents.split("/"));
      List<SysRole> pRoles = this.baseMapper.selectBatchIds(pRoleIds);
      pRoles.sort(Comparator.comparingInt(pRole -> pRoleIds.indexOf(pRole.getId())));

      String allName = "";
      for (SysRole pRole : pRoles) {
        allName += pRole.getName() + "/";
      }

      allName += role.getName();
      role.setAllname(allName);
    }
  }

  /**
   * Fills each user's orgNames with the names of the organizations returned for that user, using
   * one mapper call per user.
   */
  private void wrapperOrgAllNames(List<SysUser> users) {
    Map<String, List<SysUser>> map = new HashMap<String, List<SysUser>>();
    for (SysUser user : users) {
      List<SysOrganization> orgs = this.sysOrganizationMapper
          .queryUserOrgs(user.getId());
      List<String> orgAllNames = orgs.stream()
          .map(x -> x.getName())
          .collect(Collectors.toList());
      user.setOrgNames(orgAllNames);
    }
  }
}
