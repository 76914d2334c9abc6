/*
 * Service for the local SysUser table, built on the MyBatis-Plus ServiceImpl. It looks users up by
 * a list of ids and lists users by a filter string that is turned into a query wrapper.
 */
package com.garralin.design.biz.service.dev.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.base.support.query.MyBatisQueryMapperUtils;
import com.garralin.design.biz.entity.SysUser;
import com.garralin.design.biz.mapper.SysUserMapper;
import com.garralin.design.biz.service.dev.IUserService;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * 本地用户基础服务
 */
@Service("localUserServiceImpl")
public class LocalUserServiceImpl extends ServiceImpl<SysUserMapper, SysUser> implements IUserService {

    @Override
    public List<SysUser> query(List<String> ids) {
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        // Duplicates are removed before the IN query, so [a, b, a] queries a and b. The result
        // follows database order, not input order.
        return listByIds(ids.stream().distinct().collect(Collectors.toList()));
    }

    @Override
    public List<SysUser> queryList(String filterParam) throws Exception {
        MyBatisQueryMapperUtils<SysUser> qmu = new MyBatisQueryMapperUtils<>();
        // A null filter is passed as an empty string, so the mapper utility never receives null.
        QueryWrapper<SysUser> queryWrapper = qmu.queryMapper(filterParam == null ? "" : filterParam, SysUser.class);
        return list(queryWrapper);
    }
}
