/*
 * Logs external users into the SSO layer by two routes and issues SSO access and refresh tokens
 * for them. Password login asks ExternalBaseService to log in, looks up the user with the returned
 * external token and caches that token in Redis under EX_TOKEN plus the user id for one hour;
 * token login looks the user up from the supplied token and caches it for two hours. Both routes
 * then create a ticket-granting ticket, validate the configured SSO app id and secret, generate an
 * access token with a refresh token, and build a login response map. queryUser and queryUserAll
 * serve later requests, reusing the cached external token and adding role data.
 */
package com.garralin.design.biz.service.impl;

import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.design.base.base.dto.ResponseDataBase;
import com.garralin.design.biz.config.ProjectConfig;
import com.garralin.design.biz.dto.ExternalParamDTO;
import com.garralin.design.biz.service.ExternalBaseService;
import com.garralin.design.biz.service.ExternalUserService;
import com.garralin.design.biz.service.ISsoAppService;
import com.garralin.design.biz.service.ISysUserRoleService;
import com.garralin.design.biz.vo.SysNormalUserVO;
import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.RpcAccessToken;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.util.Oauth2Utils;
import com.garralin.sso.client.util.SessionUtils;
import com.garralin.sso.server.common.AccessTokenContent;
import com.garralin.sso.server.common.CodeContent;
import com.garralin.sso.server.session.AccessTokenManager;
import com.garralin.sso.server.session.RefreshTokenManager;
import com.garralin.sso.server.session.TicketGrantingTicketManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

/**
 * 外部用户认证实现
 * 外部用户登录分两种, 一种是通过外部Token登录, 模拟SSO
 * 另一种是通过账号密码的方式进行
 */

@Service
public class ExternalUserServiceImpl implements ExternalUserService {



    @Value("${sso.server.url:''}")
    private String serverUrl;

    /**
     * Returned by getExternal; falls back to normal when the External property is absent.
     */
    @Value("${External:normal}")
    private String external;

    @Resource
    private ISsoAppService ssoAppService;
    @Resource
    private TicketGrantingTicketManager ticketGrantingTicketManager;

    @Resource
    private ProjectConfig projectConfig;
    @Resource
    private AccessTokenManager accessTokenManager;
    @Resource
    private RefreshTokenManager refreshTokenManager;
    @Resource
    private RedisTemplate redisTemplate;
    @Resource
    private ExternalBaseService externalBaseService;



    @Autowired
    private ISysUserRoleService sysUserRoleService;

    /**
     * 外部认证类型
     *
     * @return
     */
    @Override
    public String getExternal() {
        return this.external;
    }

    /**
     * 登录
     *
     * @param request
     * @return
     */
    @Override
    public ResponseDataBase login(HttpServletRequest request,ExternalParamDTO dto) throws Exception {
        // A failed app validation comes back as an unsuccessful Result, which getResult turns into
        // an error response.
        Result<RpcAccessToken> results = getAccessToken(dto);
        return this.getResult(request, results, new ResponseDataBase());
    }

    /**
     * 登录
     * @param request
     * @return
     */
    @Override
    public ResponseDataBase loginByToken(HttpServletRequest request, ExternalParamDTO dto) throws Exception {
        //根据Token获取没有过期的用户信息
        SsoUser ssoUser=externalBaseService.queryUserByToken(dto);
        // The user is resolved from the external token before any SSO ticket is made; the Redis
        // caching happens inside validateAuth.
        Result<RpcAccessToken> results = getAccessToken(ssoUser,dto);
        return this.getResult(request, results, new ResponseDataBase());
    }

    /**
     * 生成验证码
     * @param resp
     * @throws Exception
     */
    @Override
    public void captchaIMG(HttpServletResponse resp,ExternalParamDTO dto) throws Exception{
        externalBaseService.captchaIMG(resp, dto);
    }

    /**
     * 远程调用返回用户信息
     *
     * @param request
     * @return
     */
    @Override
    public SsoUser queryUser(HttpServletRequest request,ExternalParamDTO dto)throws  Exception {
        // 获取accessToken,验证是否过期
        String accessToken = request.getHeader("access_token");
        // The SSO access token from the access_token header is resolved against the SSO server to
        // find the user whose id keys the cached external token.
        Result<RpcAccessToken> result = Oauth2Utils.queryAccessToken(serverUrl, accessToken);
        SsoUser user =result.getData().getUser();
        //读取缓存
        String token =(String)redisTemplate.boundValueOps("EX_TOKEN:"+user.getId()).get();
        //如果Token存在则使用存在的，防止每次都去请求获取Token
        if(StringUtils.isNotBlank(token)){
            dto.setToken(token);
        }
        return externalBaseService.queryUserByToken(dto);
    }

    /**
     * 查询所有用户
     *
     * @param request
     * @param dto
     * @return
     */
    @Override
    public IPage<SysNormalUserVO> queryUserAll(HttpServletRequest request, ExternalParamDTO dto) throws Exception {
        IPage<SysNormalUserVO> page=externalBaseService.queryUserAll(dto);
        List<SysNormalUserVO> records = page.getRecords();

        // Roles are fetched once for all ids on the current page; a user with no entry in the
        // returned map gets null roles.
        List<String> ids = records.stream().map(r -> r.getId()).collect(Collectors.toList());

        //封装用户角色信息，返回给前端
        Map<String, String> map = sysUserRoleService.queryRoleByIds(ids);

        records.stream().forEach(f->{
            f.setRoles(map.get(f.getId()));
        });

        return page;
    }




