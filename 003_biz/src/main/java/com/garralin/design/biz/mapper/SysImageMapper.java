/*
 * Inherited MPJBaseMapper CRUD and join queries for SysImage, nothing added.
 */
package com.garralin.design.biz.mapper;

import com.garralin.design.biz.entity.SysImage;
import com.github.yulichang.base.MPJBaseMapper;

public interface SysImageMapper extends MPJBaseMapper<SysImage> {
}
