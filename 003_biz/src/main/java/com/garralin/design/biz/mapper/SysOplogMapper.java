/*
 * Operation-log mapper on plain MyBatis-Plus BaseMapper, without join methods, plus one read over
 * user ids.
 */
package com.garralin.design.biz.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.design.biz.entity.SysOplog;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * 操作日志 Mapper 接口
 * </p>
 *
 */
@Repository
public interface SysOplogMapper extends BaseMapper<SysOplog> {

    /**
     * The list is bound under the name userIdList; results come back as SysOplog entities.
     */
    List<SysOplog> queryOnlineUserMsg(@Param("userIdList") List<String> userIdList);
}
