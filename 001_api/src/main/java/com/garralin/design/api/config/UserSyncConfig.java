/*
 * Schedules a Hutool cron job that pulls user data from external systems and syncs it, but only
 * when sso.userSync.enable is true. Each run resolves the sync services anew. It reads the
 * comma-separated login types from SsoConfigProp and picks, in that order, the IUserSyncService
 * bean whose getType matches each one. For each picked service it fetches user info and passes it
 * to syncUserInfo, logging the returned message.
 */
package com.garralin.design.api.config;

import cn.hutool.core.util.StrUtil;
import cn.hutool.cron.CronUtil;
import cn.hutool.cron.task.Task;

import com.garralin.design.base.config.SsoConfigProp;
import com.garralin.design.base.enums.UserSysEnum;
import com.garralin.design.base.support.spring.SpringUtils;
import com.garralin.design.biz.dto.UserSyncDTO;
import com.garralin.design.biz.service.dev.IUserSyncService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Component;

@Component
public class UserSyncConfig {
    private static final Logger log = LoggerFactory.getLogger(UserSyncConfig.class);
    /**
     * 同步用户定时任务
     */
    @Value("${sso.userSync.cron:0 0/10 * * * *}")
    private String cron;
    /**
     * 同步用户是否启用
     */
    @Value("${sso.userSync.enable:false}")
    private boolean enable;
    /**
     * 单点配置
     */
    @Autowired
    private SsoConfigProp ssoConfigProp;

    /**
     * 定时同步用户
     */
    @Bean
    public void syncUser() {
        // When disabled, which is the default, nothing is scheduled and the cron scheduler is not
        // started.
        if(!enable){
            return;
        }
        CronUtil.schedule(cron, new Task() {
            @Override
            public void execute() {
                // Services are looked up on every firing rather than once, so the current config
                // and bean set decide each run.
                List<IUserSyncService> syncServices = getSyncServices();
                //遍历进行用户数据的同步 （考虑多个同步接口，增加一个接口一个实现）
                for(IUserSyncService service : syncServices ){
                    System.out.println("开始同步用户");
                    log.error("开始同步用户");
                    UserSyncDTO userSyncDTO = service.getUserInfo();
                    String msg = service.syncUserInfo(userSyncDTO);
                    log.error("同步用户结束:"+msg);
                    System.out.println("同步用户结束:"+msg);
                }
            }
        });
        // Second matching is switched on so the six-field cron string is read with a leading
        // seconds field; the default "0 0/10 * * * *" fires at second 0 of every tenth minute.
        CronUtil.setMatchSecond(true);
        // The true argument runs the scheduler on a daemon thread, so it does not keep the JVM
        // alive on its own.
        CronUtil.start(true);
    }

    /**
     * 根据配置的登录类型查询同步服务
     * @return 同步服务列表
     */
    private List<IUserSyncService> getSyncServices(){
        List<String> loginTypes = new ArrayList<>();
        // A blank login type falls back to the single GTDJ type.
        if(StrUtil.isBlank(ssoConfigProp.getLoginType())){
            loginTypes.add(UserSysEnum.GTDJ.value);
        }else {
            // The split does not trim, so "a, b" yields "a" and " b", and " b" will match no
            // service type.
            loginTypes = Arrays.stream(ssoConfigProp.getLoginType().split(",")).collect(Collectors.toList());
        }
        List<IUserSyncService> wholeBeans = SpringUtils.getBeansOfType(IUserSyncService.class);
        List<IUserSyncService> result = new ArrayList<>();
        //根据配置信息，选取具体登陆子类
        loginTypes.forEach(f -> {
            // Each configured type takes the first bean whose type equals it. Types with no match
            // are dropped, and a type listed twice adds the same service twice.
            IUserSyncService loginService  = wholeBeans.stream().filter(g -> g.getType().equals(f)).findFirst().orElse(null);
            if( loginService != null ){
                result.add(loginService);
            }
        });
        return result;
    }

}
