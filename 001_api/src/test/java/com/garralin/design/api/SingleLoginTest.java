/*
 * Logs the same user in twice with single-user mode on and checks that the first token is refused
 * (code 9999) while the second still works. The finally block drops the test user even when an
 * assertion fails, so no account is left for other test classes.
 */
package com.garralin.design.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * sso.setting.singeUser: a new login of the same user takes the older one offline.
 */
@SpringBootTest(classes = NsDesignApiApplication.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT,
        properties = {"server.port=${test.api.single.port:18181}", "sso.setting.singeUser=true"})
class SingleLoginTest extends ApiProgramTest {

    @Test
    void secondLoginEvictsTheFirst() throws Exception {
        addUser("t-a-single", 1);
        try {
            String first = appLogin("t-a-single", ADMIN_PASSWORD);
            String second = appLogin("t-a-single", ADMIN_PASSWORD);
            assertEquals(9999, json(get(browser(), "/general/uploadUrl?token=" + first)).getIntValue("code"));
            assertEquals(200, json(get(browser(), "/general/uploadUrl?token=" + second)).getIntValue("code"));
        } finally {
            dropUser("t-a-single");
        }
    }
}
