package com.garralin.design.biz.service.dev;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysUser;

import java.util.List;

/**
 * 用户基础服务（本地用户表）
 */
public interface IUserService extends IService<SysUser> {

    /**
     * 根据id集合查询用户，集合为空时返回空列表
     * @param ids 用户id集合
     * @return 用户列表
     */
    List<SysUser> query(List<String> ids);

    /**
     * 根据条件查询用户列表
     * @param filterParam 过滤条件
     * @return 用户列表
     */
    List<SysUser> queryList(String filterParam) throws Exception;
}
