/*
 * Extends the generic SysFunction mapper with tree-related reads. They cover the largest sort
 * number under a parent id, the FunctionDTO tree for a pid and appId pair, and one FunctionDTO by
 * id. A count taken over a list of function ids completes the set.
 */
package com.garralin.design.biz.mapper;

import com.garralin.design.biz.dto.FunctionDTO;
import com.garralin.design.biz.entity.SysFunction;
import com.github.yulichang.base.MPJBaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Mapper
@Component("FunctionSysMapper")
public interface FunctionSysMapper extends MPJBaseMapper<SysFunction> {

    /**
     * 获取父节点下最大的子节点排序号
     */
    int findMaxSort(String parentId);

    /**
     * 查询功能模块树
     */
    List<FunctionDTO> queryFunctionTree(@Param("pid") String pid, @Param("appId") String appId);

    /**
     * 查询单个节点
     */
    FunctionDTO queryInfo(String id);

    /**
     * 查询关联模块的菜单数
     */
    int queryRelateMenesCount(List<String> funcIds);
}
