/*
 * Lists the backend routes recorded for one function, matched by function id and ordered by route
 * name through an inherited MyBatis-Plus query.
 */
package com.garralin.design.biz.service.sys.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.biz.entity.SysFunctionServerRoutes;
import com.garralin.design.biz.mapper.SysFunctionServerRoutesMapper;
import com.garralin.design.biz.service.sys.SysFunctionServerRoutesService;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 功能的后端路由
 */
@Service
public class SysFunctionServerRoutesServiceImpl extends ServiceImpl<SysFunctionServerRoutesMapper, SysFunctionServerRoutes>
        implements SysFunctionServerRoutesService {

    @Override
    public List<SysFunctionServerRoutes> queryListByFunctionId(String functionId) {
        LambdaQueryWrapper<SysFunctionServerRoutes> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysFunctionServerRoutes::getFunctionid, functionId);
        wrapper.orderByAsc(SysFunctionServerRoutes::getRoutename);
        // An id with no routes gives an empty list.
        return list(wrapper);
    }
}
