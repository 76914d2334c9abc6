/*
 * Manages application records with their icon image, group membership and attached functions, plus
 * the application groups themselves, which are groups of type 2. Saving checks name and appId
 * uniqueness against other rows, puts new applications at the end of the sort order, then stores
 * an uploaded image and links it, and finally adds the application to a group. Deletion runs in a
 * fixed order: refuse when the application's functions have related menus, delete those functions
 * and reset their menus, drop the image and group membership, then remove the application row.
 */
package com.garralin.design.biz.service.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.base.support.StringUtils;
import com.garralin.design.base.support.query.MyBatisQueryMapperUtils;
import com.garralin.design.biz.entity.SysApplication;
import com.garralin.design.biz.entity.SysFunction;
import com.garralin.design.biz.entity.SysGroup;
import com.garralin.design.biz.entity.SysImage;
import com.garralin.design.biz.entity.SysMenu;
import com.garralin.design.biz.mapper.ApplicationSysMapper;
import com.garralin.design.biz.mapper.FunctionSysMapper;
import com.garralin.design.biz.mapper.SysGroupMapper;
import com.garralin.design.biz.service.IApplicationSysService;
import com.garralin.design.biz.service.INsMenuService;
import com.garralin.design.biz.service.ISysImageService;
import com.garralin.design.biz.service.SysApplicationGroupService;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class ApplicationSysServiceImpl extends ServiceImpl<ApplicationSysMapper, SysApplication> implements IApplicationSysService {
    @Autowired
    FunctionSysMapper functionSysMapper;
    @Autowired
    ApplicationSysMapper applicationSysMapper;
    @Autowired
    INsMenuService menuService;
    @Autowired
    ISysImageService sysImageService;

    @Autowired
    SysGroupMapper sysGroupMapper;

    @Autowired
    SysApplicationGroupService sysApplicationGroupService;

    /**
     * Checks run in this order: name present, name unique, appId present, appId unique; the first
     * failure throws with a message and nothing is saved. A non-empty id means edit, an empty one
     * means insert.
     */
    @Override
    public void saveOrUp(SysApplication sysApplication,String groupId,MultipartFile file) throws Exception {
        // 参数非空校验
        if(StringUtils.isEmpty(sysApplication.getName())){
            throw new Exception("应用名称为空！");
        }
        // name唯一校验
        LambdaQueryWrapper<SysApplication> wrapper= Wrappers.lambdaQuery();
        // On edit the row itself is excluded, so keeping an unchanged name is not reported as a
        // duplicate.
        if(StringUtils.isNotEmpty(sysApplication.getId())){
            wrapper.ne(SysApplication::getId,sysApplication.getId());
        }
        wrapper.eq(SysApplication::getName,sysApplication.getName());
        SysApplication nameMatch = applicationSysMapper.selectOne(wrapper);
        if(nameMatch != null){
            throw new Exception("应用名称【"+nameMatch.getName()+"】已存在！");
        }
        // appId唯一校验
        if(StringUtils.isEmpty(sysApplication.getAppId())){
            throw new Exception("应用唯一标识为空！");
        }
        LambdaQueryWrapper<SysApplication> appIdWrapper= Wrappers.lambdaQuery();
        if(StringUtils.isNotEmpty(sysApplication.getId())){
            appIdWrapper.ne(SysApplication::getId,sysApplication.getId());
        }
        appIdWrapper.eq(SysApplication::getAppId,sysApplication.getAppId());
        SysApplication appIdMatch = applicationSysMapper.selectOne(appIdWrapper);
        if(appIdMatch != null){
            throw new Exception("应用标识【"+appIdMatch.getAppId()+"】已存在！");
        }
        // New rows get sort equal to the current row count, so with 5 applications stored the new
        // one gets sort 5.
        if(StringUtils.isEmpty(sysApplication.getId())){ //新增 需要 对sort 进行设置，放在最后
            int count = this.count();
            sysApplication.setSort(count);
        }
        // The image and group steps below read sysApplication.getId(), so they run only after this
        // save.
        boolean flag = this.saveOrUpdate(sysApplication);
        if(!flag){
            throw new Exception("保存失败！！！");
        }

        // 处理 应用的 图片
        if(file != null && !file.isEmpty()){ // 修改后的图片  进行存储
            // The image row that imgid points at is reused when it exists; otherwise a new image
            // of type 2 is created and tied to the application through objectid.
            SysImage sysImage =sysImageService.getById(sysApplication.getImgid());
            if(sysImage == null){
                sysImage = new SysImage();
                sysImage.setObjectid(sysApplication.getId());
                sysImage.setType(2);

            }
            sysImage.setImage(file.getBytes());
            sysImageService.saveOrUpdate(sysImage);
            // 入库
            if(StrUtil.isBlank(sysApplication.getImgid())){
                LambdaUpdateWrapper<SysApplication> updateWrapper= Wrappers.lambdaUpdate();
                updateWrapper.set(SysApplication::getImgid,sysImage.getId());
                updateWrapper.eq(SysApplication::getId,sysApplication.getId());
                this.update(updateWrapper);
            }
        }

        // 将应用加入到对应的应用分组中
        if(StrUtil.isNotBlank(groupId)){
            sysApplicationGroupService.saveApplicationGroup(groupId, sysApplication.getId());
        }



    }

    /**
     * The related-menu check runs before anything is deleted, so a refused delete leaves
     * functions, image, group link and row in place.
     */
    @Override
    public void deleteApplication(String id) throws Exception {
        if(StringUtils.isEmpty(id)){
            throw new Exception("传递的【id】为空！");
        }
        // 应该先判断是否存在 功能，然后在是否存在菜单
        LambdaQueryWrapper<SysFunction> funcWrappers=Wrappers.lambdaQuery();
        funcWrappers.eq(SysFunction::getAppId,id);
        // Ids of every function owned by the application; an empty list skips both the check and
        // the function delete.
        List<String> ids = functionSysMapper.selectList(funcWrappers).stream().map(function -> function.getId()).collect(Collectors.toList());
        if(ids.size()>0){
           int iCount= functionSysMapper.queryRelateMenesCount(ids);
           if(iCount>0){
                throw new Exception("应用下存在挂接功能，不能删除");
           }
        }

        // 删除功能
        if(ids.size()>0){
            functionSysMapper.deleteBatchIds(ids);

            LambdaUpdateWrapper<SysMenu> update=Wrappers.lambdaUpdate();
            // Menus that referenced the removed functions are kept, but their type is set to 0.
            update.in(SysMenu::getFunctionId,ids).set(SysMenu::getType,0);
            menuService.update(update);

        }
        // Loaded before removal so its image id and membership can be cleaned up; a missing row
        // skips both cleanups while removeById still runs.
        SysApplication sysApplication = this.getById(id);

        // 删除图片
        if(sysApplication!=null && StrUtil.isNotBlank(sysApplication.getImgid())){
            sysImageService.removeById(sysApplication.getImgid());
        }
        // 将应用  从分组中移除
        if(sysApplication != null){
            sysApplicationGroupService.removeApplicationInGroup(sysApplication.getId());
        }
        this.removeById(id);

    }

    @Override
    public void deleteApplications(String ids) throws Exception {
        if(StringUtils.isEmpty(ids)){
            throw new Exception("传递的【id】为空！");
        }
        // Comma-separated ids are deleted one at a time through deleteApplication, so "a,b"
        // handles a then b; an exception on one id stops the loop and the ids after it are not
        // processed.
        String[] idArr = ids.split(",");

        for (String id : idArr) {
            this.deleteApplication(id);
        }

    }

    @Override
    public IPage<SysApplication> queryApplication(String params,Integer page,Integer size) throws Exception {
        // With no filter and no page number, every application comes back as a single page whose
        // size equals the row count, ordered by sort descending.
        if(StringUtils.isEmpty(params) && page ==null){
            LambdaQueryWrapper<SysApplication> wrapper=Wrappers.lambdaQuery();
            wrapper.orderByDesc(SysApplication::getSort);
            int iCount = this.count();
            Page<SysApplication> pages = new Page<SysApplication>(1, iCount);
            return this.page(pages,wrapper);

        }
        MyBatisQueryMapperUtils<SysApplication> qmu = new MyBatisQueryMapperUtils<>();
        // The filter string is turned into a query by MyBatisQueryMapperUtils; no sort order is
        // added on this path.
        QueryWrapper queryWrapper = qmu.queryMapper(params, SysApplication.class);

        // With a filter but no page number, one page holding all rows is used; size is read only
        // when page is given.
        Page<SysApplication> pages = page == null ? new Page<SysApplication>(1, this.count()) : new Page<SysApplication>(page, size);
        return this.page(pages,queryWrapper);
    }




    /**
     * Groups saved here are always forced to type 2, and names must be unique among type-2 groups;
     * on edit the group itself is excluded from the count, so saving it under its current name
     * passes.
     */
    @Override
    public void saveGroup(SysGroup group) throws Exception {
        // 强制转成 2
        group.setType(2);
        LambdaQueryWrapper<SysGroup> queryWrapper=Wrappers.lambdaQuery();
        queryWrapper.eq(SysGroup::getType,2);
        queryWrapper.eq(SysGroup::getName,group.getName());
        if(StrUtil.isBlank(group.getId())){ // 新增
            // 判断是否存在
            int icount=sysGroupMapper.selectCount(queryWrapper);
            if(icount>0){
                throw new Exception("分组名称: 【"+group.getName()+"】 已存在");
            }

            sysGroupMapper.insert(group);
        }else { // 编辑
            queryWrapper.ne(SysGroup::getId,group.getId());
            int icount=sysGroupMapper.selectCount(queryWrapper);
            if(icount>0){
                throw new Exception("分组名称: 【"+group.getName()+"】 已存在");
            }
            sysGroupMapper.updateById(group);
        }
    }

    /**
     * Each type-2 group gets its applications from a separate lookup per group.
     */
    @Override
    public List<SysGroup> queryAppGroups() {
        LambdaQueryWrapper<SysGroup> queryWrapper=Wrappers.lambdaQuery();
        queryWrapper.eq(SysGroup::getType,2);

        List<SysGroup> groups=sysGroupMapper.selectList(queryWrapper);
        for (SysGroup group : groups) {
            group.setApplications(this.queryByGroupId(group.getId())); // 给应用分组 关联 应用
        }
        return groups;
    }

    /**
     * Refused while any application is still linked to the group, so memberships must be removed
     * first.
     */
    @Override
    public void deleteGroup(String groupId) throws Exception {
        List<String> appIds = sysApplicationGroupService.queryGroupAppIds(groupId);
        if(appIds.size()>0){
            throw new Exception("应用分组下有关联应用，不能删除");
        }
        sysGroupMapper.deleteById(groupId);

    }

    /**
     * An empty id list returns a new empty list without calling listByIds.
     */
    private List<SysApplication> queryByGroupId(String groupId){

        List<String> appIds = sysApplicationGroupService.queryGroupAppIds(groupId);

        if(appIds.size()>0){
            return this.listByIds(appIds);
        }
        return new ArrayList<SysApplication>();
    }
}
