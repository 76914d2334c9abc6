/*
 * MyBatis-Plus service for SysImage rows, registered as the nested ISysImageService interface,
 * with only the generic CRUD operations inherited from ServiceImpl.
 */
package com.garralin.design.biz.service.sys.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.biz.entity.SysImage;
import com.garralin.design.biz.mapper.SysImageMapper;
import com.garralin.design.biz.service.sys.IApplicationSysService;

import org.springframework.stereotype.Service;

@Service
public class SysImageServiceImpl extends ServiceImpl<SysImageMapper, SysImage> implements IApplicationSysService.ISysImageService {
}
