/*
 * Serves image endpoints under /general: one reports the configured image access URL, one uploads
 * a file and one deletes images. Each passes its work to the injected config or service. Each
 * handler builds a ResponseDataBase and puts any result under the "data" key. On any exception it
 * returns ResponseDataBase.error with the exception message, so failures still come back as a
 * normal JSON body.
 */
package com.garralin.design.rest.controller;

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

/**
 * 通用操作
 */
@Api(tags = "通用接口")
@RestController
@RequestMapping("/general")
public class GeneralController {

    @Autowired
    private ProjectConfig projectConfig;

    @Autowired
    private GeneralService generalService;

    @ApiOperation("图片访问地址")
    @RequestMapping(value = "/uploadUrl", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase uploadUrl() {
        ResponseDataBase response = new ResponseDataBase();
        try {
            response.put("data", projectConfig.getImgAccessUrl());
            return response;
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
    }


    @ApiOperation("图片上传")
    @RequestMapping(value = "/uploadImg", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase upload(@RequestParam(value = "file", required = true) MultipartFile file, HttpServletRequest request) {
        ResponseDataBase response = new ResponseDataBase();
        try {
            // The raw request goes to the service along with the file, and the returned string map
            // is sent back unchanged under "data".
            Map<String, String> map = generalService.uploadImg(file, request);
            response.put("data", map);
            return response;
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
    }


    @ApiOperation("图片删除")
    @RequestMapping(value = "/deleteImg", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase deleteImg() {
        ResponseDataBase response = new ResponseDataBase();
        try {
            // No arguments reach the service, so what gets deleted is decided entirely inside
            // GeneralService; on success the body is an empty ResponseDataBase.
            generalService.deleteImg();
            return response;
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
    }
}
