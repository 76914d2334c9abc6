/*
 * Serves sub-function groups as trees of groups that hold their sub-functions, and saves groups
 * with a unique name and a sort position appended at the end. Both listing methods gather groups
 * and sub-functions first and pass them to buildTree. buildTree attaches to each group the
 * sub-functions whose groupid matches. It keeps only the groups that have such children or whose
 * id is in the given list.
 */
package com.garralin.design.biz.service.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.base.support.query.MyBatisQueryMapperUtils;
import com.garralin.design.biz.entity.SysSubFunction;
import com.garralin.design.biz.entity.SysSubFunctionGroup;
import com.garralin.design.biz.mapper.SysSubFunctionGroupMapper;
import com.garralin.design.biz.service.ISysSubFuncitonGroupService;
import com.garralin.design.biz.service.ISysSubFunctionService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SysSubFuncitonGroupServiceImpl
    extends
      ServiceImpl<SysSubFunctionGroupMapper, SysSubFunctionGroup>
    implements
      ISysSubFuncitonGroupService {

  @Autowired
  private ISysSubFunctionService privilegeService;

  @Override
  public List<SysSubFunctionGroup> listByFilter(String filterParam) throws Exception {
    // One filter string is applied to both groups and sub-functions, so a group shows up if its
    // own fields match or any of its sub-functions match.
    if (filterParam == null) {
      filterParam = "";
    }
    // All groups are loaded unfiltered, so a group with matching sub-functions is included even
    // when the group itself does not match.
    List<SysSubFunctionGroup> allGroups = this.list();
    MyBatisQueryMapperUtils<SysSubFunctionGroup> qmu = new MyBatisQueryMapperUtils<SysSubFunctionGroup>();
    QueryWrapper queryWrapper = qmu.queryMapper(filterParam, SysSubFunctionGroup.class);
    List<SysSubFunctionGroup> groups = this.list(queryWrapper);
    List<String> filterGroupIds = groups.stream()
        .map(x -> x.getId())
        .collect(Collectors.toList());

    MyBatisQueryMapperUtils<SysSubFunction> qmuChild = new MyBatisQueryMapperUtils<SysSubFunction>();
    QueryWrapper queryWrapperChild = qmuChild.queryMapper(filterParam, SysSubFunction.class);
    List<SysSubFunction> childrens = this.privilegeService.list(queryWrapperChild);

    return buildTree(filterGroupIds, allGroups, childrens);
  }

  @Override
  public List<SysSubFunctionGroup> listBySubFunctionIds(List<String> subFunctionIds) {
    List<SysSubFunction> subFunctions = this.privilegeService.listByIds(subFunctionIds);
    // Groups are found from the sub-functions' deduplicated groupid values, and each group gets
    // only the requested sub-functions.
    List<String> groupIds = subFunctions.stream().map(f->f.getGroupid()).distinct().collect(Collectors.toList());
    List<SysSubFunctionGroup> groups = this.listByIds(groupIds);

    return buildTree(groupIds, groups, subFunctions);
  }

  @Override
  public void saveOrUp(SysSubFunctionGroup group) throws Exception {
    LambdaQueryWrapper<SysSubFunctionGroup> wrapper = Wrappers.lambdaQuery();
    // Group names are unique across all groups, not within any parent.
    wrapper.eq(SysSubFunctionGroup::getName, group.getName());

    if (StrUtil.isNotBlank(group.getId())) {
      // On update the group's own row is excluded from the duplicate check.
      wrapper.ne(SysSubFunctionGroup::getId, group.getId());
      group.setUpdateTime(new Date());
    } else {
      // A new group is placed last: the highest sort plus one, or 1 for an empty table.
      group.setSort(getNextOrder());
      group.setCreateTime(new Date());
      group.setUpdateTime(new Date());
    }

    // 判断是否重名
    int iCount = this.count(wrapper);
    if (iCount > 0) {
      throw new Exception("组名: " + group.getName() + "  已存在！");
    }
    this.saveOrUpdate(group);
  }

  private int getNextOrder() {
    SysSubFunctionGroup group = this.getOne(new LambdaQueryWrapper<SysSubFunctionGroup>()
        .orderByDesc(SysSubFunctionGroup::getSort)
        .last("limit 1"));

    if (group == null) {
      return 1;
    } else {
      return group.getSort() + 1;
    }
  }

  private List<SysSubFunctionGroup> buildTree(List<String> filterGroupIds,
      List<SysSubFunctionGroup> allGroups, List<SysSubFunction> childrens) {
    List<SysSubFunctionGroup> results = new ArrayList<SysSubFunctionGroup>();
    boolean flag = false;
    for (SysSubFunctionGroup group : allGroups) {
      // Each group scans the whole child list, so the cost grows with groups times sub-functions.
      // Every group in allGroups gets its children set, including groups left out of the results.
      List<SysSubFunction> filterList = childrens.stream()
          .filter(u -> u.getGroupid().equals(group.getId()))
          .collect(Collectors.toList());

      group.setChildren(filterList);

      // A group with no matching sub-functions is still kept when its id is in filterGroupIds.
      flag = filterList.size() > 0 || filterGroupIds.contains(group.getId());
      if (flag) {
        results.add(group);
      }
    }

    return results;
  }
}
