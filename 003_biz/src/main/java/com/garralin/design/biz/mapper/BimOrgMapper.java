/*
 * Exposes MPJBaseMapper's inherited CRUD and join queries for BimOrg entities, adding nothing.
 */
package com.garralin.design.biz.mapper;

import com.garralin.design.biz.entity.BimOrg;
import com.github.yulichang.base.MPJBaseMapper;

import org.springframework.stereotype.Repository;

@Repository
public interface BimOrgMapper  extends MPJBaseMapper<BimOrg> {

}
