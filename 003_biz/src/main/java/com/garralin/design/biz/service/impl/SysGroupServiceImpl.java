package com.garralin.design.biz.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.biz.entity.SysGroup;
import com.garralin.design.biz.mapper.SysGroupMapper;
import com.garralin.design.biz.service.SysGroupService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 系统分组表 服务实现类
 * </p>
 */
@Service
public class SysGroupServiceImpl extends ServiceImpl<SysGroupMapper, SysGroup> implements SysGroupService {

}
