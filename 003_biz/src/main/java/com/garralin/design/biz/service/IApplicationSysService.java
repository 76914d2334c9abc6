package com.garralin.design.biz.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysApplication;
import com.garralin.design.biz.entity.SysGroup;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * deleteApplications packs several ids into one string, and the implementation defines the
 * separator.
 */
public interface IApplicationSysService extends IService<SysApplication> {
    /**
     * 添加/修改应用
     *
     * @param addInfo
     * @param groupId
     * @param file
     */
    public void saveOrUp(SysApplication addInfo, String groupId, MultipartFile file) throws Exception;

    /**
     * 删除应用
     * @param id
     */
    public void deleteApplication(String id) throws Exception;
    /**
     * 删除应用
     * @param ids
     */
    public void deleteApplications(String ids) throws Exception;


    /**
     * 应用列表
     * @param keyWord
     * @param pageNo
     * @param pageSize
     */
    public IPage<SysApplication> queryApplication(String keyWord, Integer pageNo, Integer pageSize) throws Exception;

    /**
     * 应用分组新增/修改
     * @param groupInfo
     */
    void saveGroup(SysGroup groupInfo)throws Exception;

    /**
     * 生应用分组列表
     */
    List<SysGroup> queryAppGroups() throws Exception;

    /**
     * 应用分组删除
     * @param id
     */
    void deleteGroup(String id) throws Exception;
}
