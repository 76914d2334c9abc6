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
     * Links a list of subfunctions to one permission within one menu.
     */
    void batchSave(String permissionId, String menuId, List<String> subFunctionIds);

    /**
     * Returns the subfunction groups linked to one permission within one menu.
     */
    List<SysSubFunctionGroup> queryByPermissionId(String permissionId, String menuId);

    /**
     * Accepts several permission ids for one menu.
     */
    List<SysSubFunction> querySubFunctionByPermissionIdList(List<String> permissionIds, String menuId);
}
