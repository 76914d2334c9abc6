/*
 * Mapper for SysMenu entities. It adds menu reads keyed by user, system and an int group, plus
 * all-menu and no-login reads per system and group. It also returns the system ids reached through
 * a user's menus, SysMenuVO rows for a list of role ids, and menus for a list of ids. Every
 * parameter carries @Param, and queryByIds exposes its permissionIds argument under the name
 * idList.
 */
package com.garralin.design.biz.mapper;

import com.garralin.design.biz.entity.SysMenu;
import com.garralin.design.biz.vo.SysMenuVO;
import com.github.yulichang.base.MPJBaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface SysMenuMapper extends MPJBaseMapper<SysMenu> {

    /**
     * 查询指定系统下用户的菜单
     * @param userId
     * @param systemId
     * @return
     */
    List<SysMenu> queryUserSystemMenu(@Param("userId") String userId,@Param("systemId") String systemId,@Param("group") int group);


    /**
     * Takes the same three named parameters as queryUserSystemMenu; group is a primitive int, so
     * callers can never pass null for it.
     */
    List<SysMenu> queryUserSystemMenuByRole(@Param("userId") String userId,@Param("systemId") String systemId,@Param("group") int group);

    /**
     * 查询所有权限菜单
     * @param systemId
     * @return
     */
    List<SysMenu> querySystemMenu(@Param("systemId") String systemId, @Param("group") int group);

    /**
     * 查询免登录的菜单
     * @return
     */
    List<SysMenu> querySystemMenuNoLogin(@Param("systemId") String systemId, @Param("group") int group);

    /**
     * 查询用户的所有系统ID
     * @param userId
     * @return
     */
    List<String> queryUserMenuSystemId(@Param("userId") String userId);

    /**
     * 查询菜单列表信息
     * @return
     */
    List<SysMenuVO> getSysMenuVO(@Param("roleIdList") List<String> roleIdList);

    /**
     * 查询相应的菜单
     * @param permissionIds
     * @return
     */
    List<SysMenu> queryByIds(@Param("idList")List<String> permissionIds);
}
