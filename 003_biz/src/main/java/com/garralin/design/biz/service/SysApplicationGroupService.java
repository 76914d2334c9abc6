package com.garralin.design.biz.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysApplicationGroup;

import java.util.List;

/**
 * <p>
 * 应用与应用分组 服务类
 * </p>
 *
 */
public interface SysApplicationGroupService extends IService<SysApplicationGroup> {

    /**
     * 保存应用分组
     * @param groupId
     * @param applicationId
     */
    void saveApplicationGroup(String groupId, String applicationId);

    /**
     * 移除应用在应用分组中的数据
     * @param applicationId
     */
    void removeApplicationInGroup(String applicationId);


    /**
     * 移除应用分组中的数据
     * @param groupId
     * @param applicationId
     */
    void removeApplicationGroup(String groupId,String applicationId);


    /**
     * 根据分组Id查询相关联的应用数据集合
     */
    List<String> queryGroupAppIds(String groupId);
}
