/*
 * MyBatis mapper for SysUserSecurity entities offering only MPJBaseMapper's inherited CRUD and
 * join queries.
 */
package com.garralin.design.biz.mapper;

import com.garralin.design.biz.entity.SysUserSecurity;
import com.github.yulichang.base.MPJBaseMapper;

import org.springframework.stereotype.Repository;

@Repository
public interface SysUserSecurityMapper  extends MPJBaseMapper<SysUserSecurity> {

}
