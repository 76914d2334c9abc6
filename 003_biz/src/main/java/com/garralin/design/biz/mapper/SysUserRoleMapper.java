/*
 * Mapper for SysUserRole entities. It adds queryRole, which takes a list of ids, bound under the
 * name ids, and returns SysRoleVO results.
 */
package com.garralin.design.biz.mapper;

import com.garralin.design.biz.entity.SysUserRole;
import com.garralin.design.biz.vo.SysRoleVO;
import com.github.yulichang.base.MPJBaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface SysUserRoleMapper  extends MPJBaseMapper<SysUserRole> {

    /**
     * 获取角色名称
     * @param ids
     * @return
     */
    List<SysRoleVO> queryRole(@Param("ids") List<String> ids);

}
