/*
 * Saves permission sub-functions under a group, rejecting a name already used inside that same
 * group and numbering new entries within their group. It also exposes a lookup by a list of ids.
 */
package com.garralin.design.biz.service.sys.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.biz.entity.SysSubFunction;
import com.garralin.design.biz.mapper.SysSubFunctionMapper;
import com.garralin.design.biz.service.sys.ISysSubFunctionService;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 用户权限表单
 *
 */
@Service
public class SysSubFunctionServiceImpl extends ServiceImpl<SysSubFunctionMapper, SysSubFunction>
        implements ISysSubFunctionService {


	@Override
	public void saveOrUp(SysSubFunction privilege) throws Exception {

		LambdaQueryWrapper<SysSubFunction> wrapper = Wrappers.lambdaQuery();
		wrapper.eq(SysSubFunction::getName, privilege.getName());
		// Uniqueness is scoped to name plus groupid, so the same name may exist in different
		// groups.
		wrapper.eq(SysSubFunction::getGroupid, privilege.getGroupid());
		if (StrUtil.isNotBlank(privilege.getId())) {
			// Excluding the row's own id means an edit that keeps the same name does not match
			// itself in the count below.
			wrapper.ne(SysSubFunction::getId, privilege.getId());
			privilege.setUpdatetime(new Date());
		} else {
			// Sort numbering is per group: a new entry in a group whose highest sort is 3 gets 4,
			// and the first entry in an empty group gets 1.
			privilege.setSort(getNextOrder(privilege.getGroupid()));
			privilege.setUpdatetime(new Date());
			privilege.setCreatetime(new Date());
		}

		int iCount = this.count(wrapper);
		if (iCount > 0) {
			throw new Exception("权限名称: " + privilege.getName() + "  已存在！");
		}

		super.saveOrUpdate(privilege);
	}

	@Override
	public List<SysSubFunction> listSubFunctionByIds(List<String> subFunctionIds) {
		return listByIds(subFunctionIds);
	}

	private int getNextOrder(String groupId) {
		SysSubFunction last = this.getOne(
				new LambdaQueryWrapper<SysSubFunction>().eq(SysSubFunction::getGroupid, groupId).orderByDesc(SysSubFunction::getSort).last("limit 1"));
		if (last == null) {
			return 1;
		}
		return last.getSort() + 1;
	}

}
