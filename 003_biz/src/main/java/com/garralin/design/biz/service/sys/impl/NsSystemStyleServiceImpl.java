package com.garralin.design.biz.service.sys.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.base.support.query.MyBatisQueryMapperUtils;
import com.garralin.design.biz.entity.NsSystemStyle;
import com.garralin.design.biz.mapper.NsSystemStyleMapper;
import com.garralin.design.biz.service.sys.INsSystemStyleService;

import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 子系统样式(主题)配置 服务实现类
 * </p>
 * A system points at its style through SysNsSystem.styleId. Serves both the older and the newer
 * service interface; both NsSystemServiceImpl classes inject this class directly.
 */
@Service
public class NsSystemStyleServiceImpl extends ServiceImpl<NsSystemStyleMapper, NsSystemStyle>
        implements com.garralin.design.biz.service.INsSystemStyleService, INsSystemStyleService {

    /**
     * Names are unique among styles; on update the row's own id is left out of the check.
     */
    @Override
    public void saveOrUp(NsSystemStyle record) throws Exception {
        LambdaQueryWrapper<NsSystemStyle> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(NsSystemStyle::getName, record.getName());
        if (StrUtil.isNotBlank(record.getId())) {
            wrapper.ne(NsSystemStyle::getId, record.getId());
        }
        // 判断是否重名
        int iCount = this.count(wrapper);
        if (iCount > 0) {
            throw new Exception("主题【" + record.getName() + "】已存在！");
        }
        this.saveOrUpdate(record);
    }

    /**
     * The controllers pass their request parameter key, the system services a system's styleId;
     * both are the style id. A blank id finds nothing.
     */
    @Override
    public NsSystemStyle findOne(String id) {
        if (StrUtil.isBlank(id)) {
            return null;
        }
        return this.getById(id);
    }

    /**
     * The controllers pass their request parameter ids: one id or several joined by commas.
     */
    @Override
    public void delete(String id) {
        if (StrUtil.isBlank(id)) {
            return;
        }
        this.removeByIds(Arrays.asList(id.split(",")));
    }

    /**
     * The controllers pass a filter string (filterParam); styles come ordered by name.
     */
    @Override
    public List<NsSystemStyle> queryList(String keyWord) throws Exception {
        MyBatisQueryMapperUtils<NsSystemStyle> qmu = new MyBatisQueryMapperUtils<>();
        QueryWrapper queryWrapper = qmu.queryMapper(keyWord, NsSystemStyle.class);
        queryWrapper.orderByAsc("f_name");
        return this.list(queryWrapper);
    }
}
