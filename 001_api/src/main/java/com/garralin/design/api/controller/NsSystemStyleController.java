/*
 * Exposes theme (style) maintenance under /sysStyle. It offers save, lookup by key, a list with an
 * optional filter, and delete by an ids string. Each handler passes its input to
 * INsSystemStyleService, and the queries wrap the result under "data". Save and delete carry an
 * OpLog annotation, while the two queries carry none.
 */
package com.garralin.design.api.controller;

import com.garralin.design.base.base.dto.ResponseDataBase;
import com.garralin.design.biz.annotation.OpLog;
import com.garralin.design.biz.entity.NsSystemStyle;
import com.garralin.design.biz.service.sys.INsSystemStyleService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = {"主题管理"})
@RestController
@RequestMapping("/sysStyle")
public class NsSystemStyleController {

    @Autowired
    private INsSystemStyleService systemStyleService;

    @ApiOperation(value = "新增或修改")
    @OpLog(name = "新增或修改主题信息", opType = OpLog.OpType.update)
    @RequestMapping(value = "/saveOrUp", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase saveOrUp(NsSystemStyle nsSystemStyle) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // The entity is bound from request parameters. Nothing is returned in "data" on success.
        systemStyleService.saveOrUp(nsSystemStyle);
        return responseDataBase;
    }

    @ApiOperation(value = "查询")
    @RequestMapping(value = "/query", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryInfo(String key) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // key is not marked required, so findOne may receive null.
        NsSystemStyle systemStyle = systemStyleService.findOne(key);
        responseDataBase.put("data", systemStyle);
        return responseDataBase;
    }

    @ApiOperation(value = "查询列表")
    @RequestMapping(value = "/queryList", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryInfoList(@RequestParam(name = "filterParam", required = false) String filterParam) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // filterParam is optional, and the service receives null when it is absent.
        List<NsSystemStyle> styles = systemStyleService.queryList(filterParam);
        responseDataBase.put("data", styles);
        return responseDataBase;
    }

    @ApiOperation(value = "删除")
    @OpLog(name = "删除主题信息", opType = OpLog.OpType.del)
    @RequestMapping(value = "/delete", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase delete(@RequestParam(name = "ids", required = true) String ids) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // Because ids is required, a request without it is rejected before this line. The value is
        // passed to the service as a single unparsed string.
        systemStyleService.delete(ids);
        return responseDataBase;
    }
}
