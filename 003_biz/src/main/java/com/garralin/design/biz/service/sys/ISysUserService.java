package com.garralin.design.biz.service.sys;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.dto.UserRegistDTO;
import com.garralin.design.biz.entity.SysOrganization;
import com.garralin.design.biz.entity.SysRegion;
import com.garralin.design.biz.entity.SysRole;
import com.garralin.design.biz.entity.SysUser;
import com.garralin.design.biz.vo.SysUserVO;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * @description: 用户管理
 */
public interface ISysUserService extends IService<SysUser> {

    /**
     * @description: 创建或者更新用户
     * @return void
     */
    void saveOrUp(SysUser user, MultipartFile file, boolean deletePhoto) throws Exception;

    /**
    * @description:  保存用户
    * @param userArrayList 用户集合
    * @return void
    */
    void batchSave(List<SysUser> userArrayList) throws Exception;
    /**
     * @description:  根据条件查询用户列表
     * @param filter 条件
     * @return java.util.List<com.garralin.design.biz.entity.SysUser>
     */
    List<SysUser> queryList(String filter) throws Exception;

    /**
     * Overloads queryList(String) but declares no checked exception, so the two overloads differ
     * in how callers must handle failure. A call with one argument always binds to the other
     * overload.
     */
    List<SysUser> queryList( String name,boolean isPrinciple);

    /**
     * @description:  根据userId获取用户信息
     * @param userId 用户ID
     * @return com.garralin.design.biz.entity.SysUser
     */
    SysUser queryOne(String userId);

    /**
    * @description:  根据id集合查询用户列表
    * @param ids
    * @return java.util.List<com.garralin.design.biz.entity.SysUser>
    */
    List<SysUser> queryByIds(List<String> ids);

    /**
     * @description:  根据filter进行分页查询
     * @param filter
     * @param pageIndex
     * @param pageSize
     * @return com.baomidou.mybatisplus.core.metadata.IPage<com.garralin.design.biz.entity.SysUser>
     */
    IPage<SysUser> queryPage(String filter, int pageIndex, int pageSize) throws Exception;

    /**
     * @description: 删除单个用户
     * @return void
     */
    void deleteOne(String userId) throws Exception;

    /**
     * @description:  根据userIds删除用户
     * @return void
     */
    void batchDelete(String userIds) throws Exception;

    /**
     * @description:  根据指定用户id查询相关的角色
     * @param userId
     * @return java.util.List<com.garralin.design.biz.entity.SysRole>
     */
    List<SysRole> queryRelRoles(String userId);

    /**
    * @description:  根据指定用户id查询相关的组织机构
    * @param userId
    * @return java.util.List<com.garralin.design.biz.entity.SysOrganization>
    */
    List<SysOrganization> queryRelOrgs(String userId);

    /**
     * @description:  根据指定用户id查询相关的行政区
     * @param userId
     * @return java.util.List<com.garralin.design.biz.entity.SysRegion>
     */
    List<SysRegion> queryRelRegions(String userId);
    /**
    * @description:  修改用户密码
    * @param userId
    * @param modPaw
    * @return void
    */
    void changeUserPassword(String userId, String modPaw);

    /**
    * @description:  重置用户密码
    * @param userId 用户ID
    * @return java.lang.String 返回新密码
    */
    String resetUserPassword(String userId);

    /**
    * @description:  修改登录者密码
    * @param userId 用户ID
    * @param oldPw 旧密码
    * @param modPaw 新密码
    * @param againPw 确认密码
    * @return java.lang.Boolean
    */
    Boolean modifyPassword(String userId,String oldPw,String modPaw,String againPw) throws Exception;

    /**
     * @description:  通过用户id获取用户信息
     */
    SysUserVO getUserInfoByUserId(String userId);

    /**
     * @description: 用户信息注册
     * @param  userRegistDTO
     * @return java.lang.Boolean
     */
    Boolean userRegistrer(UserRegistDTO userRegistDTO) throws Exception;

    /**
    * @description: 用户信息导出
    * @param
    * @return void
    */
    void exportUsers(String filterParam, Boolean isTemplate, HttpServletResponse response) throws Exception;
    /**
     * @description: 用户导入
     * @param userArrayList
     * @param updateSupport
     * @return java.lang.String
     */
    String importUsers(List<SysUser> userArrayList, Boolean updateSupport) throws Exception;

    /**
     * @description:更新角色id字段
     * @param user
     */
    void updateRoles(SysUser user);

    /**
    * @description:  查询登录用户的数量
    * @param keyword 过滤参数
    * @return java.util.Map<java.lang.String,java.lang.Object>
    */
    Map<String, Object> queryCount(String keyword) throws Exception;

    /**
     * @description: 根据用户id修改密码
     * @param userId  用户id , otherUserId 其他用户的id .newPassword 新密码
     * @return void
     */
    void changePasswordByUserId(String userId,String otherUserId, String newPassword) throws Exception;

    /**
     * @description: 根据用户账号修改密码
     * @param userId  用户id , newAccount 用户账号 .newPassword 新密码
     * @return void
     */
    void changePasswordByAccount(String userId,String newAccount,String newPassword) throws Exception;

    /**
    * @description: 查询角色下的用户
    * @param roleId
    * @return java.util.List<com.garralin.design.biz.entity.SysUser>
    */
    List<SysUser> queryRolerUsers(String roleId);

    /**
     * Returns a List for one organisation id. No exception is declared.
     */
    List<SysUser> queryOrgUsers(String orgId);

    /**
     * Takes no arguments, so the result covers every user that matches, with no paging. Its size
     * grows with the user table.
     */
    List<SysUser> queryAllNonOrgUsers();

    /**
     * Returns void, so the changed value is not handed back. Callers must re-read the user to see
     * it.
     */
    void encryptPhone(String userId);

    /**
     * The counterpart of encryptPhone. It also returns void, so callers re-read the user to get
     * the changed phone value.
     */
    void decryptPhone(String userId);

    /**
     * Returns a single SysUser rather than a list, so each phone number is expected to map to at
     * most one user.
     */
    SysUser queryOneByTel(String tel);
}
