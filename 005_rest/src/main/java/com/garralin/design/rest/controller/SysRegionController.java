/*
 * Spring REST controller under "/region" that serves SysRegion records and SysXzqRegion records
 * through two services. Region records can be saved, listed, paged, read singly, deleted and built
 * from a root code by registerRegionByXzq; the Xzq side is read-only here, as a tree or a list.
 * Every handler creates a ResponseDataBase, puts any result under "data", and on any exception
 * returns ResponseDataBase.error with only the message. Several handlers take filterParam with no
 * @RequestParam, so Spring binds it by name as an optional parameter that is null when absent.
 */
package com.garralin.design.rest.controller;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.design.base.base.dto.ResponseDataBase;
import com.garralin.design.biz.annotation.OpLog;
import com.garralin.design.biz.entity.SysRegion;
import com.garralin.design.biz.entity.SysXzqRegion;
import com.garralin.design.biz.service.ISysRegionService;
import com.garralin.design.biz.service.ISysXzqRegionService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 辖区 前端控制器
 * </p>
 *
 */
@Api(tags = "辖区管理")
@RestController
@RequestMapping("/region")
public class SysRegionController {

	/**
	 * Handles every SysRegion operation in this controller, including the registration that takes
	 * an Xzq root code.
	 */
	@Autowired
	private ISysRegionService sysRegionService;
	/**
	 * Used only by the two read endpoints queryXzqTree and queryXzqList.
	 */
	@Autowired
	private ISysXzqRegionService sysXzqRegionService;

	
    /**
     * 新增或修改辖区
     * @param region
     * @return
     */
	@ApiOperation(value="新增或修改")
    @OpLog(name="新增或修改辖区",opType=OpLog.OpType.update)
    @RequestMapping(value = "/save", method = RequestMethod.POST,produces="application/json;charset=UTF-8")
    public ResponseDataBase saveOrUp(SysRegion region){
        // The region is bound from request parameters, not a JSON body. On success nothing goes
        // under "data", so the client gets no id back.
        ResponseDataBase responseDataBase=new ResponseDataBase();
        try {
        	sysRegionService.saveOrUp(region);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
    	}
        return responseDataBase;
    }

	/**
     * 查询树结构
     * @param filterParam
     * @return
     */
	@ApiOperation(value="查询树结构")
    @RequestMapping(value = "/queryTree", method = RequestMethod.GET,produces="application/json;charset=UTF-8")
    public ResponseDataBase queryTree(String filterParam){
        ResponseDataBase responseDataBase=new ResponseDataBase();
        try {
        	// The filterParam given to the tree query may be null when the request omits it.
        	List<SysRegion> regionTree = sysRegionService.queryTree(filterParam);
            responseDataBase.put("data", regionTree);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
    	}
        return responseDataBase;
    }

	/**
     * 查询行政区结构
     * @param filterParam
     * @return
     */
	@ApiOperation(value="查询行政区结构")
    @RequestMapping(value = "/queryXzqTree", method = RequestMethod.GET,produces="application/json;charset=UTF-8")
    public ResponseDataBase queryXzqTree(String filterParam){
        ResponseDataBase responseDataBase=new ResponseDataBase();
        try {
        	// The tree comes from the Xzq service, not from the region service used by queryTree.
        	List<SysXzqRegion> regionTree = sysXzqRegionService.queryRegionTree(filterParam);
            responseDataBase.put("data", regionTree);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
    	}
        return responseDataBase;
    }

	/**
     * 根据条件查询列表
     * @param filterParam
     * @return
     */
	@ApiOperation(value="根据条件查询列表")
    @RequestMapping(value = "/queryList", method = RequestMethod.GET,produces="application/json;charset=UTF-8")
    public ResponseDataBase queryList(String filterParam){
        ResponseDataBase responseDataBase=new ResponseDataBase();
        try {
        	// Uses the same filter as queryTree but returns a flat list; the variable name says
        	// tree, but the value is the list from queryList.
        	List<SysRegion> regionTree = sysRegionService.queryList(filterParam);
            responseDataBase.put("data", regionTree);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
    	}
        return responseDataBase;
    }

