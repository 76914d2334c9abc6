package com.garralin.design.biz.service;

import cn.hutool.core.lang.tree.Tree;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysMenu;

import java.util.List;

/**
 * <p>
 * 功能目录 服务类
 * </p>
 */
public interface INsMenuService extends IService<SysMenu> {

    /**
     * 保存/更新菜单
     * @param menuInfo
     */
    public void saveOrUp(SysMenu menuInfo)throws Exception;


    /**
     * 树结构的目录列表
     * @param systemId
     * @param flag
     * @param group
     * @return
     */
    public List<SysMenu> queryTree(String systemId, Integer flag, Integer group);

    /**
     * 删除结点
     * @param id
     * @param pid
     */
    public void deleteMenu(String id,String pid)throws Exception;
    
    /**
     * 排序编辑
     * @param flag 1置顶  2上移  3下移  4置底
     * @param id
     * @param parentId  
     * @param sort
     */
    public void sortUp(Integer flag,String id,String parentId,String sysId,Integer sort)throws Exception ;
    /**
     * 修改布局
     * @param id
     * @param type
     * @param functionId
     * @param funType
     */
	void updateType(String id, Integer type,String functionId,Integer funType);


	/**
	 * 是否为默认主面
	 * @param id
	 * @param sysId
	 */
	public void updateDefault(String id,String sysId);


	/**
	 * flag 1 also fills in the linked function or application; group selects the menu group, as in
	 * queryTree.
	 */
	public List<SysMenu> queryUserMenuTree(String userId,String systemId, Integer flag, Integer group);


	/**
	 * 根据角色id集合生成菜单树结构数据集合
	 * @param roleIds
	 * @return
	 */
	public List<Tree<String>> getSysMenuVoTree(List<String> roleIds);

	/**
	 * 根据key值查询目录
	 * @param key
	 * @param systemId
	 * @return
	 */
	SysMenu queryMenuByKey(String key, String systemId);
}
