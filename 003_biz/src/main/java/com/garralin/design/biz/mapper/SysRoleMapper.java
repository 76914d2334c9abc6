/*
 * Mapper for SysRole entities adding role reads by user id and by parent id, plus a SysRoleVO
 * view.
 */
package com.garralin.design.biz.mapper;

import com.garralin.design.biz.entity.SysRole;
import com.garralin.design.biz.vo.SysRoleVO;
import com.github.yulichang.base.MPJBaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface SysRoleMapper extends MPJBaseMapper<SysRole> {

    List<SysRole> queryUserRoles(String userId);

    List<SysRoleVO> getSysRoleVO(@Param("userId") String userId);

    List<SysRole> getAllParentRole(String parentId);


}
