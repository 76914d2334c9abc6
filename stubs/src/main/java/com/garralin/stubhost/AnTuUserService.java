// Stand-in for the AnTu user service (sso.antu.url), called by AnTuUserServiceImpl through DefaultHttpClient.fetchs.
package com.garralin.stubhost;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.List;

/**
 * POST /antu with form fields interfaceName, methodName and args[] (user name, password). Answers
 * {status: 1, result: user} when the settings' users hold that name and password, {status: -1}
 * when not, {status: -2} for a method other than the settings' antu.interfaceName/methodName.
 */
class AnTuUserService {

    private final StubHostServer host;

    AnTuUserService(StubHostServer host) {
        this.host = host;
        host.route("/antu", this::call);
    }

    private void call(StubHostServer.Call call) throws IOException {
        JSONObject antu = host.settings.getJSONObject("antu");
        String method = call.param("interfaceName") + "." + call.param("methodName");
        if (!method.equals(antu.getString("interfaceName") + "." + antu.getString("methodName"))) {
            call.json(200, new JSONObject().fluentPut("status", -2).fluentPut("message", "no such method: " + method));
            return;
        }
        List<String> args = call.params("args[]");
        StubHostServer.User user = args.size() == 2 ? host.user(args.get(0)) : null;
        if (!StubHostServer.passwordMatches(user, args.size() == 2 ? args.get(1) : null)) {
            call.json(200, new JSONObject().fluentPut("status", -1).fluentPut("message", "no user with this name and password"));
            return;
        }
        JSONObject result = new JSONObject().fluentPut("id", user.id).fluentPut("userid", user.id)
                .fluentPut("userName", user.realName).fluentPut("loginName", user.name)
                .fluentPut("regionCode", user.regionCode).fluentPut("regionName", user.regionName)
                .fluentPut("userCatalog", user.catalog);
        call.json(200, new JSONObject().fluentPut("status", 1).fluentPut("result", result));
    }
}
