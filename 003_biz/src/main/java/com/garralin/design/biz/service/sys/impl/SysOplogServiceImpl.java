package com.garralin.design.biz.service.sys.impl;

import cn.hutool.extra.servlet.ServletUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.base.support.query.MyBatisQueryMapperUtils;
import com.garralin.design.biz.annotation.OpLog;
import com.garralin.design.biz.entity.SysMenu;
import com.garralin.design.biz.entity.SysOplog;
import com.garralin.design.biz.mapper.SysMenuMapper;
import com.garralin.design.biz.mapper.SysOplogMapper;
import com.garralin.design.biz.service.sys.SysOplogService;
import com.garralin.sso.client.util.SessionUtils;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 系统日志表 服务实现类
 * </p>
 * Serves both the older and the newer service interface.
 */
@Service
public class SysOplogServiceImpl extends ServiceImpl<SysOplogMapper, SysOplog>
        implements com.garralin.design.biz.service.SysOplogService, SysOplogService {

    @Autowired
    SysMenuMapper sysMenuMapper;

    /**
     * Logs matching the filter, newest first (the backup task passes a Q_createtime range).
     */
    @Override
    public List<SysOplog> findByFilterParam(String filterParam) throws Exception {
        return this.list(buildWrapper(filterParam));
    }

    @Override
    public IPage<SysOplog> findPageByFilterParam(String filterParam, int pageIndex, int pageSize) throws Exception {
        Page<SysOplog> pages = new Page<>(pageIndex, pageSize);
        return this.page(pages, buildWrapper(filterParam));
    }

    /**
     * Records a visit to a menu: the user of the request's session (or token), the client IP,
     * opDesc as the name, the menu id as the detail and the menu's system, typed as a query.
     */
    @Override
    public void addMenuOpLog(HttpServletRequest request, String opDesc, String menuId) {
        SysOplog oplog = new SysOplog();
        oplog.setUserid(SessionUtils.getUserId(request));
        oplog.setIp(ServletUtil.getClientIP(request));
        oplog.setName(opDesc);
        oplog.setDetail(menuId);
        oplog.setOptype(OpLog.OpType.search.name());
        SysMenu menu = menuId == null ? null : sysMenuMapper.selectById(menuId);
        if (menu != null) {
            oplog.setSystemid(menu.getSystemId());
        }
        oplog.setCreatetime(new Date());
        this.save(oplog);
    }

    private QueryWrapper buildWrapper(String filterParam) throws Exception {
        MyBatisQueryMapperUtils<SysOplog> qmu = new MyBatisQueryMapperUtils<>();
        QueryWrapper queryWrapper = qmu.queryMapper(filterParam, SysOplog.class);
        queryWrapper.orderByDesc("f_createtime");
        return queryWrapper;
    }
}
