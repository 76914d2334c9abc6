/*
 * Saves sub-functions with a name that is unique within their group and a sort position appended
 * after the group's last one, and looks sub-functions up by id.
 */
package com.garralin.design.biz.service.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.biz.entity.SysSubFunction;
import com.garralin.design.biz.mapper.SysSubFunctionMapper;
import com.garralin.design.biz.service.ISysSubFunctionService;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class SysSubFunctionServiceImpl
    extends
      ServiceImpl<SysSubFunctionMapper, SysSubFunction>
    implements
      ISysSubFunctionService {

  @Override
  public void saveOrUp(SysSubFunction privilege) throws Exception {
    LambdaQueryWrapper<SysSubFunction> wrapper = Wrappers.lambdaQuery();
    wrapper.eq(SysSubFunction::getName, privilege.getName());
    // Names may repeat across groups; only the same name in the same groupid counts as a
    // duplicate, and on update the row itself is excluded.
    wrapper.eq(SysSubFunction::getGroupid, privilege.getGroupid());

    if (StrUtil.isNotBlank(privilege.getId())) {
      wrapper.ne(SysSubFunction::getId, privilege.getId());
      privilege.setUpdatetime(new Date());
    } else {
      // A new sub-function goes last in its group: a group whose highest sort is 4 gives 5, and an
      // empty group gives 1.
      privilege.setSort(getNextOrder(privilege.getGroupid()));
      privilege.setUpdatetime(new Date());
      privilege.setCreatetime(new Date());
    }

    // 判断是否重名
    int iCount = this.count(wrapper);
    if (iCount > 0) {
      throw new Exception("权限名称: " + privilege.getName() + "  已存在！");
    }
    this.saveOrUpdate(privilege);
  }

  @Override
  public List<SysSubFunction> listSubFunctionByIds(List<String> subFunctionIds) {
    return this.listByIds(subFunctionIds);
  }

  private int getNextOrder(String groupId) {
    SysSubFunction last = this.getOne(new LambdaQueryWrapper<SysSubFunction>()
        .eq(SysSubFunction::getGroupid, groupId)
        .orderByDesc(SysSubFunction::getSort)
        .last("limit 1"));

    if (last == null) {
      return 1;
    } else {
      return last.getSort() + 1;
    }
  }
}