	/**
     * 根据条件查询行政区列表
     * @param filterParam
     * @return
     */
	@ApiOperation(value="根据条件查询列表")
    @RequestMapping(value = "/queryXzqList", method = RequestMethod.GET,produces="application/json;charset=UTF-8")
    public ResponseDataBase queryXzqList(String filterParam){
        ResponseDataBase responseDataBase=new ResponseDataBase();
        try {
        	// Xzq counterpart of queryList, with filterParam passed through unchanged.
        	List<SysXzqRegion> regions = sysXzqRegionService.queryList(filterParam);
            responseDataBase.put("data", regions);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
    	}
        return responseDataBase;
    }

	/**
     * 注册行政区到辖区
     * @param rootCode 根行政区划代码
     * @return
     */
	@ApiOperation(value="注册行政区到辖区")
	@OpLog(name="注册行政区到辖区",opType=OpLog.OpType.update)
    @RequestMapping(value = "/registerRegionByXzq", method = RequestMethod.GET,produces="application/json;charset=UTF-8")
    public ResponseDataBase registerRegionByXzq(String rootCode){
        ResponseDataBase responseDataBase=new ResponseDataBase();
        try {
        	// Mapped to GET although it carries an update OpLog. The list the service returns is
        	// sent back under "data", and a missing rootCode arrives here as null.
        	List<SysRegion> regions = sysRegionService.registerRegionByXzq(rootCode);
            responseDataBase.put("data", regions);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
    	}
        return responseDataBase;
    }

    /**
     * 根据条件分页查询列表
     * @param filterParam
     * @param page
     * @param size
     * @return
     */
	@ApiOperation(value="根据条件查询列表")
    @RequestMapping(value = "/queryPage", method = RequestMethod.GET,produces="application/json;charset=UTF-8")
    public ResponseDataBase queryPage(@RequestParam(value="filterParam",required=false)String filterParam,@RequestParam(value="page",required=true)Integer page,@RequestParam(value="size",required=true)Integer size){
        ResponseDataBase responseDataBase=new ResponseDataBase();
        try {
        	// page and size are required, so Spring rejects a request missing either; filterParam
        	// may be null.
        	IPage<SysRegion> pages = sysRegionService.queryPage(filterParam, page, size);
            responseDataBase.put("data", pages);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
    	}
        return responseDataBase;
    }
    
    
	/**
     * 查询辖区详细信息
     * @param id
     * @param filterParam
     * @return
     */
	@ApiOperation(value="查询辖区详细信息")
    @RequestMapping(value = "/findOne", method = RequestMethod.GET,produces="application/json;charset=UTF-8")
    public ResponseDataBase findOne(@RequestParam(value="id",required=true)String id,@RequestParam(value="filterParam",required=false)String filterParam){
        ResponseDataBase responseDataBase=new ResponseDataBase();
        try {
        	// Both id and the optional filterParam go to the service, so the filter can shape the
        	// single region that comes back.
        	SysRegion region = sysRegionService.findOne(id,filterParam);
            responseDataBase.put("data", region);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
    	}
        return responseDataBase;
    }

	/**
     * 删除
     * @param id
     * @return
     */
	@ApiOperation(value="删除")
    @OpLog(name="删除辖区",opType=OpLog.OpType.del)
    @RequestMapping(value = "/delete", method = RequestMethod.POST,produces="application/json;charset=UTF-8")
    public ResponseDataBase delete(String id){
        ResponseDataBase responseDataBase=new ResponseDataBase();
        try {
        	// The id is sent through batchDelete, the same method as the batch endpoint. id has no
        	// @RequestParam, so a request without it passes null instead of being rejected.
        	sysRegionService.batchDelete(id);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
    	}
        return responseDataBase;
    }
    
    /**
     * 批量删除
     * @param ids
     * @return
     */
	@ApiOperation(value="批量删除")
    @OpLog(name="批量删除",opType=OpLog.OpType.del)
    @RequestMapping(value = "/batchDelete", method = RequestMethod.POST,produces="application/json;charset=UTF-8")
    public ResponseDataBase batchDelete(@RequestParam(value="ids",required=true)String ids){
        ResponseDataBase responseDataBase=new ResponseDataBase();
        try {
        	// The ids string passes through unsplit; parsing and the order of deletion happen in
        	// the service.
        	sysRegionService.batchDelete(ids);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
    	}
        return responseDataBase;
    }
}
