package com.garralin.design.biz.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysImage;

/**
 * <p>
 * LOGO表 服务类
 * </p>
 */
public interface ISysImageService extends IService<SysImage> {

}
