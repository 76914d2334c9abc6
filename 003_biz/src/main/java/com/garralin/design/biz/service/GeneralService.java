/*
 * Declares upload and deletion of images.
 */
package com.garralin.design.biz.service;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.multipart.MultipartFile;

/** @description 上传文件 */
public interface GeneralService {

  /**
   * Takes the multipart image and its request and returns a string-to-string map. Reading the
   * upload may throw IOException.
   */
  public Map<String, String> uploadImg(MultipartFile img, HttpServletRequest request)
      throws IOException;

  public void deleteImg();
}
