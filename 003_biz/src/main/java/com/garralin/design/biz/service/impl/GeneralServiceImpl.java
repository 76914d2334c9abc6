/*
 * Saves uploaded images under the configured save directory with a random name, and returns that
 * name with its public URL. Deletion takes the name from the current request and removes the file
 * with that name from the same directory.
 */
package com.garralin.design.biz.service.impl;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

import com.garralin.design.base.support.StringUtils;
import com.garralin.design.biz.config.ProjectConfig;
import com.garralin.design.biz.service.GeneralService;
import com.garralin.sso.client.util.HttpServletUtil;

import cn.hutool.core.io.FileUtil;

/**
 * 图片上传与删除：图片保存在 ImgConfig.saveDir，访问地址为 ImgConfig.accessUrl + 文件名
 */
@Service
public class GeneralServiceImpl implements GeneralService {

    @Autowired
    private ProjectConfig projectConfig;

    @Override
    public Map<String, String> uploadImg(MultipartFile img, HttpServletRequest request) throws IOException {
        // The name is a dashless UUID plus the original extension, so "photo.JPG" becomes 32 hex
        // characters followed by ".JPG"; the original base name is discarded.
        String name = UUID.randomUUID().toString().replace("-", "") + "." + FileUtil.extName(img.getOriginalFilename());
        // touch creates the directory and an empty file first, and transferTo then writes the
        // upload into it.
        File file = FileUtil.touch(projectConfig.getImgSaveDir(), name);
        img.transferTo(file.getAbsoluteFile());
        Map<String, String> map = new HashMap<>();
        map.put("name", name);
        map.put("url", projectConfig.getImgAccessUrl() + name);
        return map;
    }

    /**
     * 删除请求参数 name 指定的已上传图片
     */
    @Override
    public void deleteImg() {
        String name = HttpServletUtil.getRequest().getParameter("name");
        // A name is accepted only when it equals its own last path segment, so values with
        // directory parts such as "x/y.png" are rejected and only a plain file name is joined to
        // the save directory.
        if (StringUtils.isBlank(name) || !FileUtil.getName(name).equals(name)) {
            throw new IllegalArgumentException("图片名称有误");
        }
        FileUtil.del(new File(projectConfig.getImgSaveDir(), name));
    }
}
