package com.garralin.design.biz.service.sys;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysUserRegister;

import java.util.List;

/**
* @description:  用户注册
*/
public interface ISysUserRegisterService extends IService<SysUserRegister> {

    /**
    * @description: 校验用户账户名是否重复
    * @param account 用户账号 需要去除空格
    * @return java.lang.Boolean
    */
    Boolean checkAccoutRepeat(String account) throws Exception;

    /**
     * @description: 校验手机号是否重复
     * @param tel 用户注册手机号 需要去除空格
     * @return java.lang.Boolean
     */
    Boolean checkTelRepeat(String tel) throws Exception;

    /**
    * @description:  注册用户
    * @param userRegister 注册用户信息
    * @return java.lang.Boolean
    */
    Boolean registerUser(SysUserRegister userRegister);

    /**
    * @description:  分页查询注册信息
    * @param filter 关键字 支持姓名模糊查询
    * @param pageIndex 页码
    * @param pageSize 分页大小
    * @param status[],数组,以逗号分隔 发布状态 0表示未处理，1表示已经处理 审批通过
    * @param auditStatus 审核状态 0表示通过，1表示未通过
    * @return com.baomidou.mybatisplus.core.metadata.IPage<com.garralin.design.biz.entity.SysUserRegister>
    */
    IPage<SysUserRegister> queryPage(String filter, int pageIndex, int pageSize, String status,Integer auditStatus) throws Exception;

    /**
    * @description:  查询注册信息
    * @param filter 关键字 支持姓名模糊查询
    * @return java.util.List<com.garralin.design.biz.entity.SysUserRegister>
    */
    List<SysUserRegister> queryList(String filter) throws Exception;

    /**
     * @description: 审核用户注册信息
     * @param id 注册用户id
     * @param auditor 审核意见
     * @param auditPass 审核是否通过
     * @return java.lang.Boolean
     */
    Boolean audit(String id, String auditor, Boolean auditPass,String identify,String orgId) throws Exception;

}
