package com.garralin.design.biz.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.NsSystemStyle;

import java.util.List;

/**
 * <p>
 * 子系统配置 服务类
 * </p>
 */
public interface INsSystemStyleService extends IService<NsSystemStyle> {

    /**
     *新增或者更新子系统配置信息
     * @param ws
     */
    public void saveOrUp(NsSystemStyle ws) throws Exception;

    /**
     * 根据ID查询子系统配置
     * @param id
     * @return
     */
    public NsSystemStyle findOne(String id);


    /**
     * 根据ID删除子系统配置信息
     * @param id
     */
    public void delete(String id);


    /**
     * 子系统配置列表
     * @param name
     * @return
     */
    public List<NsSystemStyle> queryList(String name) throws Exception;


}
