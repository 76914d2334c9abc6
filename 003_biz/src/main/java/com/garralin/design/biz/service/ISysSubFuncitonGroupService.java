/*
 * Manages subfunction groups. The interface-level @Transactional asks Spring to run each method of
 * the implementing bean in a transaction.
 */
package com.garralin.design.biz.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysSubFunctionGroup;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 子功能组关联 服务类
 * </p>
 */
@Transactional
public interface ISysSubFuncitonGroupService extends IService<SysSubFunctionGroup> {

    List<SysSubFunctionGroup> listByFilter(String filter) throws Exception;

    /**
     * Looks groups up by subfunction ids instead of by a filter string.
     */
    List<SysSubFunctionGroup> listBySubFunctionIds(List<String> subFunctionIds);

    void saveOrUp(SysSubFunctionGroup insertInfo) throws Exception;
}
