package com.garralin.design.biz.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.dto.FunctionDTO;
import com.garralin.design.biz.entity.SysApplication;
import com.garralin.design.biz.entity.SysFunction;
import com.garralin.design.biz.entity.SysGroup;

import java.util.List;

/**
 * upSort takes a coded Integer flag: 1 moves up and 2 moves down. queryFunctionTree and updateInfo
 * declare no checked exception, unlike the rest.
 */
public interface IFunctionSysService extends IService<SysFunction> {
    /**
     * 功能保存/修改
     * @param funSys
     */
    public void saveOrUp(SysFunction funSys)throws Exception;

    /**
     * 功能删除
     * @param id
     * @param sort
     * @param pid
     * @param appId
     */
    public void deleteFunctionSys(String id,Integer sort,String pid,String appId)throws Exception;

    /**
     * 功能列表查询
     * @param keyWord
     * @param pageNo
     * @param pageSize
     * @param appId
     * @param groupId
     */
    public IPage<SysFunction> queryFunctionSys(String keyWord, Integer pageNo, Integer pageSize,String appId,String groupId)throws Exception;

    /**
     * 获取功能树（某一节点开始第一层）
     * @param keyWord
     * @param pageNo
     * @param pageSize
     */
    public IPage<SysFunction> queryTree(String keyWord,Integer pageNo,Integer pageSize)throws Exception;

    /**
     * 同层数据上移、下移
     * @param appId
     * @param id
     * @param pid
     * @param sort
     * @param flag
     */
    public void upSort(String appId,String id,String pid,Integer sort,Integer flag)throws Exception;

    /**
     * 获取应用、功能树
     */
    public List<SysApplication> queryFunctionTree();


    /**
     * 获取应用分组
     */
    public List<SysGroup> queryFunctionTreeByGroup()throws Exception;


    /**
     * 修改功能信息
     * @param function
     */
    public void updateInfo(SysFunction function);

    /**
     * 功能信息
     * @param id
     */
    FunctionDTO queryInfo(String id);
}
