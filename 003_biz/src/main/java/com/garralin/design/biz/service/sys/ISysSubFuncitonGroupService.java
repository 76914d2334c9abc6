package com.garralin.design.biz.service.sys;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysSubFunctionGroup;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * @description: 编制分组相关功能
 */
@Transactional
public interface ISysSubFuncitonGroupService extends IService<SysSubFunctionGroup> {

    /**
    * @description:  根据编制id查询编制组
    * @param filter 例 ：[abc, efg]
    * @return List<SysSubFunctionGroup>
    */
    List<SysSubFunctionGroup> listByFilter(String filter) throws Exception;

    /**
     * @description:  根据编制id查询编制组
     * @param subFunctionIds 编制id列表
     * @return List<SysSubFunctionGroup>
     */
    List<SysSubFunctionGroup> listBySubFunctionIds(List<String> subFunctionIds);

    /**
     * 保存或者修改审查维度
     * @param dimensionGroup
     */
    void saveOrUp(SysSubFunctionGroup dimensionGroup) throws Exception;
}
