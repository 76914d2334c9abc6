/*
 * Saves a BimOrg as an insert or an update, choosing by whether a row with its id already exists.
 * A blank parent id becomes "0" on both paths. Only inserts get a sort order, one past the largest
 * under that parent, read through SysOrganizationMapper.
 */
package com.garralin.design.biz.service.hunan.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.biz.entity.BimOrg;
import com.garralin.design.biz.mapper.BimOrgMapper;
import com.garralin.design.biz.mapper.SysOrganizationMapper;
import com.garralin.design.biz.service.hunan.BimOrgService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class BimOrgServiceImpl extends ServiceImpl<BimOrgMapper, BimOrg> implements BimOrgService {

    @Autowired
    SysOrganizationMapper sysOrganizationMapper;
    @Override
    public void saveBimOrg(BimOrg bimOrg) throws Exception{
        // Normalised before the order lookup, so a blank parent is counted under "0".
        if(StrUtil.isBlank(bimOrg.getPid())){
            bimOrg.setPid("0");
        }
        boolean isAdd=false;
        BimOrg oldOrg=getById(bimOrg.getId());
        if(oldOrg==null)
            isAdd=true;

        if(isAdd){
            // The max comes from the organisation mapper, not this service's own table. A null max
            // gives order 1; a max of 4 gives order 5.
            Integer maxOrder=sysOrganizationMapper.queryMaxOrderByPid(bimOrg.getPid());
            int order=maxOrder==null?1:maxOrder+1;
            bimOrg.setOrder(order);
        }

        if(isAdd) {
            save(bimOrg);
        }else{
            updateById(bimOrg);
        }
    }
}
