/*
 * Exposes MPJBaseMapper's inherited CRUD and join queries for BimUser entities, adding nothing.
 */
package com.garralin.design.biz.mapper;

import com.garralin.design.biz.entity.BimUser;
import com.github.yulichang.base.MPJBaseMapper;

import org.springframework.stereotype.Repository;

@Repository
public interface BimUserMapper  extends MPJBaseMapper<BimUser> {

}
