/*
 * Declares a MyBatis-Plus service for NsSystemStyle records. It adds save-or-update, lookup by id,
 * removal by id and keyword listing to the inherited CRUD methods.
 */
package com.garralin.design.biz.service.sys;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.NsSystemStyle;

import java.util.List;

public interface INsSystemStyleService extends IService<NsSystemStyle> {

    /**
     * @return void
     * @description 保存或者修改
     */
    void saveOrUp(NsSystemStyle record) throws Exception;

    /**
     * @return com.garralin.design.biz.entity.NsSystemStyle
     * @description 根据ID查询
     */
    NsSystemStyle findOne(String id);

    /**
     * @return void
     * @description 根据ID删除
     */
    void delete(String id);

    /**
     * Unlike findOne and delete, this declares a checked Exception that callers must handle.
     */
    List<NsSystemStyle> queryList(String keyWord) throws Exception;
}