    /**
     * 重构返回结果
     *
     * @param request
     * @param result
     * @param response
     * @return
     */
    private ResponseDataBase getResult(HttpServletRequest request, Result<RpcAccessToken> result,
                                       ResponseDataBase response) {

        //登录成功
        if (ObjectUtil.isNotNull(result) && result.isSuccess()) {
            RpcAccessToken accessToken = result.getData();
            SessionUtils.setAccessToken(request, accessToken);
            SsoUser user = accessToken.getUser();
            // 前端接口标准结构
            response.put("token", accessToken.getAccessToken());
            response.put("userId", user.getId());
            response.put("username", user.getLoginName());
            response.put("alisname", user.getUserName());
            response.put("status", "OK");
            response.put("validateType", "sso");
            return response;

        } else {
            // On failure only the result's message is passed on.
            return ResponseDataBase.error(result.getMessage());
        }

    }

    /**
     * 获取访问令牌
     *
     * @param dto
     * @return
     */
    private Result getAccessToken(ExternalParamDTO dto) throws Exception{
        //验证用户并生成授权内容
        Result<AccessTokenContent> accessTokenResult = validateAuth(dto,projectConfig.getSsoAppId());
        // A failed validation is returned unchanged; the raw Result return type lets results of
        // other type parameters pass through to callers expecting Result<RpcAccessToken>.
        if (!accessTokenResult.isSuccess()) {
            return accessTokenResult;
        }
        return this.getTokenResult(accessTokenResult);
    }

    /**
     * 获取访问令牌
     *
     * @param dto
     * @return
     */
    private Result getAccessToken(SsoUser ssoUser,ExternalParamDTO dto) throws Exception{
        //验证用户并生成授权内容
        Result<AccessTokenContent> accessTokenResult = validateAuth(ssoUser,dto,projectConfig.getSsoAppId());
        // Same early return as the credential route.
        if (!accessTokenResult.isSuccess()) {
            return accessTokenResult;
        }
        return this.getTokenResult(accessTokenResult);
    }

    /**
     * 获取Token结果
     * @param accessTokenResult
     * @return
     */
    private Result getTokenResult(Result<AccessTokenContent> accessTokenResult) {
        //1、对APP进行验证
        Result<Void> appResult = this.ssoAppService.validate(projectConfig.getSsoAppId(), projectConfig.getSsoAppSecret());
        // App validation uses the configured SSO app id and secret; its failure Result is returned
        // instead of a token.
        if (!appResult.isSuccess()) {
            return appResult;
        }

        // 发放令牌
        return Result.createSuccess(this.genereateRpcAccessToken(accessTokenResult.getData(), null));
    }

    /**
     * 验证权限
     *
     * @param dto
     * @return
     */
    private Result<AccessTokenContent> validateAuth(ExternalParamDTO dto,String appId) throws Exception {
        // The external login must come first: its access_token is put on the dto so
        // queryUserByToken can find the user, and the same token is then cached for one hour under
        // the user id.
        JSONObject login=externalBaseService.login(dto);

        dto.setToken(login.getString("access_token"));
        //查询用户
        SsoUser ssoUser=externalBaseService.queryUserByToken(dto);
        //存储外部Token，缓存1小时
        this.redisTemplate.boundValueOps("EX_TOKEN:"+ssoUser.getId()).set(login.getString("access_token"),1L, TimeUnit.HOURS);
        //2、生成TGT
        String tgt = this.ticketGrantingTicketManager.generate(ssoUser);
        //3、返回code
        CodeContent codeContent = new CodeContent(tgt, false, null);
        // The content joins the new ticket-granting ticket, the user and the configured SSO app
        // id, and is later used to generate the access and refresh tokens.
        AccessTokenContent authDto = new AccessTokenContent(codeContent, ssoUser, appId);
        return Result.createSuccess(authDto);
    }

    /**
     * 验证权限
     *
     * @param dto
     * @return
     */
    private Result<AccessTokenContent> validateAuth(SsoUser ssoUser,ExternalParamDTO dto,String appId) throws Exception {

        //4、缓存时间2小时
        this.redisTemplate.boundValueOps("EX_TOKEN:"+ssoUser.getId()).set(dto.getToken(),2L, TimeUnit.HOURS);

        //5、生成TGT
        String tgt = this.ticketGrantingTicketManager.generate(ssoUser);
        //6、返回code
        CodeContent codeContent = new CodeContent(tgt, false, null);
        // Unlike the credential route, the token cached above is the one supplied in the dto, kept
        // for two hours.
        AccessTokenContent authDto = new AccessTokenContent(codeContent, ssoUser, appId);
        return Result.createSuccess(authDto);
    }


    /**
     * 重构访问令牌
     *
     * @param accessTokenContent
     * @return
     */
    private  RpcAccessToken genereateRpcAccessToken(AccessTokenContent accessTokenContent, String accessToken) {
        //生成或刷新访问令牌
        String newAccessToken = accessToken;
        // Callers in this class pass null, so a new access token is generated each time; a
        // non-null token that refresh accepts would be kept instead.
        if (newAccessToken == null || !this.accessTokenManager.refresh(newAccessToken)) {
            newAccessToken = this.accessTokenManager.generate(accessTokenContent);
        }
        //生成刷新令牌
        String refreshToken = this.refreshTokenManager.generate(accessTokenContent, newAccessToken);
        // The expiry comes from accessTokenManager, and the refresh token is generated for the new
        // access token.
        return new RpcAccessToken(newAccessToken, this.accessTokenManager.getExpiresIn(), refreshToken, accessTokenContent.getUser());
    }



}
