package com.garralin.design.biz.service.sys;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysSubFunction;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * @description: 业务事项编制清单配置
 */
@Transactional
public interface ISysSubFunctionService extends IService<SysSubFunction> {

    /**
    * @description: 保存模块信息
    * @param subFunction
    * @return void
    */
    void saveOrUp(SysSubFunction subFunction) throws Exception;
    /**
    * @description:  查询模块细节信息
    * @param subFunctionIds
    * @return java.util.List<com.garralin.design.biz.entity.SysSubFunction>
    */
    List<SysSubFunction> listSubFunctionByIds(List<String> subFunctionIds);
}
