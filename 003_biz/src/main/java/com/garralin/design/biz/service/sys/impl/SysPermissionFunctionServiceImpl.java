/*
 * MyBatis-Plus service for SysPermissionFunction rows; it adds no methods, so callers get only the
 * generic CRUD operations inherited from ServiceImpl.
 */
package com.garralin.design.biz.service.sys.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.biz.entity.SysPermissionFunction;
import com.garralin.design.biz.mapper.SysPermissionFunctionMapper;
import com.garralin.design.biz.service.sys.ISysPermissionFunctionService;

import org.springframework.stereotype.Service;

@Service
public class SysPermissionFunctionServiceImpl extends ServiceImpl<SysPermissionFunctionMapper, SysPermissionFunction> implements ISysPermissionFunctionService {

}
