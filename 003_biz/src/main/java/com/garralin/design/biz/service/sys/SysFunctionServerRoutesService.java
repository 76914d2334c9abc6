/*
 * Declares a MyBatis-Plus service for SysFunctionServerRoutes records, adding to the inherited
 * CRUD methods one method that lists rows for a given function id.
 */
package com.garralin.design.biz.service.sys;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysFunctionServerRoutes;

import java.util.List;

public interface SysFunctionServerRoutesService extends IService<SysFunctionServerRoutes> {
    /**
    * @description:  根据功能id查询列表
    * @param functionId
    * @return java.util.List<com.garralin.design.biz.entity.SysFunctionServerRoutes>
    */
    List<SysFunctionServerRoutes> queryListByFunctionId(String functionId);
}
