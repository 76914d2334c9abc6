/*
 * Exposes the /authCenter endpoints that link the application to an external identity service.
 * Login by authorization code and logout by access token are delegated to IDPService, and a set of
 * user and organisation sync endpoints are delegated to BimService. Each sync endpoint reads the
 * raw request body, decrypts it with SM4 under the configured bimSecretKey, parses the plaintext
 * as JSON and hands the object to the service, returning the service's string unchanged.
 * EncryptionTesting builds sample signed payloads and encrypts them with Sm4Cipher under the same
 * key.
 */
package com.garralin.design.api.controller;

import cn.hutool.extra.servlet.ServletUtil;

import com.alibaba.fastjson.JSONObject;
import com.garralin.design.base.base.dto.ResponseDataBase;
import com.garralin.design.biz.annotation.OpLog;
import com.garralin.design.biz.service.hunan.BimService;
import com.garralin.design.biz.service.hunan.IDPService;
import com.github.xiaoymin.knife4j.annotations.ApiSort;
import com.iam.Codec.IamFacade;
import com.iam.Codec.Sm3Signature;
import com.iam.Codec.Sm4Cipher;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**自然资源厅统一身份验证登录API*/
@Api(tags = {"自然资源厅统一身份验证"})
@ApiSort(1)
@RestController
@RequestMapping(value = "/authCenter")
public class AuthCenterController {
    private static final Logger log = LoggerFactory.getLogger(AuthCenterController.class);

    // Shared key for decrypting incoming sync bodies and for encrypting the test payloads; the
    // trailing colon makes Spring inject an empty string instead of failing at startup when the
    // property is unset.
    @Value("${hunan.BIM.secretKey:}")
    private String bimSecretKey;

    /** 加密类型 */
    private final String smType = "SM4";

    /** 签名类型 */
    private final String signType = "SM3";

    @Resource
    private IDPService idpService;

    // Receives every decrypted sync payload; the user and organisation create and update endpoints
    // share its save methods.
    @Resource
    private BimService bimService;

