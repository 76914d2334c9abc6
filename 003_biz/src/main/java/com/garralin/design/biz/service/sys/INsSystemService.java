package com.garralin.design.biz.service.sys;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.dto.UserSysDTO;
import com.garralin.design.biz.entity.SysGroup;
import com.garralin.design.biz.entity.SysNsSystem;

import java.util.HashMap;
import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * Extends MyBatis-Plus IService, so the generic CRUD for SysNsSystem is available alongside the
 * custom methods below.
 */
public interface INsSystemService extends IService<SysNsSystem> {

    /**
     * @return void
     * @description 保存或者修改
     */
    void saveOrUp(SysNsSystem record, MultipartFile icon, MultipartFile background) throws Exception;

    /**
     * @return void
     * @description 根据ID删除
     */
    void deleteSystem(String id) throws Exception;
    /**
     * @return void
     * @description 批量删除
     */
    void deleteSystems(String ids) throws Exception;
    /**
     * @return java.util.HashMap<java.lang.String,java.lang.Object>
     * @description 详情
     */
    HashMap<String,Object> queryInfo(String key);

    /**
     * @return java.util.List<com.garralin.design.biz.entity.SysNsSystem>
     * @description 查询全部
     */
    List<SysNsSystem> queryList() throws Exception;

    /**
     * Declares Exception, unlike queryAll, so callers of this method must handle a checked
     * failure.
     */
    List<SysNsSystem> queryListNotInPermission(String permissionId) throws Exception;

    List<SysNsSystem> queryListNotInRole(String roleId) throws Exception;

    /**
     * Unlike queryList, this method declares no checked exception, so it can be called without a
     * try block.
     */
    List<SysNsSystem> queryAll();

    /**
     * state is a boxed Integer, so null compiles. The signature gives no allowed range for state.
     */
    void stateUp(String id, Integer state);

    /**
     * Returns a loose HashMap<String, Object>, so the compiler checks neither the key names nor
     * the value types. Callers must cast each value they read.
     */
    HashMap<String, Object> querySystemInfoByUser(String userId, String key);

    /**
     * Same untyped map shape as querySystemInfoByUser, so the same casting rules apply.
     */
    HashMap<String, Object> querySystemBaseInfoByKey(String key);

    List<SysNsSystem> querySystemListByUser(String userId);

    /**
     * @description:  新建分组信息
     * @param record 分组信息
     * @return void
     */
    void saveGroup(SysGroup record) throws Exception;

    /**
     * @description:  查询所有分组信息
     * @param userId 用户ID
     * @return java.util.List<com.garralin.design.biz.entity.SysGroup>
     */
    List<SysGroup> querySystemGroups(String userId) throws Exception;

    /**
     * @description:  删除分组信息
     * @param groupId 分组ID
     * @return void
     */
    void deleteGroup(String groupId) throws Exception;

    /**
     * @description:  获取没有分组的系统信息
     * @param userId 用户ID
     * @return java.util.List<com.garralin.design.biz.entity.SysNsSystem>
     */
    List<SysNsSystem> querySystemNoGroup(String userId) throws Exception;

    /**
     * Takes no user argument, so the result cannot depend on a user passed in by the caller.
     */
    List<UserSysDTO> getUserSys();
}
