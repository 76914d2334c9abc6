/*
 * Manages custom regions linked by code and pcode rather than by id, with a level that counts from
 * 1 at the top. Saving requires a unique code, fills code and regionCode from each other, and
 * derives level from the region whose code equals pcode. registerRegionByXzq copies a subtree of
 * administrative regions from the xzq service, replacing every custom region under the same code
 * prefix and rebasing levels so the registered root is 1. Deletion also removes by code prefix,
 * and constructTree nests flat lists by pcode.
 */
package com.garralin.design.biz.service.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.base.support.StringUtils;
import com.garralin.design.base.support.query.MyBatisQueryMapperUtils;
import com.garralin.design.biz.entity.SysRegion;
import com.garralin.design.biz.entity.SysXzqRegion;
import com.garralin.design.biz.mapper.SysRegionMapper;
import com.garralin.design.biz.service.ISysRegionService;
import com.garralin.design.biz.service.ISysXzqRegionService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 自定义辖区表(有级别区分） 服务实现类
 * </p>
 *
 */
@Service
public class SysRegionServiceImpl extends ServiceImpl<SysRegionMapper, SysRegion> implements ISysRegionService {

    /**
     * Source of the administrative regions whose codes and levels drive registration and prefix
     * deletion.
     */
    @Autowired
    ISysXzqRegionService sysXzqRegionService;
    /**
     * 自定义辖区保存或者修改
     * @param region
     * @throws Exception
     */
    @Override
    public void saveOrUp(SysRegion region) throws Exception{
        // code and regionCode mirror each other: whichever is blank takes the other's value, and
        // if both are blank both stay blank.
        if(StrUtil.isBlank(region.getCode())){
            region.setCode(region.getRegionCode());
        }
        if(StrUtil.isBlank(region.getRegionCode())){
            region.setRegionCode(region.getCode());
        }
        //先判断code是否重复
        LambdaQueryWrapper<SysRegion> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysRegion::getCode,region.getCode());
        // On update the row's own id is excluded, so the row does not count as a duplicate of
        // itself.
        if(StrUtil.isNotBlank(region.getId())){
            wrapper.ne(SysRegion::getId,region.getId());
        }
        int iCount = this.count(wrapper);
        if(iCount > 0){
            throw new Exception("辖区编码已存在");
        }
        //查询父节点
        wrapper.clear();
        // The cleared wrapper is reused to find the parent by code; limit 1 keeps getOne from
        // failing when several rows share that code.
        wrapper.eq(SysRegion::getCode,region.getPcode());
        wrapper.last(" limit 1 ");
        SysRegion pRegion = this.getOne(wrapper);
        //设置level
        int level = (pRegion != null)?(pRegion.getLevel() + 1):(1);
        // A parent at level 2 makes this region level 3, and a pcode that matches nothing gives 1;
        // children already stored are not re-levelled.
        region.setLevel(level);
        //保存(或者修改)
        this.saveOrUpdate(region);
    }

    /**
     * <p>自定义辖区树</p>
     *
     * @param filterParam
     * @return java.util.List<SysRegion>
     */
    @Override
    public List<SysRegion> queryTree(String filterParam) throws Exception{
        List<SysRegion> regions  = queryList(filterParam);
        return constructTree(regions);
    }

    /**
     * <p>自定义辖区列表</p>
     *
     * @param filterParam
     * @return java.util.List<SysRegion>
     */
    @Override
    public List<SysRegion> queryList(String filterParam) throws Exception{
        // Unlike in the organization service, filterParam reaches the helper unchanged, including
        // null.
        MyBatisQueryMapperUtils<SysRegion> qmu = new MyBatisQueryMapperUtils<>();
        QueryWrapper queryWrapper = qmu.queryMapper(filterParam, SysRegion.class);
        return this.list(queryWrapper);
    }

    /**
     * <p>分页查询自定义辖区</p>
     *
     * @param filterParam
     * @param page
     * @param size
     * @return com.baomidou.mybatisplus.core.metadata.IPage<SysRegion>
     */
    @Override
    public IPage<SysRegion> queryPage(String filterParam, int page, int size) throws Exception{
        MyBatisQueryMapperUtils<SysRegion> qmu = new MyBatisQueryMapperUtils<>();
        QueryWrapper queryWrapper = qmu.queryMapper(filterParam, SysRegion.class);
        Page<SysRegion> pages = new Page<>(page,size);
        return this.page(pages,queryWrapper);
    }

    /**
     * 根据ID批量删除自定义辖区
     * @param ids
     */
    @Override
    public void batchDelete(String ids){
        // Each comma-separated id removes its region and every region whose code shares its
        // prefix; no transaction is declared on this method.
        if(StrUtil.isBlank(ids)){
            return;
        }
        List<String> idList = Arrays.asList(ids.split(","));
        for(String id : idList){
            //删除子树
            deleteTree(id);
        }
    }

    /**
     * <p>根据ID查询自定义辖区和它下面 的自定义辖区</p>
     *
     * @param id
     * @param filterParam
     * @return
     */
    @Override
    public SysRegion findOne(String id, String filterParam) throws Exception{
        SysRegion region = this.getById(id);
        if(filterParam == null){
            filterParam = "";
        }
        // Children are selected by pcode equal to this region's code, so code 3301 adds
        // ";pcode_EQ_3301"; an unknown id leaves region null, and getCode then throws a
        // NullPointerException.
        filterParam = filterParam + ";pcode_EQ_" + region.getCode();
        List<SysRegion> childrens = this.queryList(filterParam);
        region.setChildren(childrens);
        return region;
    }

    /**
     * 根据行政区注册自定义辖区
     * @param rootRegionCode 根节点行政区编码
     * @return
     */
    @Override
    public List<SysRegion> registerRegionByXzq(String rootRegionCode){
        //获取当前节点行政区编码
        LambdaQueryWrapper<SysXzqRegion> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysXzqRegion::getCode,rootRegionCode);
        // The root is looked up in the administrative table, and its level decides how many
        // leading code characters define its subtree.
        SysXzqRegion rootRegion = sysXzqRegionService.getOne(wrapper);
        //计算辖区编码长度
        String matchCode = rootRegionCode;
        // For example, a city code at level 2 keeps its first four characters, so every code that
        // starts with them is in scope; other levels match the full code.
        if(rootRegion.getLevel() == 1){//根据规则，如果为省级，取前两位
            matchCode = rootRegionCode.substring(0,2);
        }else if(rootRegion.getLevel() == 2){//根据规则，如果为市级，取前四位
            matchCode = rootRegionCode.substring(0,4);
        }else if(rootRegion.getLevel() == 3){//根据规则，如果为区县级，取前六位
            matchCode = rootRegionCode.substring(0,6);
        }else if(rootRegion.getLevel() == 4){//根据规则，如果为乡镇级，取前九位
            matchCode = rootRegionCode.substring(0,9);
        }
        wrapper.clear();
        wrapper.likeRight(SysXzqRegion::getCode,matchCode);
        // Results are ordered by code, then level, and constructTree keeps that order among
        // siblings.
        wrapper.orderByAsc(SysXzqRegion::getCode,SysXzqRegion::getLevel);
        List<SysXzqRegion> xzqRegions = sysXzqRegionService.list(wrapper);
        //先删除该区域下所有的自定义行政区
        LambdaQueryWrapper<SysRegion> wrapper2 = Wrappers.lambdaQuery();
        wrapper2.likeRight(SysRegion::getCode,matchCode);
        // Existing custom regions with the prefix are removed first, so registering twice replaces
        // them rather than adding duplicates.
        this.remove(wrapper2);
        //将查询到的辖区数据保存到区域表
        SysRegion region = null;
        List<SysRegion> regions = new ArrayList<>();
        int minusLevel = rootRegion.getLevel();
        for(SysXzqRegion xzqRegion : xzqRegions){
            region = new SysRegion();
            // copyProperties copies the properties that both types share by name and type;
            // regionCode is then set from the administrative code.
            BeanUtils.copyProperties(xzqRegion,region);
            region.setRegionCode(xzqRegion.getCode());
            // Levels are rebased so the root becomes 1; a root at level 2 with a child at level 3
            // stores 1 and 2.
            int level = xzqRegion.getLevel() - minusLevel + 1;
            region.setLevel(level);
            regions.add(region);
        }
        // The tree is built from the in-memory list just saved, so its roots are the entries at
        // the smallest rebased level.
        this.saveBatch(regions);
        return constructTree(regions);
    }

    /**
     * 删除辖区树
     * @param id
     */
    private void deleteTree(String id){
        SysRegion region = this.getById(id);
        // A missing region or a blank code deletes nothing.
        if(region == null || StrUtil.isBlank(region.getCode())){
            return;
        }
        //获取当前节点行政区编码
        String rootRegionCode = region.getCode();
        String matchCode = rootRegionCode;
        // The prefix follows the administrative level of the code, since registering rebases the
        // stored level to 1 at the registered root; the stored level serves for other codes.
        SysXzqRegion xzqRegion = sysXzqRegionService.getOne(Wrappers.<SysXzqRegion>lambdaQuery().eq(SysXzqRegion::getCode,rootRegionCode), false);
        // The second argument, false, lets getOne return the first of several matches instead of
        // throwing; a township code at level 4 then deletes every code that starts with its first
        // nine characters.
        int level = (xzqRegion != null)?xzqRegion.getLevel():region.getLevel();
        if(level == 1){//根据规则，如果为省级，取前两位
            matchCode = rootRegionCode.substring(0,2);
        }else if(level == 2){//根据规则，如果为市级，取前四位
            matchCode = rootRegionCode.substring(0,4);
        }else if(level == 3){//根据规则，如果为区县级，取前六位
            matchCode = rootRegionCode.substring(0,6);
        }else if(level == 4){//根据规则，如果为乡镇级，取前九位
            matchCode = rootRegionCode.substring(0,9);
        }

        LambdaQueryWrapper<SysRegion> wrapper = Wrappers.lambdaQuery();
        // The region itself and every code sharing the prefix are deleted, whatever their pcode
        // links say.
        wrapper.likeRight(SysRegion::getCode,matchCode);
        //删除该区域下所有的自定义行政区
        this.remove(wrapper);
    }

    /**
     * 构造自定义辖区树
     * @param list
     * @return
     */
    private List<SysRegion> constructTree(List<SysRegion> list) {

        List<SysRegion> results = new ArrayList<SysRegion>();
        // 以下为构造树结构
        int minLevel = 9;
        // 建立父节点编码-子节点列表对应map
        Map<String,List<SysRegion>> mapParam = new HashMap<>();
        // Rows are grouped by pcode and the smallest level is found; unlike the organization tree,
        // this tree computes no childCount.
        for(SysRegion m : list){
            String key = m.getPcode();
            if(!StringUtils.isEmpty(key) && !key.equals("-1")){
                if(mapParam.containsKey(key)){
                    mapParam.get(key).add(m);
                }else{
                    List<SysRegion> childList = new ArrayList<>();
                    childList.add(m);
                    mapParam.put(key,childList);
                }
            }
            if(m.getLevel() < minLevel){
                minLevel = m.getLevel();
            }
        }

        // Children hang under the row whose code equals their pcode, so rows with pcode 33 are
        // listed under code 33; roots are the rows at the smallest level.
        for(SysRegion m : list){
            String key = m.getCode();
            if(StringUtils.isNotBlank(key) && mapParam.containsKey(key)){
                m.setChildren(mapParam.get(key));
            }
            if(m.getLevel() == minLevel){
                results.add(m);
            }
        }
        return results;
    }
}
