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
     * Takes pageNum and pageSize but returns a plain List rather than an IPage, so no total count
     * reaches the caller.
     */
    List<SysMenu> queryTree(String keyword, Integer pageNum, Integer pageSize);

    /**
     * @return void
     * @description 删除菜单
     */
    void deleteMenu(String ids, String systemId) throws Exception;

    /**
     * @return void
     * @description 更新上下级关系
     */
    void sortUp(Integer sort, String id, String nodeId, String systemId, Integer type) throws Exception;

    /**
     * 更新菜单类型
     *
     * @param id
     * @param type
     * @param systemId
     * @param sort
     */
    void updateType(String id, Integer type, String systemId, Integer sort);

    /**
     * 设置为默认首页
     * @param id
     * @param systemId
     */
    void updateDefault(String id, String systemId);

    /**
     * type and state are boxed Integers, so a caller can pass null.
     */
    List<SysMenu> queryUserMenuTree(String userId, String systemId, Integer type, Integer state);
    /**
     * @param ids
     * @return java.util.List<cn.hutool.core.lang.tree.Tree>
     * @description 根据菜单编码列表获取菜单树形结构数据
     */
    List<Tree<String>> getSysMenuVoTree(List<String> ids);

    SysMenu queryMenuByKey(String key, String systemId);

    /**
     * Overloaded with the single-systemId version below. A bare null as the second argument does
     * not compile, because both overloads accept it. Cast the null to List or String to pick one.
     */
    List<String> querySystemServerRouteKeys(String key, List<String> systemIds);

    List<String> querySystemServerRouteKeys(String key, String systemId);
}
