/*
 * Declares a MyBatis-Plus service over BizManagerRange rows. It adds add, delete, paged search and
 * per-user reads and writes, all driven by user ids, to the inherited generic CRUD methods.
 */
package com.garralin.design.biz.service.sys;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.BizManagerRange;
import com.garralin.design.biz.entity.SysOrganization;
import com.garralin.design.biz.vo.BizManagerVO;

import java.util.List;

import org.springframework.web.bind.annotation.RequestParam;

public interface BizManagerRangeService extends IService<BizManagerRange> {

    /**
     * @return void
     * @description 添加业务管理绑定
     */
    void addBizManager(String userIds);

    /**
     * @return void
     * @description 删除相关信息
     */
    void delBizManager(String userIds);

    /**
     * Page number and size are boxed Integers, so callers may pass null. Results come back as
     * BizManagerVO rather than the entity.
     */
    IPage<BizManagerVO> queryBizManagerPage(String keyword, Integer pageNum,
        Integer pageSize) throws Exception;

    void updateManage(String userId, Integer type, String selected);

    /**
     * Takes the same userId and type pair that updateManage writes, and returns the stored
     * BizManagerRange rows.
     */
    List<BizManagerRange> queryManage(@RequestParam String userId, @RequestParam Integer type);

    List<String> queryAllManageOrgs(String userId);

    List<String> queryAllManageRegions(String userId);

    /**
     * 查询业务管理员管理的组织树（管理的机构及其上下级）
     */
    List<SysOrganization> queryOrgTree(String userId);
}