    // Builds one of four sample bodies chosen by type (1 signed credentials only, 2 user create, 3
    // user edit, 4 organisation create) and returns it SM4-encrypted under bimSecretKey. In each
    // branch an SM3 signature is computed over a plaintext string and then embedded as the
    // signature field of the JSON that is actually encrypted.
    @ApiOperation(value = "测试加密用户")
    @RequestMapping(value = {"/EncryptionTesting"}, method = {RequestMethod.GET,RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    public String EncryptionTesting(@RequestParam("type") Integer type) {
        // Fixed sample credentials placed into every generated payload.
        String bimRemoteUser = "test";
        String bimRemotePwd = "test";

        Sm3Signature signature = new Sm3Signature();
        Sm4Cipher sm4Cipher = new Sm4Cipher();
        // Stays as initialised when type is not 1 to 4, and that value is then what gets
        // encrypted.
        String source = "";

        if(type==1){//拼接验签-用户
            // For type 1 the signed text is a query-string style join, e.g.
            // bimRemoteUser=test&bimRequestId=…&bimRemotePwd=test, while the payload carries the
            // same three values as JSON plus the signature.
            String originalStr = String.format("bimRemoteUser=%s&bimRequestId=%s&bimRemotePwd=%s", bimRemoteUser, "9e928d12ec8a4c1bb75283b8df71308d", bimRemotePwd);
            System.out.println(originalStr);
            String signatureStr = signature.signature(originalStr);
            source = "{\"bimRemoteUser\":\""+bimRemoteUser+"\",\"bimRequestId\":\"9e928d12ec8a4c1bb75283b8df71308d\",\"bimRemotePwd\":\""+bimRemotePwd+"\",\"signature\":\""+signatureStr+"\"}";
        }else if(type==2){//新增-用户
            // For user create the signed text is the request JSON without a signature field; the
            // sent JSON inserts signature after bimRemotePwd and then repeats the user fields.
            String originalStr = "{\"bimRemoteUser\":\""+bimRemoteUser+"\",\"bimRequestId\":\"9e928d12ec8a4c1bb75283b8df71308d\",\"bimRemotePwd\":\""+bimRemotePwd+"\""+",\"userid\":\"20123123fsfs1239123\",\"usercode\":\"1001001\",\"orgid\":\"5110114311\",\"username\":\"测试账号01\",\"alisname\":\"测试账号\",\"tel\":\"13000000000\",\"email\":\"test@mail.example\",\"sex\":\"1\",\"xzqdm\":\"430000\"}";
            String signatureStr = signature.signature(originalStr);
            source = "{\"bimRemoteUser\":\""+bimRemoteUser+"\",\"bimRequestId\":\"9e928d12ec8a4c1bb75283b8df71308d\",\"bimRemotePwd\":\""+bimRemotePwd+"\",\"signature\":\""+signatureStr+"\""+",\"userid\":\"20123123fsfs1239123\",\"usercode\":\"1001001\",\"orgid\":\"5110114311\",\"username\":\"测试账号01\",\"alisname\":\"测试账号\",\"tel\":\"13000000000\",\"email\":\"test@mail.example\",\"sex\":\"1\",\"xzqdm\":\"430000\"}";
        }else if(type==3){//编辑-用户
            // The edit sample carries user fields plus a bimUid.
            String originalStr = "{\"bimRemoteUser\":\""+bimRemoteUser+"\",\"bimRequestId\":\"9e928d12ec8a4c1bb75283b8df71308d\",\"bimRemotePwd\":\""+bimRemotePwd+"\""+",\"userId\":\"20123123fsfs1239123\",\"userCode\":\"1001001\",\"orgId\":\"5110114311\",\"username\":\"测试账号01\",\"alisname\":\"测试账号\",\"tel\":\"13000000000\",\"email\":\"test@mail.example\",\"sex\":\"2\",\"xzqdm\":\"430000\",\"bimUid\":\"970515386103496704\"}";
            String signatureStr = signature.signature(originalStr);
            source = "{\"bimRemoteUser\":\""+bimRemoteUser+"\",\"bimRequestId\":\"9e928d12ec8a4c1bb75283b8df71308d\",\"bimRemotePwd\":\""+bimRemotePwd+"\",\"signature\":\""+signatureStr+"\""+",\"userid\":\"20123123fsfs1239123\",\"userCode\":\"1001001\",\"orgid\":\"5110114311\",\"username\":\"测试账号01\",\"alisname\":\"测试账号\",\"tel\":\"13000000000\",\"email\":\"test@mail.example\",\"sex\":\"2\",\"xzqdm\":\"430000\",\"bimUid\":\"970515386103496704\"}";
        }else if(type==4){
            //新增-组织
            String originalStr = "{\"bimRemoteUser\":\""+bimRemoteUser+"\",\"bimRequestId\":\"9e928d12ec8a4c1bb75283b8df71308d\",\"bimRemotePwd\":\""+bimRemotePwd+"\""+",\"orgId\":\"5110114311\",\"orgCode\":\"1001\",\"parentId\":\"41100111\",\"rolename\":\"测试组织\",\"level\":\"0\"}";
            String signatureStr = signature.signature(originalStr);
            source = "{\"bimRemoteUser\":\""+bimRemoteUser+"\",\"bimRequestId\":\"9e928d12ec8a4c1bb75283b8df71308d\",\"bimRemotePwd\":\""+bimRemotePwd+"\",\"signature\":\""+signatureStr+"\""+",\"orgid\":\"5110114311\",\"orgcode\":\"1001\",\"parentId\":\"41100111\",\"orgname\":\"测试组织11\",\"level\":\"1\"}";
        }

        // Encrypts the assembled JSON text rather than a parsed object, so field order and
        // spelling are exactly as written in the chosen branch.
        return sm4Cipher.encrypt(source, bimSecretKey);
    }

    /**根据授权码code验证身份并登录*/
    @ApiOperation(value = "统一身份验证")
    @RequestMapping(value = {"/Login"}, method = {RequestMethod.GET,RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    @OpLog(name = "统一身份验证", opType = OpLog.OpType.login)
    public ResponseDataBase Login(HttpServletRequest request, @RequestParam("code") String code) throws Exception {
        // The placeholder response is replaced by the service's result for the given code;
        // exceptions from the service are not caught here.
        ResponseDataBase response = new ResponseDataBase();
        response = idpService.loginByAuthCode(request, code);
        return response;
    }


    /**根据accessToken注销登录*/
    @ApiOperation(value = "登出")
    @RequestMapping(value = {"/logout"}, method = {RequestMethod.GET,RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    @OpLog(name = "退出登录", detail = "退出登录", opType = OpLog.OpType.loginout)
    public ResponseDataBase logout(HttpServletRequest request,@RequestParam("accessToken") String accessToken) throws Exception{
        ResponseDataBase response = new ResponseDataBase();
        // Nothing from logout is put into the response; it is returned once logoutByAccessToken
        // completes without throwing.
        idpService.logoutByAccessToken(accessToken);
        return response;
    }

    /**解密请求体*/
    private JSONObject getPlaintext(String bodyparam){
        // Decrypts with the algorithm named by smType and the configured key, then parses the
        // plaintext as a JSON object; every sync endpoint goes through here, so changing the key
        // or algorithm affects all of them at once.
        String plaintext = IamFacade.decrypt(bodyparam, bimSecretKey, smType);
        return JSONObject.parseObject(plaintext);
    }

    /**获取请求的请求体*/
    private String getRequestBody(HttpServletRequest request){
        // Reads the whole body as text through Hutool, because the body is ciphertext rather than
        // form parameters Spring could bind.
        return ServletUtil.getBody(request);
    }

    /**获取系统中“账号”，“组织机构”等对象全部属性信息*/
    @ApiOperation(value = "获取系统中“账号”，“组织机构”等对象全部属性信息")
    @RequestMapping(value = {"/SchemaService"}, method = {RequestMethod.GET,RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    public String SchemaService( HttpServletRequest req, HttpServletResponse resp){
        // Unlike the other sync endpoints this also accepts GET; without @ResponseBody the
        // returned string is still written as the body because the class is a @RestController.
        JSONObject jsonObject = getPlaintext(getRequestBody(req));
        return bimService.queryUserOrgSchema(jsonObject);
    }

    @ApiOperation(value = "账号创建")
    @RequestMapping(value = {"/UserCreateService"}, method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    @OpLog(name = "账号创建", opType = OpLog.OpType.update)
    public String UserCreateService(HttpServletRequest req, HttpServletResponse resp){
        JSONObject jsonObject = getPlaintext(getRequestBody(req));
        // Create and update both call saveUser, so which endpoint was hit is not passed on to the
        // service.
        return bimService.saveUser(jsonObject);
    }

    @ApiOperation(value = "账号修改")
    @RequestMapping(value = {"/UserUpdateService"}, method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    @OpLog(name = "账号修改", opType = OpLog.OpType.update)
    public String UserUpdateService(HttpServletRequest req, HttpServletResponse resp){
        JSONObject jsonObject = getPlaintext(getRequestBody(req));
        // Same path as UserCreateService; only the @OpLog name differs.
        return bimService.saveUser(jsonObject);
    }

    @ApiOperation(value = "账号删除")
    @RequestMapping(value = {"/UserDeleteService"}, method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    @OpLog(name = "账号删除", opType = OpLog.OpType.del)
    public  String UserDeleteService(HttpServletRequest req, HttpServletResponse resp){
        JSONObject jsonObject = getPlaintext(getRequestBody(req));
        // Passes the decrypted object to deleteUser and returns its string as the body.
        return bimService.deleteUser(jsonObject);
    }

    @ApiOperation(value = "组织机构创建")
    @RequestMapping(value = {"/OrgCreateService"}, method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    @OpLog(name = "组织机构创建", opType = OpLog.OpType.update)
    public String OrgCreateService(HttpServletRequest req, HttpServletResponse resp){
        JSONObject jsonObject = getPlaintext(getRequestBody(req));
        // As with users, organisation create and update share saveOrg and receive no indication of
        // which endpoint was called.
        return bimService.saveOrg(jsonObject);
    }

    @ApiOperation(value = "组织机构修改")
    @RequestMapping(value = {"/OrgUpdateService"}, method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    @OpLog(name = "组织机构修改", opType = OpLog.OpType.update)
    public String OrgUpdateService(HttpServletRequest req, HttpServletResponse resp){
        JSONObject jsonObject = getPlaintext(getRequestBody(req));
        // Same path as OrgCreateService; only the @OpLog name differs.
        return bimService.saveOrg(jsonObject);
    }

    @ApiOperation(value = "组织机构删除")
    @RequestMapping(value = {"/OrgDeleteService"}, method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    @OpLog(name = "组织机构删除", opType = OpLog.OpType.del)
    public String OrgDeleteService(HttpServletRequest req, HttpServletResponse resp){
        JSONObject jsonObject = getPlaintext(getRequestBody(req));
        // Returns deleteOrg's string unchanged as the response body.
        return bimService.deleteOrg(jsonObject);
    }
}
