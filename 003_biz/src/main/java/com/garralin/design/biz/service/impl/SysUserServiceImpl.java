/*
 * Manages user accounts on top of a MyBatis-Plus base service: saving with duplicate-account
 * checks, deletion with cleanup of linked rows, listing and paging with role and organization
 * names attached, self-registration, Excel import and export, and password handling. User rows sit
 * in the base mapper's table, while passwords sit in a separate security record that shares the
 * user's id and is written only through changeUserPassword. saveOrUp is the common save path, and
 * batchSave and Excel import both go through it. It must save the user before linking roles,
 * organizations, regions, the avatar and the initial password, because all of those use the user's
 * id. Registration follows the same order but links a default organization and role, creating them
 * when they are not found.
 */
package com.garralin.design.biz.service.impl;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.base.enums.UserStatus;
import com.garralin.design.base.enums.register.EnumUserType;
import com.garralin.design.base.exception.ServiceException;
import com.garralin.design.base.support.poi.ExcelUtil;
import com.garralin.design.base.support.StringUtils;
import com.garralin.design.base.support.encryption.Md5Utils;
import com.garralin.design.base.support.query.MyBatisQueryMapperUtils;
import com.garralin.design.biz.dto.UserRegistDTO;
import com.garralin.design.biz.dto.UserRelParams;
import com.garralin.design.biz.entity.SysImage;
import com.garralin.design.biz.entity.SysOrganization;
import com.garralin.design.biz.entity.SysRegion;
import com.garralin.design.biz.entity.SysRole;
import com.garralin.design.biz.entity.SysUser;
import com.garralin.design.biz.entity.SysUserOrganization;
import com.garralin.design.biz.entity.SysUserRegion;
import com.garralin.design.biz.entity.SysUserRole;
import com.garralin.design.biz.entity.SysUserSecurity;
import com.garralin.design.biz.mapper.SysOrganizationMapper;
import com.garralin.design.biz.mapper.SysRegionMapper;
import com.garralin.design.biz.mapper.SysRoleMapper;
import com.garralin.design.biz.mapper.SysUserMapper;
import com.garralin.design.biz.service.INsMenuService;
import com.garralin.design.biz.service.ISysImageService;
import com.garralin.design.biz.service.ISysOrganizationService;
import com.garralin.design.biz.service.ISysRoleService;
import com.garralin.design.biz.service.ISysUserOrganizationService;
import com.garralin.design.biz.service.ISysUserRegionService;
import com.garralin.design.biz.service.ISysUserRoleService;
import com.garralin.design.biz.service.ISysUserSecurityService;
import com.garralin.design.biz.service.ISysUserService;
import com.garralin.design.biz.vo.SysRoleVO;
import com.garralin.design.biz.vo.SysUserVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@Service
public class SysUserServiceImpl extends ServiceImpl<SysUserMapper, SysUser> implements ISysUserService,
        com.garralin.design.biz.service.sys.ISysUserService {

    /**
     * saveRegisterUserOrg looks this name up to find the default organization for registered users
     * who pick none, and creates an organization with this name when none matches.
     */
    private static final String REGIST_DEFAULT_ORG_NAME = "无组织机构用户";
    /**
     * Name given to the level-1 parent role that saveRegisterUserRole creates together with the
     * default role.
     */
    private static final String REGIST_DEFAULT_ROLE_PARENT = "注册用户默认角色";
    /**
     * saveRegisterUserRole finds the default role by matching this name, so the name decides
     * whether a new role pair gets created.
     */
    private static final String REGIST_DEFAULT_ROLE_NAME = "注册用户";

    @Autowired
    ISysUserRoleService sysUserRoleService;

    @Autowired
    ISysUserOrganizationService sysUserOrganizationService;

    @Autowired
    ISysUserRegionService sysUserRegionService;

    @Autowired
    SysRoleMapper sysRoleMapper;

    @Autowired
    ISysRoleService sysRoleService;

    @Autowired
    SysOrganizationMapper sysOrganizationMapper;

    @Autowired
    ISysOrganizationService sysOrganizationService;

    @Autowired
    SysRegionMapper sysRegionMapper;


    @Autowired
    ISysUserSecurityService sysUserSecurityService;

    @Resource
    private INsMenuService iNsMenuService;

    @Autowired
    ISysImageService sysImageService;





    /**
     * Validates name and phone, rejects a duplicate account, sets timestamps and saves the row. It
     * then replaces the user's relations from the otherParams JSON, stores an uploaded avatar and,
     * only for new users, writes the initial password. A blank id means add; anything else is an
     * edit.
     */
    @Override
    public void saveOrUp(SysUser user, MultipartFile file, boolean deletePhoto) throws Exception {
        boolean isAdd = false;
        if(StrUtil.isBlank(user.getName())) {
            throw new Exception( "用户名不能为空" );
        }
        if(StrUtil.isBlank(user.getTel())) {
            throw new Exception( "手机不能为空" );
        }
        // The duplicate check counts rows that share the account. On edit, the ne() below excludes
        // the user's own row, so re-saving user A with its unchanged account "x" counts only other
        // users holding "x".
        LambdaQueryWrapper<SysUser> wrapper=Wrappers.lambdaQuery();
        wrapper.eq(SysUser::getAccout, user.getAccout());
        if(StrUtil.isBlank(user.getId())){
            isAdd = true;
            user.setCreatetime(new Date());
        }else{
            wrapper.ne(SysUser::getId, user.getId());
            // If no row exists for the given id, createtime and updatetime keep whatever values
            // the caller passed in.
            SysUser old = getById( user.getId() );
            if(old!=null){
                user.setCreatetime(old.getCreatetime());
                user.setUpdatetime(new Date());
            }
        }
        int iCount = count(wrapper);
        if(iCount>0){
            throw new Exception("账户:"+user.getAccout()+"  已存在！");
        }
        if(StrUtil.isBlank(user.getAname())){
            user.setAname(user.getName());
        }
        // Photo removal applies only to edits. imgid is blanked before the save so the stored row
        // no longer points at the removed image.
        if(!isAdd && deletePhoto){
            sysImageService.removeById( user.getImgid());
            user.setImgid( "" );
        }
        // For a new user this save fills in the id that the relation, image and password steps
        // below read through user.getId().
        saveOrUpdate(user);

        String otherParams = user.getOtherParams();
        if(StringUtils.isNotBlank(otherParams)){
            try{

                // Roles, organizations and regions are each replaced from the parsed parameters.
                // Any failure, including malformed JSON, is rethrown as a ServiceException
                // carrying the original message.
                UserRelParams userParams = JSON.parseObject(otherParams, UserRelParams.class);
                sysUserRoleService.updateUserRole( user.getId(),userParams.getRoles());
                sysUserOrganizationService.updateUserOrg( user.getId(),userParams.getOrganizations());
                sysUserRegionService.updateUserRegions( user.getId(),userParams.getRegions());
            } catch (Exception ex){
                throw new ServiceException("错误:"+ex.getMessage());
            }
        }

        if (file!=null && !file.isEmpty()) {
            // Reuses the image record that imgid points to when one exists. Otherwise it creates a
            // record of type 3 owned by this user, and in both cases the bytes are overwritten.
            SysImage sysImage = sysImageService.getById(user.getImgid() );
            if(sysImage == null){
                sysImage = new SysImage();
                sysImage.setObjectid( user.getId() );
                sysImage.setType( 3);
            }
            sysImage.setImage( file.getBytes() );
            sysImageService.saveOrUpdate(sysImage);
            //更新userimage
            LambdaUpdateWrapper<SysUser> updateWrapper= Wrappers.lambdaUpdate();
            updateWrapper.set(SysUser::getImgid,sysImage.getId());
            updateWrapper.eq(SysUser::getId,user.getId());
            update( updateWrapper );
        }

        // Runs only for new users; edits never change the password here. A supplied password is
        // stored as its UTF-8 MD5 string, and otherwise the fixed stored hash string below is
        // used.
        if(isAdd){
            String password = "e1eaefff2b0db057ead93db2a5259b52";
            if(StrUtil.isNotBlank(user.getPassword())){
                password = Md5Utils.getMD5Str( user.getPassword(),"UTF-8");
            }
            changeUserPassword(user.getId(),password);
        }
    }

    @Override
    public void batchSave(List<SysUser> users) throws Exception {
        for (SysUser user : users){
            saveOrUp( user, null, false );
        }
    }

    @Override
    public List<SysUser> queryList(String filterParam) throws Exception {
        MyBatisQueryMapperUtils<SysUser> qmu = new MyBatisQueryMapperUtils<>();
        QueryWrapper queryWrapper = qmu.queryMapper(filterParam, SysUser.class);
        queryWrapper.orderByDesc("f_createtime");
        List<SysUser> users = list( queryWrapper );
        // 获取用户已关联的角色名字
        wrapperRoleAllNames(users);
        // 获取关联组织机构
        wrapperOrgAllNames(users);
        return users;
    }

    @Override
    public IPage<SysUser> queryPage(String filterParam,int page,int size) throws Exception{
        MyBatisQueryMapperUtils<SysUser> qmu = new MyBatisQueryMapperUtils<>();
        QueryWrapper queryWrapper = qmu.queryMapper(filterParam, SysUser.class);
        queryWrapper.orderByAsc("f_name");
        Page<SysUser> pages = new Page<>(page, size);
        IPage<SysUser> pageUsers =page(pages,queryWrapper);
        List<SysUser> users = pageUsers.getRecords();
        // 获取用户已关联的角色名字
        wrapperRoleAllNames(users);
        // 获取关联组织机构
        wrapperOrgAllNames(users);
        return pageUsers;
    }

    @Override
    public void deleteOne(String id) throws Exception {
        if(StringUtils.isEmpty( id )){
            throw new Exception("传递的【id】为空！");
        }
        // Loaded before any deletes because the avatar id is needed after the user row is gone.
        SysUser  sysUser = getById(id);


        LambdaQueryWrapper<SysUserRole> uerRoleWarpper= Wrappers.lambdaQuery();
        uerRoleWarpper.eq(SysUserRole::getUserid,id);
        sysUserRoleService.remove(uerRoleWarpper);

        LambdaQueryWrapper<SysUserOrganization> uerOrgWarpper= Wrappers.lambdaQuery();
        uerOrgWarpper.eq(SysUserOrganization::getUserid,id);
        sysUserOrganizationService.remove(uerOrgWarpper);

        LambdaQueryWrapper<SysUserRegion> uerRegionWarpper= Wrappers.lambdaQuery();
        uerRegionWarpper.eq(SysUserRegion::getUserid,id);
        sysUserRegionService.remove(uerRegionWarpper);

        this.removeById(id);

        // The security record uses the user id as its primary key, as changeUserPassword shows.
        this.sysUserSecurityService.removeById(id);

        //删除头像
        if(sysUser != null && StrUtil.isNotBlank( sysUser.getImgid() )){
            sysImageService.removeById( sysUser.getImgid());
        }

    }

    @Override
    public void batchDelete(String ids) throws Exception {
        if(StrUtil.isBlank( ids )){
            return;
        }
        List<String> idList = Arrays.asList(ids.split(","));
        for (String id:idList) {
            deleteOne(id);
        }
    }

    @Override
    public List<SysRole> queryRelRoles(String userId) {
        return sysRoleMapper.queryUserRoles(userId);
    }

    @Override
    public List<SysOrganization> queryRelOrgs(String userId) {
        return sysOrganizationMapper.queryUserOrgs(userId);
    }

    @Override
    public List<SysRegion> queryRelRegions(String userId) {
        return sysRegionMapper.queryUserRegions(userId);
    }

    @Override
    public void changeUserPassword(String userId, String password) {
        SysUserSecurity sysUserSecurity = sysUserSecurityService.getById(userId);
        if(sysUserSecurity==null){
            sysUserSecurity=new SysUserSecurity();
            sysUserSecurity.setId(userId);
        }
        sysUserSecurity.setPassword(password);
        sysUserSecurityService.saveOrUpdate(sysUserSecurity);
    }

    /**
     * @param userId
     * @return com.garralin.design.biz.vo.SysUserVO
     * @Description:查询用户信息
     */
    @Override
    public SysUserVO getUserInfoByUserId( String userId ) {
        // The mapper query returns the user together with its role list. A missing user raises a
        // RuntimeException instead of returning null.
        SysUserVO sysUserVO = baseMapper.getSysUserVO(userId);
        if(ObjectUtil.isNull(sysUserVO)){
            throw  new RuntimeException("用户信息不存在！");
        }

        // Region links are sorted by code ascending, so the first entry is the lowest code; with
        // codes 3201 and 1101, regionCode becomes 1101.
        List<SysUserRegion> sysUserRegionList = sysUserRegionService.list(new LambdaQueryWrapper<SysUserRegion>().eq(SysUserRegion::getUserid, userId).orderByAsc(SysUserRegion::getRegioncode));
        if(ObjectUtil.isNotEmpty(sysUserRegionList)){
            //取第一个行政区域编码
            sysUserVO.setRegionCode(sysUserRegionList.get(0).getRegioncode());
        }

        //查询用户拥有的权限树
        if (ObjectUtil.isNotEmpty(sysUserVO.getRoleVOList())) {
            // Builds the menu tree from the ids of all the user's roles. With no roles the step is
            // skipped and menuTreeList stays unset.
            sysUserVO.setMenuTreeList(iNsMenuService.getSysMenuVoTree( sysUserVO.getRoleVOList().stream().map(SysRoleVO::getId).collect(Collectors.toList())));
        }
        return sysUserVO;
    }



    @Override
    public Boolean userRegistrer(UserRegistDTO userDTO) throws Exception {
        SysUser sysUser = userDto2SysUser(userDTO);

        //1.检查重复
        isUserRepeat(sysUser);
        //2.保存用户信息
        saveOrUpdate(sysUser);
        //3.处理所属机构
        saveRegisterUserOrg(userDTO, sysUser);
        //3.处理所属行政区
        if(StrUtil.isNotEmpty(userDTO.getRegionCodes())){
            // regionCodes is a comma-separated list of region codes, which replaces the user's
            // region links.
            sysUserRegionService.updateUserRegions(sysUser.getId(), Arrays.asList(userDTO.getRegionCodes().split(",")));
        }

        //4.处理所拥有的角色
        saveRegisterUserRole(sysUser);

        changeUserPassword(sysUser.getId(),"e1eaefff2b0db057ead93db2a5259b52");

        return true;
    }


    /**
     * For each user, queries the roles and stores their names in the order the mapper returns
     * them. An empty user list issues no queries.
     */
    private void wrapperRoleAllNames(List<SysUser> users) {
        Map<String, String> roleAllNamesMap = new HashMap<>();
        for (SysUser user : users) {
            List<SysRole> roles = sysRoleMapper.queryUserRoles(user.getId());
            List<String> roleAllNames = roles.stream().map(x -> x.getName() ).collect(Collectors.toList());
            user.setRoleNames(roleAllNames);
        }
    }

    /**
     * Same per-user pattern as the role names, using organization links and one query per user.
     */
    private void wrapperOrgAllNames(List<SysUser> users) {
        Map<String, String> orgAllNamesMap = new HashMap<>();
        for (SysUser user : users) {
            List<SysOrganization> orgs = sysOrganizationMapper.queryUserOrgs(user.getId());
            List<String> orgAllNames = orgs.stream().map(x -> x.getName() ).collect(Collectors.toList());
            user.setOrgNames(orgAllNames);
        }
    }

    /**
     * Unlike saveOrUp, it does not exclude any id, so any existing row with the account fails. It
     * signals a duplicate by throwing, and returns true otherwise.
     */
    private boolean isUserRepeat(SysUser user) throws Exception {
        LambdaQueryWrapper<SysUser> wrapper=Wrappers.lambdaQuery();
        wrapper.eq(SysUser::getAccout, user.getAccout());

        int iCount = count(wrapper);
        if(iCount>0){
            throw new Exception("账户:"+user.getAccout()+"  已存在！");
        }
        return true;
    }

    /**
     * BeanUtils copies the properties whose names match. The lines below then set the fields whose
     * names or types differ: account into accout, aname into name, and sex narrowed with intValue.
     * They also fix the source label, default type to EnumUserType.DEFAULT, and choose the status.
     */
    private SysUser userDto2SysUser(UserRegistDTO userDTO) {
        SysUser sysUser = new SysUser();
        BeanUtils.copyProperties(userDTO, sysUser);

        sysUser.setAccout(userDTO.getAccount());
        sysUser.setName(userDTO.getAname());
        sysUser.setSex(userDTO.getSex() == null ? null : userDTO.getSex().intValue());
        sysUser.setSource("注册用户");
        sysUser.setType((ObjectUtil.isNotNull(userDTO.getType()) ? userDTO.getType() : EnumUserType.DEFAULT.value).shortValue());
        //如果配了机构，默认设置为禁用状态
        sysUser.setStatus(StrUtil.isNotEmpty(userDTO.getOrgIds()) ? UserStatus.DISABLE.getCode() : UserStatus.OK.getCode());
        return sysUser;
    }



    /**
     * With orgIds, the user is linked to each comma-separated id. Without them, the user is linked
     * to the default organization found by name, which is created at level 1 under pid "0" with
     * order 999 when missing. MyBatis-Plus getOne raises an error if several organizations share
     * that name.
     */
    private boolean saveRegisterUserOrg(UserRegistDTO userDTO, SysUser sysUser) throws Exception {
        if(StrUtil.isNotEmpty(userDTO.getOrgIds())){
            sysUserOrganizationService.updateUserOrg(sysUser.getId(), Arrays.asList(userDTO.getOrgIds().split(",")));
        }else{
            LambdaQueryWrapper<SysOrganization> wrapper=Wrappers.lambdaQuery();
            wrapper.eq(SysOrganization::getName,REGIST_DEFAULT_ORG_NAME);
            SysOrganization defaultOrg = sysOrganizationService.getOne(wrapper);
            if(ObjectUtil.isNull(defaultOrg)){
                defaultOrg =new SysOrganization();
                defaultOrg.setName(REGIST_DEFAULT_ORG_NAME);
                defaultOrg.setAllname(REGIST_DEFAULT_ORG_NAME);
                defaultOrg.setDesc("注册时没选择机构的用户会在这下面显示");
                defaultOrg.setLevel(1);
                defaultOrg.setPid("0");
                defaultOrg.setOrder(999);
                sysOrganizationService.saveOrUp(defaultOrg);
            }
            sysUserOrganizationService.updateUserOrg(sysUser.getId(), Arrays.asList(defaultOrg.getId()));
        }
        return true;
    }


    /**
     * Finds the default role by name. When it is missing, a level-1 parent of type 0 is created
     * first, because the level-2 child of type 1 takes the parent's id as pid and parents and uses
     * "parent/child" as its full name.
     */
    private boolean saveRegisterUserRole(SysUser sysUser) throws Exception {
        LambdaQueryWrapper<SysRole> wrapper=Wrappers.lambdaQuery();
        wrapper.eq(SysRole::getName,REGIST_DEFAULT_ROLE_NAME);

        SysRole defaultRole = sysRoleService.getOne(wrapper);
        if(ObjectUtil.isNull(defaultRole)){
            SysRole parenDefault = new SysRole();
            parenDefault.setName(REGIST_DEFAULT_ROLE_PARENT);
            parenDefault.setAllname(REGIST_DEFAULT_ROLE_PARENT);
            parenDefault.setLevel(1);
            parenDefault.setType(0);
            parenDefault.setBz("注册用户默认角色，初次用户注册时系统会自动创建");
            sysRoleService.saveOrUp(parenDefault);

            defaultRole =new SysRole();
            defaultRole.setName(REGIST_DEFAULT_ROLE_NAME);
            defaultRole.setAllname(parenDefault.getName() + "/" + REGIST_DEFAULT_ROLE_NAME);
            defaultRole.setLevel(2);
            defaultRole.setType(1);
            defaultRole.setPid(parenDefault.getId());
            defaultRole.setParents(parenDefault.getId());
            defaultRole.setBz("注册用户会默认挂接到此角色下面，系统会自动创建");
            sysRoleService.saveOrUp(defaultRole);
        }

        // Replaces all of the user's role links with just the default role.
        sysUserRoleService.updateUserRole(sysUser.getId(), Arrays.asList(defaultRole.getId()));
        return true;
    }

    /**
     * 导出用户数据
     * @param isTemplate 是否导出模板数据
     * @param response
     * @throws Exception
     */
    @Override
    public void exportUsers( String filterParam,Boolean isTemplate, HttpServletResponse response) throws Exception {
        // Uses the same filter translation as queryList, sorted by name. When isTemplate is true
        // no query runs and the empty list exports only the sheet headers.
        MyBatisQueryMapperUtils<SysUser> qmu = new MyBatisQueryMapperUtils<>();
        QueryWrapper queryWrapper = qmu.queryMapper(filterParam, SysUser.class);

        List<SysUser> users = new ArrayList<>();
        queryWrapper.orderByAsc("f_name");
        if(!isTemplate){
            users = list( queryWrapper );
        }
        ExcelUtil.exportExcel(users,null, "用户列表", SysUser.class, "导出用户信息", true, response);
    }

    /**
     * Matches each row to an existing user by account. New accounts are saved, existing ones are
     * updated only when isUpdateSupport is set, and otherwise they count as failures. Each row's
     * exception is caught, logged and counted, so later rows still run. If any row failed, the
     * whole call throws with the failure list and the success text is discarded. For example,
     * three rows with one duplicate and no update support give two successes and one failure, so
     * the call throws.
     */
    @Override
    public String importUsers(List<SysUser> userList, Boolean isUpdateSupport) {
        if (StringUtils.isNull(userList) || userList.size() == 0) {
            throw new ServiceException("导入用户数据不能为空！");
        }
        int successNum = 0;
        int failureNum = 0;
        StringBuilder successMsg = new StringBuilder();
        StringBuilder failureMsg = new StringBuilder();
        Date date = new Date();
        for (SysUser user : userList) {
            try {
                // 验证是否存在这个用户
                LambdaQueryWrapper<SysUser> wrapper=Wrappers.lambdaQuery();
                wrapper.eq(SysUser::getAccout, user.getAccout());

                // MyBatis-Plus getOne raises an error when several rows share the account. The
                // catch below records that as a failure for this row.
                SysUser oldUser = this.getOne( wrapper );
                if (ObjectUtil.isNull(oldUser) ) {
                    saveExcelUser(user);
                    successNum++;
                    successMsg.append("<br/>" + successNum + "、账号 " + user.getName() + " 导入成功");
                } else if (isUpdateSupport) {
                    // Copying the existing id sends saveOrUp down its edit path, which also
                    // excludes this row from its duplicate check.
                    user.setId( oldUser.getId() );

                    saveExcelUser(user);
                    successNum++;
                    successMsg.append("<br/>" + successNum + "、账号 " + user.getName() + " 更新成功");
                } else {
                    failureNum++;
                    failureMsg.append("<br/>" + failureNum + "、账号 " + user.getName() + " 已存在");
                }
            } catch (Exception ex){
                failureNum++;
                String msg = "<br/>" + failureNum + "、账号 " + user.getName() + " 导入失败：";
                failureMsg.append(msg + ex.getMessage());
                log.error(msg, ex);
            }
        }
        if (failureNum > 0) {
            failureMsg.insert(0, "很抱歉，导入失败！共 " + failureNum + " 条数据格式不正确，错误如下：");
            throw new ServiceException(failureMsg.toString());
        } else {
            successMsg.insert(0, "恭喜您，数据已全部导入成功！共 " + successNum + " 条，数据如下：");
        }
        return successMsg.toString();
    }

    @Override
    public void updateRoles(SysUser user) {
        String otherParams = user.getOtherParams();
        if(StringUtils.isNotBlank(otherParams)){
            try{

                UserRelParams userParams = JSON.parseObject(otherParams, UserRelParams.class);
                sysUserRoleService.updateUserRole( user.getId(),userParams.getRoles());
            } catch (Exception ex){
                throw new ServiceException("错误:"+ex.getMessage());
            }
        }
    }


    private void saveExcelUser(SysUser sysUser) throws Exception {
        saveOrUp( sysUser, null, false );
    }

    // ---- 新服务层 sys.ISysUserService 增加的方法 ----

    @Autowired
    private com.garralin.design.base.service.EncryptionService encryptionService;

    /**
     * queryCount uses this to decide which users are online, meaning they currently hold an access
     * token.
     */
    @Autowired
    private com.garralin.sso.server.session.AccessTokenManager accessTokenManager;

    /**
     * isPrinciple 为 true 时按登录名或账号精确匹配，否则按姓名或账号模糊匹配
     */
    @Override
    public List<SysUser> queryList(String name, boolean isPrinciple) {
        LambdaQueryWrapper<SysUser> wrapper = Wrappers.lambdaQuery();
        // A blank name adds no condition and returns every user sorted by name. The and() wrapper
        // keeps the two OR'd conditions grouped as one clause.
        if (StrUtil.isNotBlank(name)) {
            if (isPrinciple) {
                wrapper.and(w -> w.eq(SysUser::getName, name).or().eq(SysUser::getAccout, name));
            } else {
                wrapper.and(w -> w.like(SysUser::getAname, name).or().like(SysUser::getAccout, name));
            }
        }
        wrapper.orderByAsc(SysUser::getName);
        return list(wrapper);
    }

    @Override
    public SysUser queryOne(String userId) {
        // A blank id returns null without querying.
        return StrUtil.isBlank(userId) ? null : getById(userId);
    }

    @Override
    public List<SysUser> queryByIds(List<String> ids) {
        // A null or empty list returns a new empty list without querying.
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        return listByIds(ids);
    }

    /**
     * 生成8位随机密码，保存其MD5，返回明文
     */
    @Override
    public String resetUserPassword(String userId) {
        // An unknown user raises a ServiceException before anything is written. Only the MD5
        // string is stored, and the plain text is returned to the caller.
        if (getById(userId) == null) {
            throw new ServiceException("用户不存在");
        }
        String password = cn.hutool.core.util.RandomUtil.randomString(8);
        changeUserPassword(userId, Md5Utils.getMD5Str(password, "UTF-8"));
        return password;
    }

    @Override
    public Boolean modifyPassword(String userId, String oldPw, String modPaw, String againPw) throws Exception {
        // The new password must be non-blank and equal to its confirmation. oldPw is then compared
        // directly with the stored value, so callers must pass it in the same form it was stored
        // in, and modPaw is stored as given.
        if (StrUtil.isBlank(modPaw) || !modPaw.equals(againPw)) {
            throw new Exception("两次输入的新密码不一致");
        }
        SysUserSecurity security = sysUserSecurityService.getById(userId);
        if (security == null || !StrUtil.equals(security.getPassword(), oldPw)) {
            throw new Exception("原密码不正确");
        }
        changeUserPassword(userId, modPaw);
        return true;
    }

    /**
     * total 为符合条件的用户数，online 为其中当前有访问令牌（已登录）的用户数
     */
    @Override
    public Map<String, Object> queryCount(String keyword) throws Exception {
        // A null keyword becomes "" for the filter translation. Only f_id is selected, and
        // listObjs turns each id into a string. With 10 matching users, 3 of them holding a token,
        // the result is total 10 (an Integer) and online 3 (a Long, from count()).
        QueryWrapper<SysUser> queryWrapper = new MyBatisQueryMapperUtils<SysUser>().queryMapper(keyword == null ? "" : keyword, SysUser.class);
        queryWrapper.select("f_id");
        List<String> userIds = listObjs(queryWrapper, Object::toString);
        Map<String, Object> result = new HashMap<>();
        result.put("total", userIds.size());
        result.put("online", userIds.stream().filter(id -> accessTokenManager.getAccessTokenByUserId(id) != null).count());
        return result;
    }

    @Override
    public void changePasswordByUserId(String userId, String otherUserId, String newPassword) throws Exception {
        // userId is the operator and otherUserId is the target whose password changes once the
        // check passes.
        checkPasswordOperator(userId, otherUserId);
        changeUserPassword(otherUserId, newPassword);
    }

    @Override
    public void changePasswordByAccount(String userId, String newAccount, String newPassword) throws Exception {
        // The target is found by account. "limit 1" makes getOne take the first match instead of
        // failing when several rows share the account.
        SysUser user = getOne(Wrappers.<SysUser>lambdaQuery().eq(SysUser::getAccout, newAccount).last("limit 1"));
        if (user == null) {
            throw new Exception("账号不存在");
        }
        checkPasswordOperator(userId, user.getId());
        changeUserPassword(user.getId(), newPassword);
    }

    @Override
    public List<SysUser> queryRolerUsers(String roleId) {
        return baseMapper.queryRolerUsers(roleId);
    }

    @Override
    public List<SysUser> queryOrgUsers(String orgId) {
        return baseMapper.queryOrgUsers(orgId);
    }

    @Override
    public List<SysUser> queryAllNonOrgUsers() {
        return baseMapper.queryAllNonOrgUsers();
    }

    @Override
    public void encryptPhone(String userId) {
        SysUser user = getById(userId);
        if (user != null && StrUtil.isNotBlank(user.getTel())) {
            update(Wrappers.<SysUser>lambdaUpdate().set(SysUser::getTel, encryptionService.encrypt(user.getTel())).eq(SysUser::getId, userId));
        }
    }

    @Override
    public void decryptPhone(String userId) {
        SysUser user = getById(userId);
        if (user != null && StrUtil.isNotBlank(user.getTel())) {
            update(Wrappers.<SysUser>lambdaUpdate().set(SysUser::getTel, encryptionService.decrypt(user.getTel())).eq(SysUser::getId, userId));
        }
    }

    @Override
    public SysUser queryOneByTel(String tel) {
        if (StrUtil.isBlank(tel)) {
            return null;
        }
        return getOne(Wrappers.<SysUser>lambdaQuery().eq(SysUser::getTel, tel).last("limit 1"));
    }

    /**
     * 只有本人或管理员（用户类别 1、2）可以修改密码
     */
    private void checkPasswordOperator(String userId, String targetUserId) throws Exception {
        // The target must exist even when users change their own password. After that, a matching
        // id passes at once. Otherwise the operator's catalog must be 1 or 2; an unknown operator,
        // a null catalog or, for example, catalog 3 is refused.
        if (getById(targetUserId) == null) {
            throw new Exception("用户不存在");
        }
        if (StrUtil.equals(userId, targetUserId)) {
            return;
        }
        SysUser operator = getById(userId);
        Integer catalog = operator == null ? null : operator.getCatalog();
        if (catalog == null || (catalog != 1 && catalog != 2)) {
            throw new Exception("无权修改该用户的密码");
        }
    }
}
