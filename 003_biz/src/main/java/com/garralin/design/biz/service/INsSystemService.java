package com.garralin.design.biz.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysGroup;
import com.garralin.design.biz.entity.SysNsSystem;

import java.util.HashMap;
import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 子系统 服务类
 * </p>
 */
public interface INsSystemService extends IService<SysNsSystem> {

    /**
     * 子系统新增/修改
     * @param insertInfo
     * @param iconFile
     * @param bgFile
     * @throws Exception
     */
    public void saveOrUp(SysNsSystem insertInfo, MultipartFile iconFile,MultipartFile bgFile)throws Exception;

    /**
     * 删除单个子系统
     * @param id  子系统id
     */
    public void deleteSystem(String id);

    /**
     * 批量删除子系统
     * @param ids
     */
    public void deleteSystems(String ids);

    /**
     * 子系统详情
     * @param id
     * @return
     */
    public HashMap<String,Object> queryInfo(String id);

    /**
     * 子系统列表查询
     * @return
     */
    public List<SysNsSystem> queryList();

    /**
     * Takes no arguments, the same as queryList. Any difference between the two lies in the
     * implementation.
     */
    List<SysNsSystem> queryAll();

    /**
     * 子系统启用/禁用
     * @param id
     * @param status  0禁用  1启用
     */
    public void stateUp(String id ,Integer status);


    /**
     * 获取某个用户权限下的某个子系统详情
     * @return
     */
    public HashMap<String,Object> querySystemInfoByUser(String userId,String systemId);

    /**
     * 根据子系统标识符获取子系统基础信息
     * @param systemAlias
     * @return
     */
    public HashMap<String,Object> querySystemBaseInfoByKey(String systemAlias);

    /**
     * 获取当前用户的子系统列表
     * @param userId
     * @return
     */
    public List<SysNsSystem> querySystemListByUser(String userId);


    /**
     * 子系统分组数据新增/修改
     * @param groupInfo
     */
    void saveGroup(SysGroup groupInfo)throws Exception;

    /**
     * 生子系统分组列表
     */
    List<SysGroup> querySystemGroups() throws Exception;

    /**
     * 子系统分组删除
     * @param id
     */
    void deleteGroup(String id) throws Exception;

    /**
     * Takes no arguments and returns a list of subsystems.
     */
    List<SysNsSystem> querySystemNoGroup();
}
