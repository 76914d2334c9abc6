/*
 * Looks up a single SysLogo by a filter string, which the shared query utility turns into
 * MyBatis-Plus conditions; the rest of the CRUD work is inherited from ServiceImpl.
 */
package com.garralin.design.biz.service.sys.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.base.support.query.MyBatisQueryMapperUtils;
import com.garralin.design.biz.entity.SysLogo;
import com.garralin.design.biz.mapper.SysLogoMapper;
import com.garralin.design.biz.service.sys.ISysLogoService;

import org.springframework.stereotype.Service;

@Service
public class SysLogoServiceImpl extends ServiceImpl<SysLogoMapper, SysLogo> implements ISysLogoService {

    @Override
    public SysLogo findByFilterParam(String filterParam) throws Exception {
        MyBatisQueryMapperUtils<SysLogo> qum = new MyBatisQueryMapperUtils<>();
        // The filter string is turned into a raw QueryWrapper of WHERE conditions on SysLogo
        // columns, so its format is whatever MyBatisQueryMapperUtils accepts.
        QueryWrapper queryWrapper = qum.queryMapper(filterParam, SysLogo.class);
        // The inherited getOne expects at most one row to match the filter.
        return (SysLogo) getOne(queryWrapper);
    }
}
