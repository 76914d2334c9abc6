package com.garralin.design.biz.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysLogo;

/**
 * <p>
 * LOGO表 服务类
 * </p>
 */
public interface ISysLogoService extends IService<SysLogo> {

    /**
     * Looks up by a single filter string and may throw.
     */
    SysLogo findByFilterParam(String filterParam) throws Exception;
}
