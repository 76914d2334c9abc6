package com.garralin.design.biz.service.sys;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysApplicationGroup;

import java.util.List;

/**
* @description:  应用和分组之间的绑定
*/
public interface SysApplicationGroupService extends IService<SysApplicationGroup> {

    /**
    * @description: 保存应用分组关系
    * @param groupId 分组ID
    * @param applicationIds 应用ID
    * @return void
    */
    void saveApplicationGroup(String groupId,String applicationIds);

    /**
    * @description: 移除某个应用
    * @param applicationId 应用ID
    * @return void
    */
    void removeApplicationInGroup(String applicationId);

    /**
    * @description: 移除分组下面的应用
    * @param groupId 分组ID
    * @param applicationId 应用ID
    * @return void
    */
    void removeApplicationGroup(String groupId,String applicationId);
    
    /**
    * @description:  查询分组下的应用
    * @param groupId 组id
    * @return java.util.List<java.lang.String>
    */
    List<String> queryGroupAppIds(String groupId);

    /**
     * Returns a primitive int, so a group with no applications yields 0, never null.
     */
    int queryCount(String groupId);
    /**
    * @description:  查询应用的的分组id
    * @param appIds
    * @return java.util.List<java.lang.String>
    */
    List<String> queryAppGroupIds(List<String> appIds);
}
