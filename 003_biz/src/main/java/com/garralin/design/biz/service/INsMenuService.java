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
     * @param keyWord
     * @param pageNo
     * @param pageSize
     * @return
     */
    public List<SysMenu> queryTree(String keyWord, Integer pageNo, Integer pageSize);

    /**
     * 删除结点
     * @param id
     * @param sysId
     */
    public void deleteMenu(String id,String sysId)throws Exception;
    
    /**
     * 排序编辑
     * @param sort
     * @param direction 0,上移   1下移
     * @param parentId  
     * @param id
     */
    public void sortUp(Integer sort,String id,String parentId,String sysId,Integer direction)throws Exception ;
    /**
     * 修改布局
     * @param id
     * @param type
     * @param state 0 增加，1更新
     */
	void updateType(String id, Integer type,String sysId,Integer state);


	/**
	 * 是否为默认主面
	 * @param id
	 * @param sysId
	 */
	public void updateDefault(String id,String sysId);


	/**
	 * keyWord is an Integer here, unlike the String keyword of queryTree. ifFormWork is also an
	 * Integer flag.
	 */
	public List<SysMenu> queryUserMenuTree(String currUserId,String sysId, Integer keyWord, Integer ifFormWork);


	/**
	 * 根据菜单id结合生成菜单树结构数据集合
	 * @param menuIds
	 * @return
	 */
	public List<Tree<String>> getSysMenuVoTree(List<String> menuIds);

	/**
	 * 根据key值查询目录
	 * @param key
	 * @param systemId
	 * @return
	 */
	SysMenu queryMenuByKey(String key, String systemId);
}
