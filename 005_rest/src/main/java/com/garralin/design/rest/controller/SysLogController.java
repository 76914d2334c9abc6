/*
 * Pages through operation log records. It passes an optional filter string and a required page
 * number and size to the log service, then returns the resulting MyBatis-Plus page under "data".
 * Any exception becomes an error response carrying its message.
 */
package com.garralin.design.rest.controller;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.design.base.base.dto.ResponseDataBase;
import com.garralin.design.biz.entity.SysOplog;
import com.garralin.design.biz.service.SysOplogService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags="日志相关接口")
@RestController
@RequestMapping("/syslog")
public class SysLogController {

    @Autowired
    SysOplogService sysOplogService;

    @ApiOperation(value = "列出所有权限组")
    @RequestMapping(value = "/queryPage", method = RequestMethod.GET, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase list(@RequestParam(name="filterParam",required = false) String filterParam,
                                 @RequestParam(value="page", required = true) Integer page,
                                 @RequestParam(value="size", required = true) Integer size){

        ResponseDataBase result = new ResponseDataBase();
        try {
            // page and size are required, so Spring rejects a request missing either before this
            // method runs. Their allowed bounds, and whether pages count from 0 or 1, are left to
            // findPageByFilterParam.
            IPage<SysOplog> oplogs = sysOplogService.findPageByFilterParam(filterParam, page, size);
            result.put("data", oplogs);
        }catch (Exception e){
            return ResponseDataBase.error(e.getMessage());
        }
        return result;
    }
}
