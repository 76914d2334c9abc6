package com.garralin.design.biz.service.sys;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysLogo;

/**
* @description:  logo设置
*/
public interface ISysLogoService extends IService<SysLogo> {
    /**
     * @description:  查询logo
     * @param filter 条件
     * @return com.garralin.design.biz.entity.SysLogo
     */
    SysLogo findByFilterParam(String filter) throws Exception;
}
