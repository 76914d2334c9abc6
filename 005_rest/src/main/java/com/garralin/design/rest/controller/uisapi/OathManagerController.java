/*
 * Issues and revokes SSO access tokens for outside callers under /manager/Oauth, using the SSO
 * server URL and this application's id and secret from configuration. Login first tries to reuse
 * the token already mapped to the username in the Redis session storage. It does so only after the
 * username and password pass ssoUserService.login; otherwise it asks the SSO server for a new
 * token. Results and errors are both returned as ResponseDataBase, and generateResult flattens the
 * token details into a map.
 */
package com.garralin.design.rest.controller.uisapi;

import com.garralin.design.base.base.dto.ResponseDataBase;
import com.garralin.design.biz.annotation.OpLog;
import com.garralin.design.biz.service.ISsoUserService;
import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.RpcAccessToken;
import com.garralin.sso.client.session.redis.RedisSessionMappingStorage;
import com.garralin.sso.client.util.Oauth2Utils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.junit.platform.commons.util.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "仿UIS1.0对外登录授权接口")
@RestController
@RequestMapping("/manager/Oauth")
public class OathManagerController {
    @Value("${sso.server.url}")
    private String serverUrl;
    /**
     * The app id and secret identify this application to the SSO server when a fresh token is
     * requested with a user's credentials.
     */
    @Value("${sso.app.id}")
    private String appId;
    @Value("${sso.app.secret}")
    private String appSecret;
    @Resource
    private RedisSessionMappingStorage sessionMappingStorage;
    @Resource
    private ISsoUserService ssoUserService;

    /**
     * 第三方登录接口获取授权
     */
    @ApiOperation(value = "登录系统获取授权")
    @OpLog(name = "登录系统获取授权", opType = OpLog.OpType.login)
    @RequestMapping(value = {"/accesstoken","/accesstokenFromPlatform"}, method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase accesstokenFromPlatform(@RequestParam String appkey,
                                                    @RequestParam String grant_type,
                                                    @RequestParam String username,
                                                    @RequestParam String password){
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // The stored token is read before the password check, but it is used only when that check
        // passes.
        String accessToken = sessionMappingStorage.getTokenByUserName(username);
        Result<RpcAccessToken> userResult = null;
        //用户名密码校验通过后，才使用该用户已有的token
        if (StringUtils.isNotBlank(accessToken) && ssoUserService.login(username, password).isSuccess()) {
            userResult = Oauth2Utils.queryAccessToken(serverUrl, accessToken);
        }
        //如果用户信息不存在,则重新获取token。
        if (userResult == null || userResult.getCode() == Result.ERROR_CODE) {
            userResult = Oauth2Utils.getAccessToken(serverUrl, appId, appSecret, username, password);
        }
        if (!userResult.isSuccess()) return ResponseDataBase.error(userResult.getMessage());
        responseDataBase.put("data", generateResult(userResult.getData()));
        return responseDataBase;
    }

    /**
     * 第三方登录接口退出登录,map中的token为退出用户的token
     */
    @ApiOperation(value = "单点登出")
    @OpLog(name = "单点登录退出", opType = OpLog.OpType.loginout)
    @RequestMapping(value = "/sessionLogout", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase sessionLogout(@RequestParam Map<String, String> map, HttpServletRequest request) {
        String token = map.get("token");
        // The token to revoke comes from the request parameters, not from the caller's session; a
        // failed revoke passes the server's message back.
        Result<RpcAccessToken> result = Oauth2Utils.revokeAccessToken(serverUrl, token);
        if (!result.isSuccess()) {
            return ResponseDataBase.error(result.getMessage());
        }
        return ResponseDataBase.ok();
    }

    /**
     * 生成第三方返回登录结果
     */
    private Map<String, Object> generateResult(RpcAccessToken rpcAccessToken) {
        Map<String, Object> params = new HashMap<>();
        // A null token gives an empty map, so data is then {}.
        if (rpcAccessToken != null) {
            params.put("userid", rpcAccessToken.getUser().getId());
            params.put("username", rpcAccessToken.getUser().getLoginName());
            params.put("rname", rpcAccessToken.getUser().getUserName());
            params.put("access_token", rpcAccessToken.getAccessToken());
            params.put("expires_in", rpcAccessToken.getExpiresIn());
        }
        return params;
    }

}
