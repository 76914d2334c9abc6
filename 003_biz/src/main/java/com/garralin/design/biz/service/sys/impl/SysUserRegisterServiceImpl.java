/*
 * Handles self-registration requests and their review. registerUser trims the account and phone
 * and refuses them when an existing user or a still-pending request (status 0) holds either.
 * Otherwise it stores the request as pending with no audit result. audit closes a request (status
 * 1) and records pass (auditStatus 0) or reject (1) with the auditor. On a pass it builds a
 * common-level user from the request through the user service, then links that user to the given
 * organisation when one is named. queryPage and queryList share one name filter, newest request
 * first, and the class-level @Transactional runs each method in one transaction.
 */
package com.garralin.design.biz.service.sys.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.base.enums.UserStatus;
import com.garralin.design.biz.constatn.RoleLevel;
import com.garralin.design.biz.entity.SysUser;
import com.garralin.design.biz.entity.SysUserOrganization;
import com.garralin.design.biz.entity.SysUserRegister;
import com.garralin.design.biz.mapper.SysUserMapper;
import com.garralin.design.biz.mapper.SysUserRegisterMapper;
import com.garralin.design.biz.service.dev.IUserOrganizationService;
import com.garralin.design.biz.service.sys.ISysUserRegisterService;
import com.garralin.design.biz.service.sys.ISysUserService;

import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 用户注册申请与审核：申请存入注册表（状态 0 未处理），审核通过后创建用户（初始密码）并加入所选机构
 */
@Service
@Transactional
public class SysUserRegisterServiceImpl extends ServiceImpl<SysUserRegisterMapper, SysUserRegister> implements ISysUserRegisterService {

    /**
     * Counts existing users by account or phone in the two duplicate checks.
     */
    @Autowired
    SysUserMapper sysUserMapper;

    /**
     * audit creates the approved user through saveOrUp and then reads the new id from the same
     * object, so the organisation link depends on saveOrUp setting that id.
     */
    @Autowired
    ISysUserService sysUserService;

    /**
     * Used only by audit, to link an approved user to orgId.
     */
    @Autowired
    IUserOrganizationService userOrganizationService;

    /**
     * 已有用户或未处理的申请使用该账号时为重复
     */
    @Override
    public Boolean checkAccoutRepeat(String account) throws Exception {
        // Trimmed as registerUser stores it, so " abc" and "abc" count as one account. Only
        // pending requests block the account; once a request passes, the created user blocks it
        // through the user table instead.
        String value = StrUtil.trim(account);
        return sysUserMapper.selectCount(Wrappers.<SysUser>lambdaQuery().eq(SysUser::getAccout, value)) > 0
                || count(Wrappers.<SysUserRegister>lambdaQuery().eq(SysUserRegister::getAccount, value)
                .eq(SysUserRegister::getStatus, 0)) > 0;
    }

    @Override
    public Boolean checkTelRepeat(String tel) throws Exception {
        String value = StrUtil.trim(tel);
        // Same two-table check as for the account, matched on the phone number.
        return sysUserMapper.selectCount(Wrappers.<SysUser>lambdaQuery().eq(SysUser::getTel, value)) > 0
                || count(Wrappers.<SysUserRegister>lambdaQuery().eq(SysUserRegister::getTel, value)
                .eq(SysUserRegister::getStatus, 0)) > 0;
    }

    /**
     * 账号或手机号重复时不保存，返回 false
     */
    @Override
    public Boolean registerUser(SysUserRegister userRegister) {
        try {
            // Values are trimmed before both the checks and the save, so stored values and later
            // duplicate checks agree.
            userRegister.setAccount(StrUtil.trim(userRegister.getAccount()));
            userRegister.setTel(StrUtil.trim(userRegister.getTel()));
            // The checks short-circuit: when the account is taken, the phone check does not run.
            if (checkAccoutRepeat(userRegister.getAccount()) || checkTelRepeat(userRegister.getTel())) {
                return false;
            }
        } catch (Exception e) {
            // The checks declare Exception; wrapping it keeps registerUser free of a throws
            // clause.
            throw new RuntimeException(e.getMessage(), e);
        }
        // Every new request starts pending with no audit result, whatever the caller put in these
        // fields.
        userRegister.setStatus(0);
        userRegister.setAuditStatus(null);
        return save(userRegister);
    }

    @Override
    public IPage<SysUserRegister> queryPage(String filter, int pageIndex, int pageSize, String status, Integer auditStatus) throws Exception {
        LambdaQueryWrapper<SysUserRegister> wrapper = queryWrapper(filter);
        if (StrUtil.isNotBlank(status)) {
            // A comma list such as "0, 1" becomes [0, 1]; blank pieces are dropped, so "0,,1"
            // gives the same, and a non-numeric piece makes Integer.valueOf throw.
            wrapper.in(SysUserRegister::getStatus, Arrays.stream(status.split(",")).map(String::trim)
                    .filter(StrUtil::isNotBlank).map(Integer::valueOf).toArray());
        }
        // The audit condition is added only when auditStatus is given.
        wrapper.eq(auditStatus != null, SysUserRegister::getAuditStatus, auditStatus);
        return page(new Page<>(pageIndex, pageSize), wrapper);
    }

    @Override
    public List<SysUserRegister> queryList(String filter) throws Exception {
        return list(queryWrapper(filter));
    }

    /**
     * @param identify 身份证号，写入新用户
     * @param orgId 新用户所属机构
     */
    @Override
    public Boolean audit(String id, String auditor, Boolean auditPass, String identify, String orgId) throws Exception {
        SysUserRegister register = getById(id);
        if (register == null) {
            throw new Exception("注册信息不存在");
        }
        // A null status counts as pending, so only a request already at status 1 is refused;
        // auditing the same id twice fails here.
        if (register.getStatus() != null && register.getStatus() == 1) {
            throw new Exception("注册信息已审核");
        }
        // A null auditPass counts as a rejection.
        boolean pass = Boolean.TRUE.equals(auditPass);
        register.setStatus(1);
        register.setAuditStatus(pass ? 0 : 1);
        register.setAuditor(auditor);
        updateById(register);
        if (pass) {
            SysUser user = new SysUser();
            user.setAccout(register.getAccount());
            // Login name and account both come from the request's account; the applicant's name
            // goes to aname.
            user.setName(register.getAccount());
            user.setAname(register.getName());
            user.setTel(register.getTel());
            user.setBh(identify);
            user.setStatus(UserStatus.OK.getCode());
            // Approved users always get OK status and common-user level.
            user.setCatalog(RoleLevel.commonUser.getValue());
            user.setSource("注册用户");
            sysUserService.saveOrUp(user, null, false);
            // With a blank orgId the user is created without any organisation.
            if (StrUtil.isNotBlank(orgId)) {
                SysUserOrganization userOrg = new SysUserOrganization();
                userOrg.setUserid(user.getId());
                userOrg.setOrgid(orgId);
                userOrganizationService.saveOne(userOrg);
            }
        }
        return true;
    }

    /**
     * 关键字模糊匹配姓名，按申请时间倒序
     */
    private LambdaQueryWrapper<SysUserRegister> queryWrapper(String filter) {
        // A blank filter adds no name condition, so every request is listed.
        LambdaQueryWrapper<SysUserRegister> wrapper = Wrappers.lambdaQuery();
        wrapper.like(StrUtil.isNotBlank(filter), SysUserRegister::getName, filter);
        wrapper.orderByDesc(SysUserRegister::getCreatetime);
        return wrapper;
    }
}
