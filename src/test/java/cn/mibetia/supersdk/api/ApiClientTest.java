/*
 * Drives ApiClient.checkFcm against four server URLs and checks that each kind of failure reaches
 * onError with a message naming its cause. setUp stores an app id and starts two local servers: a
 * plain HTTP server whose replies are never JSON, and an SdkServerStub on a free port. errorFrom
 * rewrites the manifest meta-data that holds the server URL before each call, so one test can aim
 * the client at each server in turn. It reads the recorded text as soon as checkFcm returns, so
 * the callback must already have run by then.
 */
package cn.mibetia.supersdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import cn.mibetia.supersdk.bean.HeartbeatResponse;
import cn.mibetia.supersdk.fcm.DataManager;
import cn.mibetia.supersdk.open.ExError;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import sdkserver.SdkServerStub;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private Application app;
    private HttpServer plainServer;
    private SdkServerStub sdkServer;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DataManager.getInstance().getGlobalData(app).setAppId("app_1");
        // answers /text with a body that is not JSON, and anything else with 500
        plainServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plainServer.createContext("/", exchange -> {
            boolean text = exchange.getRequestURI().getPath().startsWith("/text");
            byte[] body = "<html>hello</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(text ? 200 : 500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        plainServer.start();
        sdkServer = new SdkServerStub(0, 60, 5, 1, Paths.get("stubs/sdk-server/users.txt"));
    }

    @After
    public void tearDown() {
        // Both servers are stopped after every test so that their ports and threads do not carry
        // into later tests.
        plainServer.stop(0);
        sdkServer.stop();
    }

    private String errorFrom(String serverUrl) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("EWAN_SUPERSDK_SERVER_URL", serverUrl);
        StringBuilder result = new StringBuilder();
        ApiClient.checkFcm(app, 1, 0f, new ApiCallback<HeartbeatResponse>() {
            @Override
            public void onSuccess(HeartbeatResponse data) {
                result.append("success");
            }

            @Override
            public void onError(ExError error) {
                result.append(error.getMsg());
            }
        });
        return result.toString();
    }

    @Test
    public void failuresReachOnErrorSayingWhy() {
        // Nothing normally listens on port 1 of localhost, so the connection is refused before any
        // HTTP exchange takes place.
        assertTrue(errorFrom("http://127.0.0.1:1").startsWith("network error: java.net.ConnectException"));
        // The plain server was bound to port 0, so the port it actually got is read back from its
        // address.
        String plain = "http://127.0.0.1:" + plainServer.getAddress().getPort();
        // The root path answers 500. The /text path answers 200 with an HTML body, which fails
        // JSON parsing.
        assertTrue(errorFrom(plain).startsWith("HTTP 500 from "));
        assertTrue(errorFrom(plain + "/text").startsWith("invalid response: "));
        // no openId: the server answers with an error
        assertEquals("appId and openId are required", errorFrom("http://127.0.0.1:" + sdkServer.getPort()));
    }
}
