package com.garralin.design.biz.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.biz.entity.SysPermissionMenu;
import com.garralin.design.biz.mapper.SysPermissionMenuMapper;
import com.garralin.design.biz.service.ISysPermissionMenuService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 系统菜单表 服务实现类
 * </p>
 *
 */
@Service
public class SysPermissionMenuServiceImpl extends ServiceImpl<SysPermissionMenuMapper, SysPermissionMenu> implements ISysPermissionMenuService {

}
