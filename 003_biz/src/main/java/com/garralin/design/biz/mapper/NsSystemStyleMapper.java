/*
 * Mapper for NsSystemStyle entities that adds list and single-id reads returning SysTemStyleDTO
 * views, plus an update.
 */
package com.garralin.design.biz.mapper;

import com.garralin.design.biz.dto.SysTemStyleDTO;
import com.garralin.design.biz.entity.NsSystemStyle;
import com.github.yulichang.base.MPJBaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface NsSystemStyleMapper extends MPJBaseMapper<NsSystemStyle> {

    List<SysTemStyleDTO> queryInfoList();

    SysTemStyleDTO queryInfo(String id);

    /**
     * Takes the whole entity as its only parameter and returns void, so no affected-row count
     * reaches callers.
     */
    void updateInfo(NsSystemStyle nsSystemStyle);
}
