package com.garralin.design.biz.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysGroup;

/**
 * <p>
 * 应用分组 服务类
 * </p>
 *
 */
public interface SysGroupService extends IService<SysGroup> {

}
