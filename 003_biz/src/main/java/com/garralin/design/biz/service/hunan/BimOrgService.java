/*
 * Service for BimOrg records: generic MyBatis-Plus CRUD plus one save method that can throw.
 */
package com.garralin.design.biz.service.hunan;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.BimOrg;

public interface BimOrgService extends IService<BimOrg> {
    void saveBimOrg(BimOrg bimOrg) throws Exception;
}
