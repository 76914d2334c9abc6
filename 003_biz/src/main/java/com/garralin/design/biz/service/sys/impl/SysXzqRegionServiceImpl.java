package com.garralin.design.biz.service.sys.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.base.support.query.MyBatisQueryMapperUtils;
import com.garralin.design.biz.entity.SysXzqRegion;
import com.garralin.design.biz.mapper.SysXzqRegionMapper;
import com.garralin.design.biz.service.sys.ISysXzqRegionService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 行政区表 服务实现类
 * </p>
 * The two interfaces name the parameters the other way round; both callers (SysRegionController
 * in either program) pass their filterParam to both methods, so both take a filter string. Serves
 * both the older and the newer service interface.
 */
@Service
public class SysXzqRegionServiceImpl extends ServiceImpl<SysXzqRegionMapper, SysXzqRegion>
        implements com.garralin.design.biz.service.ISysXzqRegionService, ISysXzqRegionService {

    /**
     * Regions matching the filter, ordered by code. A blank filter gives every region.
     */
    @Override
    public List<SysXzqRegion> queryList(String filter) throws Exception {
        MyBatisQueryMapperUtils<SysXzqRegion> qmu = new MyBatisQueryMapperUtils<>();
        QueryWrapper queryWrapper = qmu.queryMapper(filter, SysXzqRegion.class);
        queryWrapper.orderByAsc("f_code");
        return this.list(queryWrapper);
    }

    /**
     * The regions matching the filter as a tree: each region holds the matching regions whose pcode
     * is its code, and the roots are those whose parent is not among them. A bare value (no "_") is
     * read as a parent code, as the newer interface describes it, so "43" gives the regions directly
     * under 43, each without children; a tree can thus be loaded one level at a time.
     */
    @Override
    public List<SysXzqRegion> queryRegionTree(String parentCode) throws Exception {
        String filter = parentCode;
        if (StrUtil.isNotBlank(filter) && !filter.contains("_")) {
            filter = "pcode_EQ_" + filter;
        }
        List<SysXzqRegion> regions = queryList(filter);
        return constructTree(regions);
    }

    /**
     * 构造行政区树
     */
    private List<SysXzqRegion> constructTree(List<SysXzqRegion> list) {
        // 建立父节点编码-子节点列表对应map
        Map<String, List<SysXzqRegion>> mapParam = new HashMap<>();
        for (SysXzqRegion region : list) {
            if (StrUtil.isNotBlank(region.getPcode())) {
                mapParam.computeIfAbsent(region.getPcode(), k -> new ArrayList<>()).add(region);
            }
        }
        Set<String> codes = list.stream().map(SysXzqRegion::getCode).collect(Collectors.toSet());
        List<SysXzqRegion> results = new ArrayList<>();
        for (SysXzqRegion region : list) {
            if (StrUtil.isNotBlank(region.getCode()) && mapParam.containsKey(region.getCode())) {
                region.setChildren(mapParam.get(region.getCode()));
            }
            if (StrUtil.isBlank(region.getPcode()) || !codes.contains(region.getPcode())) {
                results.add(region);
            }
        }
        return results;
    }
}
