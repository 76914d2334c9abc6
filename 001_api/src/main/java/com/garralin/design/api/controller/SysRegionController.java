/*
 * Exposes the region-management REST endpoints under /region: save, tree and list queries, paged
 * lookup, single-record lookup, delete, Excel import and Excel export. Each JSON endpoint builds a
 * fresh ResponseDataBase, passes its request values to one of two injected services, and stores
 * any result under the "data" key. Region records go through ISysRegionService.
 * Administrative-division records (SysXzqRegion) go through ISysXzqRegionService, which only the
 * two Xzq queries use. Requests share no state beyond those services. The export endpoint writes
 * its response headers itself and then streams the workbook.
 */
package com.garralin.design.api.controller;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.design.base.base.dto.ResponseDataBase;
import com.garralin.design.biz.annotation.OpLog;
import com.garralin.design.biz.entity.SysRegion;
import com.garralin.design.biz.entity.SysXzqRegion;
import com.garralin.design.biz.service.sys.ISysRegionService;
import com.garralin.design.biz.service.sys.ISysXzqRegionService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * <strong>辖区管理</strong>
 */
@Api(tags = "辖区管理")
@RestController
@RequestMapping("/region")
public class SysRegionController {

    /**
     * Serves every region endpoint except the two Xzq queries.
     */
    @Autowired
    private ISysRegionService sysRegionService;

    /**
     * Used only by queryXzqTree and queryXzqList.
     */
    @Autowired
    private ISysXzqRegionService sysXzqRegionService;


    /**
     * The region is bound by Spring from request parameters rather than a JSON body, so fields
     * arrive as form or query values. The service's outcome adds nothing to the response.
     */
    @ApiOperation(value = "新增或修改")
    @OpLog(name = "新增或修改辖区", opType = OpLog.OpType.update)
    @RequestMapping(value = "/save", method = RequestMethod.POST,
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase saveOrUp(SysRegion region) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        sysRegionService.saveOrUp(region);
        return responseDataBase;
    }

    @ApiOperation(value = "查询树结构")
    @RequestMapping(value = "/queryTree", method = RequestMethod.GET,
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase queryTree(String filterParam, String sortParam) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // StrUtil.isBlank treats null, "" and whitespace-only values alike, so a request without
        // sortParam is sorted by the "SORT_code_ASC" default.
        if (StrUtil.isBlank(sortParam)) {
            sortParam = "SORT_code_ASC";
        }
        List<SysRegion> regionTree = sysRegionService.queryTree(filterParam, sortParam);
        responseDataBase.put("data", regionTree);
        return responseDataBase;
    }

