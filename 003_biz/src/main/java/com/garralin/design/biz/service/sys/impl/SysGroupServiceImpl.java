/*
 * MyBatis-Plus service for SysGroup rows that adds nothing of its own, so callers get only the
 * generic CRUD operations that ServiceImpl inherits.
 */
package com.garralin.design.biz.service.sys.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.biz.entity.SysGroup;
import com.garralin.design.biz.mapper.SysGroupMapper;
import com.garralin.design.biz.service.sys.SysGroupService;

import org.springframework.stereotype.Service;

@Service
public class SysGroupServiceImpl extends ServiceImpl<SysGroupMapper, SysGroup> implements SysGroupService {

}
