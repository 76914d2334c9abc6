// Stand-in for the SMS gateway at {SMS.url}/sms (PhoneLoginController.sendMessage): sends nothing, keeps the last message per phone.
package com.garralin.stubhost;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * POST /sms with form fields phones (comma-separated), customId and content answers
 * {status: "ok"|"error", description}. GET /sms?phone= answers the last message sent to that phone,
 * so that a test or a person can read the code in it.
 */
class SmsGateway {

    private final Map<String, JSONObject> lastByPhone = new ConcurrentHashMap<>();

    SmsGateway(StubHostServer host) {
        host.route("/sms", this::sms);
    }

    private void sms(StubHostServer.Call call) throws IOException {
        if ("GET".equals(call.method())) {
            JSONObject message = lastByPhone.get(String.valueOf(call.param("phone")));
            call.json(message == null ? 404 : 200, message == null
                    ? new JSONObject().fluentPut("status", "error").fluentPut("description", "no message for this phone")
                    : message);
            return;
        }
        String phones = call.param("phones");
        String content = call.param("content");
        String description = null;
        if (phones == null || phones.isBlank()) {
            description = "phones is empty";
        } else if (content == null || content.isBlank()) {
            description = "content is empty";
        } else {
            for (String phone : phones.split(",")) {
                if (!phone.trim().matches("1\\d{10}")) {
                    description = "not a mobile number: " + phone;
                    break;
                }
            }
        }
        if (description != null) {
            call.json(200, new JSONObject().fluentPut("status", "error").fluentPut("description", description));
            return;
        }
        String[] list = phones.split(",");
        for (String phone : list) {
            lastByPhone.put(phone.trim(), new JSONObject().fluentPut("phone", phone.trim())
                    .fluentPut("customId", call.param("customId")).fluentPut("content", content)
                    .fluentPut("time", System.currentTimeMillis()));
        }
        call.json(200, new JSONObject().fluentPut("status", "ok")
                .fluentPut("description", "sent to " + list.length + " phone(s)"));
    }
}