    /**
     * Unlike queryTree, this passes sortParam unchanged, blank or not, and turns any service
     * exception into an error response instead of letting it propagate.
     */
    @ApiOperation(value = "查询所有树结构")
    @RequestMapping(value = "/queryAllTree", method = RequestMethod.GET,
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase queryAllTree(String filterParam, String sortParam) {
        ResponseDataBase responseDataBase = new ResponseDataBase();

        try {
            List<SysRegion> regionTree = sysRegionService.queryAllTree(filterParam, sortParam);
            responseDataBase.put("data", regionTree);
            return responseDataBase;
        } catch (Exception e) {
            // Only the exception message reaches the caller; the stack trace is dropped here.
            return ResponseDataBase.error(e.getMessage());
        }
    }

    /**
     * Takes no sort parameter; ordering is left to the Xzq service.
     */
    @ApiOperation(value = "查询行政区结构")
    @RequestMapping(value = "/queryXzqTree", method = RequestMethod.GET,
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase queryXzqTree(String filterParam) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        List<SysXzqRegion> regionTree = sysXzqRegionService.queryRegionTree(filterParam);
        responseDataBase.put("data", regionTree);
        return responseDataBase;
    }

    @ApiOperation(value = "根据条件查询列表")
    @RequestMapping(value = "/queryList", method = RequestMethod.GET,
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase queryList(String filterParam, String sortParam) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // Uses the same blank-to-default rule as queryTree, so both endpoints sort identically
        // when the caller gives no order.
        if (StrUtil.isBlank(sortParam)) {
            sortParam = "SORT_code_ASC";
        }
        List<SysRegion> regionTree = sysRegionService.queryList(filterParam, sortParam);
        responseDataBase.put("data", regionTree);
        return responseDataBase;
    }


    @ApiOperation(value = "根据条件查询列表")
    @RequestMapping(value = "/queryXzqList", method = RequestMethod.GET,
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase queryXzqList(String filterParam) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        List<SysXzqRegion> regions = sysXzqRegionService.queryList(filterParam);
        responseDataBase.put("data", regions);
        return responseDataBase;
    }

    /**
     * Mapped to GET even though the operation is logged as an update; whatever region list the
     * service returns is echoed under "data".
     */
    @ApiOperation(value = "注册行政区到辖区")
    @OpLog(name = "注册行政区到辖区", opType = OpLog.OpType.update)
    @RequestMapping(value = "/registerRegionByXzq", method = RequestMethod.GET,
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase registerRegionByXzq(String rootCode) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        List<SysRegion> regions = sysRegionService.registerRegionByXzq(rootCode);
        responseDataBase.put("data", regions);
        return responseDataBase;
    }

    @ApiOperation(value = "根据条件查询列表")
    @RequestMapping(value = "/queryPage", method = RequestMethod.GET,
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase queryPage(@RequestParam(value = "filterParam", required = false) String filterParam,
                                  @RequestParam(value = "page", required = true) Integer page,
                                  @RequestParam(value = "size", required = true) Integer size) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // page and size are required parameters, so Spring rejects a request missing either before
        // this runs; their values are passed on unchanged.
        IPage<SysRegion> pages = sysRegionService.queryPage(filterParam, page, size);
        responseDataBase.put("data", pages);
        return responseDataBase;
    }

    @ApiOperation(value = "查询辖区详细信息")
    @RequestMapping(value = "/findOne", method = RequestMethod.GET,
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase findOne(@RequestParam(value = "id", required = true) String id,
                                @RequestParam(value = "filterParam", required = false) String filterParam) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // filterParam is optional and may reach the service as null.
        SysRegion region = sysRegionService.findOne(id, filterParam);
        responseDataBase.put("data", region);
        return responseDataBase;
    }

    @ApiOperation(value = "删除")
    @OpLog(name = "删除辖区", opType = OpLog.OpType.del)
    @RequestMapping(value = "/delete", method = RequestMethod.POST,
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase delete(String id) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // A single id goes through the same batchDelete call as the /batchDelete endpoint, so both
        // endpoints share one deletion path.
        sysRegionService.batchDelete(id);
        return responseDataBase;
    }

    @ApiOperation(value = "批量删除")
    @OpLog(name = "批量删除", opType = OpLog.OpType.del)
    @RequestMapping(value = "/batchDelete", method = RequestMethod.POST,
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase batchDelete(@RequestParam(value = "ids", required = true) String ids) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        sysRegionService.batchDelete(ids);
        return responseDataBase;
    }

    @ApiOperation(value = "excel导入")
    @OpLog(name = "excel导入", opType = OpLog.OpType.add)
    @RequestMapping(value = "/excelImport", method = RequestMethod.POST,
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase excelImport(@RequestParam MultipartFile multipartFile) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // Only the uploaded stream is handed on; the request part must be named multipartFile for
        // binding to succeed.
        sysRegionService.excelImport(multipartFile.getInputStream());
        return responseDataBase;
    }

    @ApiOperation(value = "excel导出")
    @OpLog(name = "excel导出", opType = OpLog.OpType.add)
    @RequestMapping(value = "/excelOutput", method = {RequestMethod.POST, RequestMethod.GET})
    public void excelOutput(@RequestParam String rootCode,HttpServletResponse response) throws Exception {
        // Content type and headers are set before getOutputStream is written to, because headers
        // cannot change once the service's writes commit the response.
        response.setContentType("application/vnd.ms-excel;charset=utf-8");
        // URLEncoder percent-encodes the prefix and rootCode as UTF-8 and turns spaces into "+",
        // so a rootCode of "A 1" ends the filename with "-A+1.xls"; ".xls" is appended after
        // encoding and stays literal.
        response.setHeader("Content-Disposition", "attachment;Filename=" + URLEncoder.encode("辖区导出-" + rootCode, "UTF-8") + ".xls");
        response.setHeader("Content-Transfer-Encoding","binary");
        // The service writes the workbook straight to the servlet stream; the method returns void,
        // so nothing else is added to the body.
        sysRegionService.excelOutput(response.getOutputStream(), rootCode);
    }
}
