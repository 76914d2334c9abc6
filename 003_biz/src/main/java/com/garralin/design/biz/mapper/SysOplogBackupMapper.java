package com.garralin.design.biz.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.design.biz.entity.SysOplogBackup;

/**
 * <p>
 * 操作日志备份 Mapper 接口
 * </p>
 */
public interface SysOplogBackupMapper extends BaseMapper<SysOplogBackup> {
}
