package com.garralin.design.biz.service.sys;

import cn.hutool.core.lang.tree.Tree;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysMenu;

import java.util.List;

/**
 * Extends MyBatis-Plus IService, so the generic CRUD for SysMenu is available next to the custom
 * methods below.
 */
public interface INsMenuService extends IService<SysMenu> {

    /**
     * @return void
     * @description 保存或者修改
     */
    void saveOrUp(SysMenu sysMenu) throws Exception;

    /**
     * @return java.util.List<com.garralin.design.biz.entity.SysMenu>
     * @description 查询菜单
     */
    List<SysMenu> queryTree(String systemId, Integer flag, Integer group);

    /**
     * @return void
     * @description 删除菜单
     */
    void deleteMenu(String id, String pid) throws Exception;

    /**
     * @return void
     * @description 更新上下级关系
     */
    void sortUp(Integer flag, String id, String pid, String systemId, Integer sort) throws Exception;

    /**
     * 更新菜单类型
     *
     * @param id
     * @param type
     * @param functionId
     * @param funType
     */
    void updateType(String id, Integer type, String functionId, Integer funType);

    /**
     * 设置为默认首页
     * @param id
     * @param systemId
     */
    void updateDefault(String id, String systemId);

    /**
     * flag and group are boxed Integers, so a caller can pass null.
     */
    List<SysMenu> queryUserMenuTree(String userId, String systemId, Integer flag, Integer group);
    /**
     * @param roleIds
     * @return java.util.List<cn.hutool.core.lang.tree.Tree>
     * @description 根据角色id列表获取菜单树形结构数据
     */
    List<Tree<String>> getSysMenuVoTree(List<String> roleIds);

    SysMenu queryMenuByKey(String key, String systemId);

    /**
     * Overloaded with the single-systemKey version below. A bare null as the second argument does
     * not compile, because both overloads accept it. Cast the null to List or String to pick one.
     */
    List<String> querySystemServerRouteKeys(String userId, List<String> systemKeys);

    List<String> querySystemServerRouteKeys(String userId, String systemKey);
}
