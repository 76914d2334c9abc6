package com.garralin.design.biz.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.biz.entity.SysImage;
import com.garralin.design.biz.mapper.SysImageMapper;
import com.garralin.design.biz.service.ISysImageService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 图片存储 服务实现类
 * </p>
 */
@Service
public class SysImageServiceImpl extends ServiceImpl<SysImageMapper, SysImage> implements ISysImageService {

}
