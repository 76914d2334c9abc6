/*
 * Serves permission groups together with their sub-functions. The two list methods gather groups
 * and sub-functions, then buildTree gives each group the sub-functions whose groupid equals its
 * id. It keeps a group if it has such children or if its id is in the supplied id list. saveOrUp
 * rejects a group name that is already used by another row and stamps timestamps. For a new group
 * it also sets sort to one past the current highest value before persisting.
 */
package com.garralin.design.biz.service.sys.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.base.support.query.MyBatisQueryMapperUtils;
import com.garralin.design.biz.entity.SysSubFunction;
import com.garralin.design.biz.entity.SysSubFunctionGroup;
import com.garralin.design.biz.mapper.SysSubFunctionGroupMapper;
import com.garralin.design.biz.service.sys.ISysSubFuncitonGroupService;
import com.garralin.design.biz.service.sys.ISysSubFunctionService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 权限分组 服务实现类
 *
 */
@Service
public class SysSubFuncitonGroupServiceImpl extends ServiceImpl<SysSubFunctionGroupMapper, SysSubFunctionGroup> implements ISysSubFuncitonGroupService {

	@Autowired
	private ISysSubFunctionService privilegeService;
	
	@Override
	public List<SysSubFunctionGroup> listByFilter(String filterParam) throws Exception {
		// A null filter becomes an empty string so that both queryMapper calls below receive a
		// non-null value.
		if(filterParam==null){
			filterParam = "";
		}

		// 全部组数据
		List<SysSubFunctionGroup> allGroups = list();

		// 符合的组数据
		MyBatisQueryMapperUtils<SysSubFunctionGroup> qmu = new MyBatisQueryMapperUtils<SysSubFunctionGroup>();
		// The same filter text is applied to groups here and to sub-functions below, so a group is
		// returned if it matches itself or if any of its sub-functions match.
		QueryWrapper queryWrapper = qmu.queryMapper(filterParam, SysSubFunctionGroup.class);
		List<SysSubFunctionGroup> groups = list(queryWrapper);
		List<String> filterGroupIds = groups.stream().map(x->x.getId()).collect(Collectors.toList());

		// 符合条件的权限
		MyBatisQueryMapperUtils<SysSubFunction> qmuChild = new MyBatisQueryMapperUtils<SysSubFunction>();
		QueryWrapper queryWrapperChild = qmuChild.queryMapper(filterParam, SysSubFunction.class);
		List<SysSubFunction> childrens = privilegeService.list(queryWrapperChild);
		
		// allGroups, not the filtered groups, is passed in, so a group that fails the filter but
		// owns matching sub-functions is still returned with only those sub-functions.
		groups = buildTree(filterGroupIds, allGroups, childrens);
		return groups;
	}

	@Override
	public List<SysSubFunctionGroup> listBySubFunctionIds(List<String> subFunctionIds) {
		List<SysSubFunction> subFunctions = privilegeService.listByIds(subFunctionIds);

		// 符合条件分组id
		List<String> groupIds = subFunctions.stream().map(f->f.getGroupid()).distinct().collect(Collectors.toList());
		// Only the groups referenced by the selected sub-functions are loaded, and every loaded id
		// is in groupIds, so buildTree keeps all of them, each holding only the selected
		// sub-functions.
		List<SysSubFunctionGroup> groups = listByIds(groupIds);
		groups = buildTree(groupIds, groups, subFunctions);

		return groups;
	}

	private List<SysSubFunctionGroup> buildTree(List<String> filterGroupIds, List<SysSubFunctionGroup> allGroups, List<SysSubFunction> childrens){
		List<SysSubFunctionGroup> results = new ArrayList<SysSubFunctionGroup>();
		boolean flag = false;
		for(SysSubFunctionGroup group : allGroups){
			// The whole child list is scanned once per group, so the cost grows with groups times
			// sub-functions.
			List<SysSubFunction> filterList = childrens.stream().filter(u -> u.getGroupid().equals(group.getId())).collect(Collectors.toList());
			// This mutates the passed-in group objects, so a group dropped from the results still
			// has its children set.
			group.setChildren(filterList);
			// 子节点不为空、自身符合条件
			flag = (filterList.size() > 0 || filterGroupIds.contains(group.getId()));
			if(flag){
				results.add(group);
			}
		}
		return results;
	}

	@Override
	public void saveOrUp(SysSubFunctionGroup group) throws Exception {

		LambdaQueryWrapper<SysSubFunctionGroup> wrapper = Wrappers.lambdaQuery();
		wrapper.eq(SysSubFunctionGroup::getName, group.getName());
		// On an edit, excluding the group's own id lets it keep its current name without counting
		// as a duplicate.
		if (StrUtil.isNotBlank(group.getId())) { // 修改
			wrapper.ne(SysSubFunctionGroup::getId, group.getId());
			group.setUpdateTime(new Date());
		} else {
			// 获取顺序
			group.setSort(getNextOrder());
			group.setCreateTime(new Date());
			group.setUpdateTime(new Date());
		}
		// The count runs after the branch so that the id exclusion added for edits is part of the
		// duplicate check.
		int iCount = this.count(wrapper);
		if (iCount > 0) {
			throw new Exception("组名: " + group.getName() + "  已存在！");
		}

		super.saveOrUpdate(group);
	}

	private int getNextOrder() {
		SysSubFunctionGroup group = this
				.getOne(new LambdaQueryWrapper<SysSubFunctionGroup>().orderByDesc(SysSubFunctionGroup::getSort).last("limit 1"));
		if (group == null) {
			return 1;
		}
		return group.getSort() + 1;
	}

}
