/*
 * Service for BimUser records: generic MyBatis-Plus CRUD plus one save method that can throw.
 */
package com.garralin.design.biz.service.hunan;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.BimUser;

public interface BimUserService extends IService<BimUser> {

    void saveBimUser(BimUser bimUser) throws Exception;
}
