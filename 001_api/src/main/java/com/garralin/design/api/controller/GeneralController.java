/*
 * Offers three image endpoints under /general. The public image base URL is read straight from
 * ProjectConfig. Upload and delete are handed to GeneralService, and any result goes under "data"
 * in a ResponseDataBase.
 */
package com.garralin.design.api.controller;

import com.garralin.design.base.base.dto.ResponseDataBase;
import com.garralin.design.biz.config.ProjectConfig;
import com.garralin.design.biz.service.GeneralService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Api(tags = "通用接口")
@RestController
@RequestMapping(value = "/general")
public class GeneralController {
    @Autowired
    private ProjectConfig projectConfig;
    @Autowired
    private GeneralService generalService;

    @ApiOperation("图片访问地址")
    @RequestMapping(value = "/uploadUrl", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase uploadUrl() throws Exception {
        ResponseDataBase response = new ResponseDataBase();
        response.put("data", projectConfig.getImgAccessUrl());
        return response;
    }

    @ApiOperation(value = "图片上传")
    @RequestMapping(value = "/uploadImg", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase upload(@RequestParam(value = "file", required = true) MultipartFile file,
                                   HttpServletRequest request) throws Exception {
        ResponseDataBase response = new ResponseDataBase();
        Map<String, String> map = generalService.uploadImg(file, request);
        response.put("data", map);
        return response;
    }

    @ApiOperation(value = "图片删除")
    @RequestMapping(value = "/deleteImg", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase deleteImg() throws Exception {
        ResponseDataBase response = new ResponseDataBase();
        generalService.deleteImg();
        return response;
    }
}
