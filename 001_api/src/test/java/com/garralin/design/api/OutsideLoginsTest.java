/*
 * Drives the application's outside-login and provisioning endpoints over real HTTP and checks the
 * results in both the JSON replies and the database tables. A local HttpServer starts before the
 * Spring context is built, and its address is registered as the IDP and one-click base URLs, so
 * the application calls it during the tests. The tests also call that host directly to get codes
 * and tokens. Each test creates the rows it needs, and dropRows clears the user, organisation and
 * link rows these tests create after each one. assertTokenWorks is the shared check that an issued
 * token is accepted or refused by a protected endpoint.
 */
package com.garralin.design.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.StreamUtils;

import cn.hutool.cron.CronUtil;
import cn.hutool.cron.task.Task;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.design.base.support.encryption.AESUtils;
import com.garralin.sso.server.session.AccessTokenManager;
import com.garralin.stubhost.StubHostServer;
import com.iam.Codec.Sm4Cipher;
import com.sun.net.httpserver.HttpServer;

/**
 * Jobs A8 to A13: CA, one-click, Hunan IDP and GAC cloud logins, BIM provisioning and user sync, against the
 * stand-ins (stand-in host in this JVM; GAC users from gac-stub.json). The certificates under ca/ were made with
 * keytool (EC, extension 2.16.840.1.113732.2 = UTF8String "t-ca-code-1"; ca-expired.pem expired in 2000).
 */
@SpringBootTest(classes = NsDesignApiApplication.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT,
        properties = {"server.port=${test.api.outside.port:18182}", "sso.setting.login-type=1", "gac.oauth2.enable=true",
                "password.encryptMethod=AES", "sso.userSync.enable=true", "sso.userSync.cron=0 0 0 1 1 *"})
class OutsideLoginsTest extends ApiProgramTest {

    // Static because @DynamicPropertySource runs before any test instance exists. It is started in
    // hosts and stopped only in stopHost, so all tests in the class share one host.
    private static HttpServer stubHost;

    // Looks up the session behind an issued token, giving the tests the user data kept with it,
    // such as the IDP's own token or the user name.
    @Autowired
    private AccessTokenManager accessTokenManager;

    // SM4 key the application decrypts BIM bodies with. Encrypting with it builds bodies the
    // endpoints accept, and encrypting with any other key builds ones they refuse.
    @Value("${hunan.BIM.secretKey}")
    private String bimKey;

    // With DEFINED_PORT this equals server.port from the properties, 18182 unless
    // test.api.outside.port is set, and is where bim sends its calls.
    @LocalServerPort
    private int port;

    @DynamicPropertySource
    static void hosts(DynamicPropertyRegistry registry) throws Exception {
        // Port 0 lets the system pick a free port, so the real port is known only after start and
        // is read back from getAddress.
        stubHost = StubHostServer.start(0);
        String url = "http://127.0.0.1:" + stubHost.getAddress().getPort() + "/";
        registry.add("hunan.IDP.url", () -> url);
        registry.add("oneLogin.url", () -> url + "onelogin");
    }

    @AfterAll
    static void stopHost() {
        // A delay of 0 closes the host at once, without waiting for exchanges still open.
        stubHost.stop(0);
    }

    @AfterEach
    void dropRows() {
        // Runs after every test, failing ones too, so a later test never meets rows left by an
        // earlier one.
        dropUser("t-o-user");
        // The link tables are cleared before sys_user because their subselect finds the user ids
        // in sys_user. Deleting the users first would leave their links behind.
        for (String table : new String[]{"sys_user_organization", "sys_user_region"}) {
            jdbc.update("DELETE FROM " + table + " WHERE f_userid IN (SELECT f_id FROM sys_user WHERE f_source IN ('gtdc', 'bim'))");
        }
        // Security rows use the user id as their own f_id, so they are matched on f_id rather than
        // f_userid.
        jdbc.update("DELETE FROM sys_user_security WHERE f_id IN (SELECT f_id FROM sys_user WHERE f_source = 'bim')");
        jdbc.update("DELETE FROM sys_user WHERE f_source IN ('gtdc', 'bim')");
        jdbc.update("DELETE FROM sys_organization WHERE f_source IN ('gtdc', 'bim')");
        // These two ids are the fixed user and organisation ids carried by the sample BIM bodies
        // used in bimProvisioning.
        jdbc.update("DELETE FROM sys_bim_user WHERE f_id = '20123123fsfs1239123'");
        jdbc.update("DELETE FROM sys_bim_org WHERE f_id = '5110114311'");
    }

