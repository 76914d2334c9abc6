package com.garralin.design.biz.service.sys;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysGroup;

/**
* @description:  分组服务
*/
public interface SysGroupService extends IService<SysGroup> {
}
