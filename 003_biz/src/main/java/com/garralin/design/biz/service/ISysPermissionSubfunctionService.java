package com.garralin.design.biz.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysPermissionSubfunction;
import com.garralin.design.biz.entity.SysSubFunction;
import com.garralin.design.biz.entity.SysSubFunctionGroup;

import java.util.List;

/**
 * <p>
 * 权限子功能关联 服务类
 * </p>
 */
public interface ISysPermissionSubfunctionService extends IService<SysPermissionSubfunction> {

    /**
     * Links a list of subfunctions to one permission within one system.
     */
    void batchSave(String permissionId, String systemId, List<String> subFunctionIds);

    /**
     * Despite the method name, the arguments are a user id and a current system id.
     */
    List<SysSubFunctionGroup> queryByPermissionId(String userId, String currSysId);

    /**
     * Accepts several permission ids for one system.
     */
    List<SysSubFunction> querySubFunctionByPermissionIdList(List<String> permissionList, String systemId);
}
