// Stand-in for the one-click login provider behind /appLogin/onelogin (IAppLoginService; answers as OneLoginResponseData): turns an app's token into a phone number.
package com.garralin.stubhost;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

/**
 * The project names no path or settings for this provider, so these paths are the stand-in's own.
 * <ul>
 * <li>POST /onelogin/token phone[, operator]: what the provider's SDK on a handset gets for its
 * number: {status: 200, process_id, token, authcode}.</li>
 * <li>POST /onelogin/check process_id, token[, authcode]: {status: 200, result: phone, charge: true,
 * riskflag, operator}, else {status: 4xx, error_msg, charge: false}. A token works once.</li>
 * </ul>
 */
class OneLoginProvider {

    private static class Issued {
        String processId;
        String authcode;
        String phone;
        String operator;
    }

    private final StubHostServer host;
    private final StubHostServer.Store<Issued> tokens = new StubHostServer.Store<>();

    OneLoginProvider(StubHostServer host) {
        this.host = host;
        host.route("/onelogin/token", this::token);
        host.route("/onelogin/check", this::check);
    }

    private void token(StubHostServer.Call call) throws IOException {
        String phone = call.param("phone");
        if (phone == null || !phone.matches("1\\d{10}")) {
            call.json(200, new JSONObject().fluentPut("status", 400).fluentPut("error_msg", "not a mobile number"));
            return;
        }
        Issued issued = new Issued();
        issued.processId = StubHostServer.randomHex(16);
        issued.authcode = StubHostServer.randomHex(4);
        issued.phone = phone;
        issued.operator = call.param("operator") == null ? "CM" : call.param("operator");
        String token = StubHostServer.randomHex(24);
        tokens.put(token, issued, host.seconds("codeSeconds"));
        call.json(200, new JSONObject().fluentPut("status", 200).fluentPut("process_id", issued.processId)
                .fluentPut("token", token).fluentPut("authcode", issued.authcode));
    }

    private void check(StubHostServer.Call call) throws IOException {
        Issued issued = tokens.remove(call.param("token"));
        String authcode = call.param("authcode");
        if (issued == null || !issued.processId.equals(call.param("process_id"))
                || authcode != null && !authcode.isEmpty() && !issued.authcode.equals(authcode)) {
            call.json(200, new JSONObject().fluentPut("status", 401).fluentPut("charge", false)
                    .fluentPut("error_msg", "invalid or expired process_id, token or authcode"));
            return;
        }
        call.json(200, new JSONObject().fluentPut("status", 200).fluentPut("result", issued.phone)
                .fluentPut("charge", true).fluentPut("riskflag", "0").fluentPut("operator", issued.operator));
    }
}
