/*
 * Exposes login and logout endpoints that forward to the SSO server through Oauth2Utils, using the
 * configured server URL and application credentials. Login first normalizes the password by its
 * declared type and checks the credentials with the SSO server. When a token is already mapped to
 * the user name in Redis, login returns that token if the server still accepts it; otherwise it
 * returns the newly issued one. Logout revokes whatever token the caller passes.
 */
package com.garralin.design.api.controller.uisapi;

import com.garralin.design.base.base.dto.ResponseDataBase;
import com.garralin.design.biz.annotation.OpLog;
import com.garralin.design.biz.util.PasswordUtil;
import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.RpcAccessToken;
import com.garralin.sso.client.session.redis.RedisSessionMappingStorage;
import com.garralin.sso.client.util.Oauth2Utils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.platform.commons.util.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "仿UIS1.0对外登录授权接口")
@RestController
@RequestMapping("/manager/Oauth")
public class OathManagerController {
    
    /**
     * Base address for every SSO call made by this controller, both login and logout.
     */
    @Value("${sso.server.url}")
    private String serverUrl;
    
    /**
     * Application identity sent together with appSecret when requesting a new token.
     */
    @Value("${sso.app.id}")
    private String appId;
    
    @Value("${sso.app.secret}")
    private String appSecret;

    /**
     * Looked up by user name so an existing session token can be reused after a successful login.
     */
    @Autowired
    private RedisSessionMappingStorage sessionMappingStorage;

    @Autowired
    private PasswordUtil passwordUtil;

    @ApiOperation("登录系统获取授权")
    @OpLog(name = "登录系统获取授权", opType = OpLog.OpType.login)
    @RequestMapping(value = {"/accesstoken","/accesstokenFromPlatform"}, method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase accesstokenFromPlatform(@RequestParam String appkey,
                                                    @RequestParam String grant_type,
                                                    @RequestParam String username,
                                                    @RequestParam String password,
                                                    @RequestParam(value = "tel", required = false, defaultValue = "") String tel,
                                                    @RequestParam(value = "password_type", required = true, defaultValue = "md5") String password_type) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // The password is converted according to password_type, which is "md5" when omitted,
        // before it is sent to the SSO server.
        password = passwordUtil.getTargetPassword(password, password_type);
        // The existing token is read before the credential check but only used after that check
        // succeeds, so a wrong password never returns a stored token.
        String accessToken = sessionMappingStorage.getTokenByUserName(username);
        Result<RpcAccessToken> userResult = Oauth2Utils.getAccessToken(serverUrl, appId, appSecret, username, password, tel);
        // A null result and an unsuccessful result are reported differently: a fixed message for
        // null, the server's own message otherwise.
        if (userResult == null) {
            return ResponseDataBase.error("授权失败");
        }
        if (!userResult.isSuccess()) {
            return ResponseDataBase.error(userResult.getMessage());
        }
        //用户名密码校验通过后，优先使用已有用户token进行授权
        if (StringUtils.isNotBlank(accessToken)) {
            // If the stored token is rejected or the query returns null, the freshly issued token
            // from the credential check is kept.
            Result<RpcAccessToken> existingResult = Oauth2Utils.queryAccessToken(serverUrl, accessToken);
            if (existingResult != null && existingResult.isSuccess()) {
                userResult = existingResult;
            }
        }
        responseDataBase.put("data", generateResult(userResult.getData()));
        return responseDataBase;
    }

    @ApiOperation("单点登出")
    @OpLog(name = "单点登录退出", opType = OpLog.OpType.loginout)
    @RequestMapping(value = "/sessionLogout", method = {RequestMethod.GET,RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase sessionLogout(@RequestParam Map<String,String> map, HttpServletRequest request) {
        // A missing "token" parameter yields null, which is still sent to the SSO server and
        // produces an error response if the revocation is refused.
        String token = map.get("token");
        Result<RpcAccessToken> result = Oauth2Utils.revokeAccessToken(serverUrl, token);
        if (result == null) {
            return ResponseDataBase.error("退出失败");
        }
        if (!result.isSuccess()) {
            return ResponseDataBase.error(result.getMessage());
        }
        return ResponseDataBase.ok();
    }

    /**
     * Returns an empty map for a null token. Otherwise it builds five keys: userid, username (the
     * login name), rname (the display name), access_token and expires_in. getUser() must be
     * non-null whenever a token is present, because its fields are read directly.
     */
    private Map<String,Object> generateResult(RpcAccessToken rpcAccessToken) {
        Map<String,Object> params = new HashMap<>();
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
