/*
 * Manages subfunctions under the same interface-level @Transactional as the group service.
 */
package com.garralin.design.biz.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysSubFunction;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 子功能 服务类
 * </p>
 */
@Transactional
public interface ISysSubFunctionService extends IService<SysSubFunction> {

    void saveOrUp(SysSubFunction insertInfo) throws Exception;

    /**
     * Fetches several subfunctions at once from a list of ids.
     */
    List<SysSubFunction> listSubFunctionByIds(List<String> subFunctionIds);
}
