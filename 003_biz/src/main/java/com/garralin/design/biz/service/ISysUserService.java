package com.garralin.design.biz.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.dto.UserRegistDTO;
import com.garralin.design.biz.entity.SysOrganization;
import com.garralin.design.biz.entity.SysRegion;
import com.garralin.design.biz.entity.SysRole;
import com.garralin.design.biz.entity.SysUser;
import com.garralin.design.biz.vo.SysUserVO;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 用户 服务类
 * </p>
 */
@Transactional
public interface ISysUserService extends IService<SysUser> {

    /**
     * 根据ID新增更新用户
     * @param insertInfo
     * @param resetPassword 是否重置密码
     * @param file
     */
    void saveOrUp(SysUser insertInfo, MultipartFile file,boolean resetPassword) throws Exception;

    /**
     * Saves a whole list in one call.
     */
    void batchSave(List<SysUser> users) throws Exception;

    /**
     * 查询用户
     * @param keyWord--登录名称/用户名称
     * @return
     */
    List<SysUser> queryList(String keyWord) throws Exception;

    /**
     * Page arguments are primitive ints, so they can never be null.
     */
    IPage<SysUser> queryPage(String keyWord,  int pageNo, int pageSize) throws Exception;

    /**
     * Deletes a single user by id.
     */
    void deleteOne(String id) throws Exception;

    /**
     * Batch form of deleteOne; the ids arrive in one string.
     */
    void batchDelete(String ids) throws Exception;


    /**
     * 获取用户关联的角色角色
     * @return
     */
    List<SysRole> queryRelRoles(String userId);

    /**
     * 获取用户关联的组织机构
     * @return
     */
    List<SysOrganization> queryRelOrgs(String userId);

    /**
     * 查询关联的区划
     * @return
     */
    List<SysRegion> queryRelRegions(String userId);


    /**
     * 修改用户密码
     */
    void changeUserPassword(String currUserId, String newPassword);

    /**
     * 根据用户ID，查询用户的个人信息
     * @return
     */
    public SysUserVO getUserInfoByUserId(String userId);

    /**
     * 用户注册
     * @param registDTO
     * @return
     */
    Boolean userRegistrer(UserRegistDTO registDTO) throws Exception;


    /**
     * Returns nothing, so the export goes to the response. isTemplate is a boxed Boolean and may be
     * null.
     */
    void exportUsers(String keyword, Boolean isTemplate, HttpServletResponse response) throws Exception;

    /**
     * isUpdateSupport is a boxed Boolean and may be null. The outcome comes back as a String.
     */
    String importUsers(List<SysUser> users, Boolean isUpdateSupport) throws Exception;

    /**
     * Takes the whole user object rather than separate ids.
     */
    void updateRoles(SysUser sysUser);
}