    private JSONObject stub(String path, String form) throws Exception {
        // Posts a form to the local host and parses the reply as JSON. A reply that is not JSON
        // fails here rather than in the test's assertion.
        return JSON.parseObject(send("http://127.0.0.1:" + stubHost.getAddress().getPort() + path, "application/x-www-form-urlencoded", form).body());
    }

    private HttpResponse<String> send(String url, String type, String body) throws Exception {
        // A new client per call means no cookies or connections are shared between requests, and
        // every request is sent as a POST.
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).header("Content-Type", type)
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
    }

    /** A BIM call: the body is the SM4 text, as the platform sends it. */
    private HttpResponse<String> bim(String service, String body) throws Exception {
        // The encrypted text is sent as the raw text/plain body to /authCenter/<service> on the
        // application's port.
        return send("http://127.0.0.1:" + port + "/authCenter/" + service, "text/plain", body);
    }

    private String cert(String name) throws Exception {
        // Reads a PEM file as UTF-8 text from the ca folder on the test classpath. The login
        // endpoint receives this text unchanged as the usercert parameter.
        return StreamUtils.copyToString(getClass().getResourceAsStream("/ca/" + name), StandardCharsets.UTF_8);
    }

    private void assertTokenWorks(String token, boolean works) throws Exception {
        // The protected endpoint reports code 200 for a live token and 9999 for a refused one. The
        // works flag picks which one is expected.
        assertEquals(works ? 200 : 9999, json(get(browser(), "/general/uploadUrl?token=" + token)).getIntValue("code"));
    }

    @Test
    void caLogin() throws Exception {
        addUser("t-o-user", 3);
        // The login matches the code carried in the certificate against f_certificatecode, so the
        // user must hold the same code before logging in.
        jdbc.update("UPDATE sys_user SET f_certificatecode = 't-ca-code-1' WHERE f_id = 't-o-user'");
        JSONObject login = json(post(browser(), "/calogin/rest/calogin", "usercert", cert("ca-user.pem"), "oauthname", "t"));
        assertEquals("t-o-user", login.getString("userId"), login.toJSONString());
        assertTokenWorks(login.getString("token"), true);
        // expired, unreadable, and a good certificate whose code no user has
        assertTrue(json(post(browser(), "/calogin/rest/calogin", "usercert", cert("ca-expired.pem"), "oauthname", "t"))
                .getString("message").contains("有效期"));
        assertEquals("FAILURE", json(post(browser(), "/calogin/rest/calogin", "usercert", "MIIBnotacert", "oauthname", "t")).getString("status"));
        // Changing the stored code leaves the still-valid certificate matching no user, which
        // yields the verification-failure message instead of a login.
        jdbc.update("UPDATE sys_user SET f_certificatecode = 'other' WHERE f_id = 't-o-user'");
        assertTrue(json(post(browser(), "/calogin/rest/calogin", "usercert", cert("ca-user.pem"), "oauthname", "t"))
                .getString("message").contains("证书验证失败"));
    }

    @Test
    void oneClickLogin() throws Exception {
        addUser("t-o-user", 3);
        jdbc.update("UPDATE sys_user SET f_tel = '13911110001' WHERE f_id = 't-o-user'");
        // The local host issues process_id, token and authcode for a phone number. The application
        // then resolves the phone and matches it to f_tel.
        JSONObject issued = stub("/onelogin/token", "phone=13911110001");
        String[] params = {"processId", issued.getString("process_id"), "token", issued.getString("token"), "authCode", issued.getString("authcode")};
        JSONObject login = json(post(browser(), "/appLogin/onelogin", params));
        assertEquals("t-o-user", login.getString("userId"), login.toJSONString());
        assertTokenWorks(login.getString("token"), true);
        // the provider's token works once; a phone number no user has
        assertTrue(json(post(browser(), "/appLogin/onelogin", params)).getString("message").contains("校验失败"));
        issued = stub("/onelogin/token", "phone=13911110002");
        // This second call omits authCode and uses a number no user has.
        assertTrue(json(post(browser(), "/appLogin/onelogin", "processId", issued.getString("process_id"), "token", issued.getString("token")))
                .getString("message").contains("未注册"));
    }

    @Test
    void idpLoginAndLogout() throws Exception {
        // The authorize call returns a one-time code for the admin account. The application
        // exchanges that code and maps the account to local user id "1".
        String code = stub("/idp/oauth2/authorize", "client_id=security&username=admin&password=Admin@123").getString("code");
        JSONObject login = json(get(browser(), "/authCenter/Login?code=" + code));
        assertEquals("1", login.getString("userId"), login.toJSONString());
        assertTokenWorks(login.getString("token"), true);
        // the code works once; the IDP's token (kept with the user) is revoked at the IDP by logout
        assertEquals("FAILURE", json(get(browser(), "/authCenter/Login?code=" + code)).getString("status"));
        String idpToken = accessTokenManager.get(login.getString("token")).getUser().getToken();
        // Logout takes the IDP token, not the application token. A second logout with the same
        // token is refused because the first one revoked it.
        assertEquals("OK", json(get(browser(), "/authCenter/logout?accessToken=" + idpToken)).getString("status"));
        assertEquals("FAILURE", json(get(browser(), "/authCenter/logout?accessToken=" + idpToken)).getString("status"));
        // an IDP user with no local account
        code = stub("/idp/oauth2/authorize", "client_id=security&username=lisi&password=Lisi@123").getString("code");
        assertTrue(json(get(browser(), "/authCenter/Login?code=" + code)).getString("message").contains("未查询到"));
    }

    @Test
    void bimProvisioning() throws Exception {
        // Five slots with index 0 unused, so each slot matches the type number it was fetched with
        // (types 1 to 4).
        String[] bodies = new String[5];
        for (int type = 1; type <= 4; type++) {
            // EncryptionTesting returns ready-encrypted sample bodies. Type 1 is used for the
            // schema call, 2 for user create, 3 for user update and 4 for org create.
            bodies[type] = get(browser(), "/authCenter/EncryptionTesting?type=" + type).body();
        }
        assertTrue(bim("SchemaService", bodies[1]).body().contains("\"account\""));
        // The organisation is created before the user, and the user-organisation link to
        // 5110114311 is checked only after both creates and the update.
        assertEquals("5110114311", JSON.parseObject(bim("OrgCreateService", bodies[4]).body()).getString("uid"));
        assertEquals("20123123fsfs1239123", JSON.parseObject(bim("UserCreateService", bodies[2]).body()).getString("uid"));
        // the update names the user by userid (bimUid is the platform's own)
        bim("UserUpdateService", bodies[3]);
        // The update body sets the sex to 2 on the user created just before, which confirms it
        // found that user by userid.
        assertEquals(2, jdbc.queryForObject("SELECT f_sex FROM sys_user WHERE f_id = '20123123fsfs1239123'", Integer.class));
        assertEquals(1, jdbc.queryForObject("SELECT count(*) FROM sys_user_organization WHERE f_orgid = '5110114311'", Integer.class));
        Sm4Cipher sm4 = new Sm4Cipher();
        bim("OrgUpdateService", sm4.encrypt("{\"orgid\":\"5110114311\",\"orgname\":\"t-renamed\"}", bimKey));
        assertEquals("t-renamed", jdbc.queryForObject("SELECT f_name FROM sys_organization WHERE f_id = '5110114311'", String.class));
        // a body under another key is refused
        assertEquals("FAILURE", JSON.parseObject(bim("UserDeleteService", sm4.encrypt("{\"bimUid\":\"20123123fsfs1239123\"}", "0000000000000000ffffffffffffffff")).body()).getString("status"));
        assertEquals("0", JSON.parseObject(bim("UserDeleteService", sm4.encrypt("{\"bimUid\":\"20123123fsfs1239123\"}", bimKey)).body()).getString("resultCode"));
        assertEquals("0", JSON.parseObject(bim("OrgDeleteService", sm4.encrypt("{\"orgid\":\"5110114311\"}", bimKey)).body()).getString("resultCode"));
        // Both counts are summed in one query, so 0 shows that the BIM user and the organisation
        // 5110114311 are both gone.
        assertEquals(0, jdbc.queryForObject("SELECT (SELECT count(*) FROM sys_user WHERE f_source = 'bim')"
                + " + (SELECT count(*) FROM sys_organization WHERE f_id = '5110114311')", Integer.class));
    }

    @Test
    void gacCloudLoginAndNotifiedLogout() throws Exception {
        HttpClient browser = browser();
        // Nothing is served at this address. The test only reads Location headers, so the client
        // must hand back redirects without following them.
        String back = "http://127.0.0.1:9/app";
        String signIn = get(browser, "/gtySSO/login?redirect_url=" + back).headers().firstValue("Location").get();
        // Everything after "state=" (6 characters) is taken as the state value, which relies on
        // state being the last query parameter. The same cut is used for token below.
        String state = signIn.substring(signIn.indexOf("state=") + 6);
        String location = get(browser, "/gtySSO/loginProcessing?code=gac-code-user1&state=" + state).headers().firstValue("Location").get();
        assertTrue(location.startsWith(back + "?token="), location);
        String token = location.substring(location.indexOf("token=") + 6);
        assertTokenWorks(token, true);
        assertEquals("国土调查用户一", accessTokenManager.get(token).getUser().getUserName());
        // A redirect_url pointing at another host is answered with 400 instead of a redirect.
        assertEquals(400, get(browser, "/gtySSO/login?redirect_url=http://evil.example/app").statusCode());
        // the platform's logout notice ends the session and the token
        assertEquals("OK", post(browser(), "/gtySSO/notifyLogout", "access_token", token).body());
        assertTokenWorks(token, false);
        // After logout, a new login still redirects to the same sign-in address, up to its state
        // parameter.
        assertTrue(get(browser, "/gtySSO/login?redirect_url=" + back).headers().firstValue("Location").get()
                .startsWith(signIn.substring(0, signIn.indexOf("state="))));
    }

    @Test
    void gacPasswordLogin() throws Exception {
        // With password.encryptMethod=AES, the client sends the password AES-encrypted in Base64,
        // so the key here must equal the one the server decrypts with.
        String password = AESUtils.encrypt("Gac@12345", "YOUR_AES_KEY_16B");
        JSONObject login = json(post(browser(), "/login/rest/app/login", "username", "gacuser2", "password", password));
        assertEquals(3, login.getIntValue("userCatalog"), login.toJSONString());
        assertTokenWorks(login.getString("token"), true);
        assertEquals("OK", json(get(browser(), "/login/rest/logout?token=" + login.getString("token"))).getString("status"));
        assertTokenWorks(login.getString("token"), false);
        // A wrong password surfaces the sign-in service's error code, invalid_grant, as the
        // message.
        assertEquals("invalid_grant", json(post(browser(), "/login/rest/app/login", "username", "gacuser2",
                "password", AESUtils.encrypt("wrong", "YOUR_AES_KEY_16B"))).getString("message"));
    }

    @Test
    void userSync() throws Exception {
        // The cron expression only fires at midnight on 1 January, so sync would not run during
        // the test. The test therefore executes every registered cron task directly.
        CronUtil.getScheduler().getTaskTable().getTasks().forEach(Task::execute);
        assertEquals(2, jdbc.queryForObject("SELECT count(*) FROM sys_user WHERE f_source = 'gtdc'", Integer.class));
        assertEquals(3, jdbc.queryForObject("SELECT count(*) FROM sys_organization WHERE f_source = 'gtdc'", Integer.class));
        // Three user-organisation links from two users: gacuser2 is linked to two organisations.
        assertEquals(3, jdbc.queryForObject("SELECT count(*) FROM sys_user_organization WHERE f_userid LIKE 'gac-user-%'", Integer.class));
        // one region link per user, though gacuser2 sits in two organisations
        assertEquals(2, jdbc.queryForObject("SELECT count(*) FROM sys_user_region WHERE f_userid LIKE 'gac-user-%'", Integer.class));
    }
}
