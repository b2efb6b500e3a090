/*
 * Exercises FCMManager's login check, heartbeat loop, pay check and foreground hand-off, with a
 * MainActivity built in setUp so the SDK is initialised as the demo does it. Each test points the
 * manifest server URL either at an SdkServerStub with a chosen limit and interval, or at a small
 * HttpServer returning fixed JSON. It then fakes a login by saving user and global data. Outcomes
 * are read from the FCMManager log tag, from the next activity started on the application, and
 * from dialogs. The manager is one singleton shared by all tests, so setUp resets its flag and
 * pending info, and tearDown stops the heartbeat thread, waits for it and cancels countdowns.
 */
package cn.mibetia.supersdk.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.mibetia.supersdk.activity.AntiAddictionActivity;
import cn.mibetia.supersdk.bean.GlobalData;
import cn.mibetia.supersdk.bean.UserData;
import cn.mibetia.supersdk.channel.open.VerifyResult;
import cn.mibetia.supersdk.demo.MainActivity;
import cn.mibetia.supersdk.open.Callback2;
import cn.mibetia.supersdk.util.Logger;

import com.ehearts.shendu.ewan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServerStub;

/**
 * FCMManager as the demo joins it (MainActivity starts the SDK), against the SDK server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FCMManagerTest {

    /**
     * Built the same way as the tag FCMManager logs under, so logCount sees only that manager's
     * lines.
     */
    private static final String TAG = Logger.makeLogTag("FCMManager");

    private final FCMManager manager = FCMManager.getInstance();
    private Application app;
    private ActivityController<MainActivity> main;
    private SdkServerStub server;
    private HttpServer fake;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // These extras are the ones WelcomeActivity passes, and MainActivity uses them to
        // initialise the SDK.
        Intent intent = new Intent(app, MainActivity.class).putExtra("appId", "app_1").putExtra("packetId", "10000");
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Clearing these stops a flag or alert left by an earlier test from affecting this one.
        manager.setAntiAddictionShowing(false);
        FcmStore.getInstance().setPendingInfo(null);
    }

    @After
    public void tearDown() throws Exception {
        // a heartbeat thread left running would poll on into the next test
        Thread heartbeat = heartbeatThread();
        // The thread reference is taken before stop(), so it can still be joined afterwards, for
        // up to 15 seconds.
        manager.stop();
        if (heartbeat != null) {
            heartbeat.join(15000);
        }
        // The countdowns fire on the main looper, as the idleFor calls below show. Cancelling them
        // stops an alert from firing during a later test.
        manager.cancelCountdowns();
        if (server != null) {
            server.stop();
        }
        if (fake != null) {
            fake.stop(0);
        }
    }

    /**
     * Reads FCMManager's private heartbeatThread by reflection. It can be null, as tearDown
     * allows, and a restart puts a different thread in it.
     */
    private Thread heartbeatThread() throws Exception {
        Field field = FCMManager.class.getDeclaredField("heartbeatThread");
        field.setAccessible(true);
        return (Thread) field.get(manager);
    }

    /** A server that answers each request with this data, a heartbeat only once hold is open. */
    private void serve(String data, CountDownLatch hold) throws Exception {
        fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // HttpServer's default executor is a single thread. A cached pool lets a held heartbeat
        // wait on the latch while other requests are still answered.
        fake.setExecutor(Executors.newCachedThreadPool());
        fake.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().equals("/fcm/heartbeat")) {
                try {
                    hold.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            // Wraps data as {"code":0,"data":...}, so whatever status the test chooses reaches
            // FCMManager as a successful reply.
            byte[] body = ("{\"code\":0,\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        fake.start();
        pointServerAt("http://127.0.0.1:" + fake.getAddress().getPort());
    }

    /** The stand-in answers with this play-time limit and heartbeat interval, in seconds, and fcm mode 2. */
    private void startServer(long limit, long interval) throws Exception {
        server = new SdkServerStub(0, limit, interval, 2, Paths.get("stubs/sdk-server/users.txt"));
        pointServerAt("http://127.0.0.1:" + server.getPort());
    }

    private void pointServerAt(String url) {
        // The SDK reads the server URL from application meta-data, and Robolectric's mutable
        // package info lets the test change it between calls.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("EWAN_SUPERSDK_SERVER_URL", url);
    }

    /** What the SDK's login leaves: the user and the fcm switch, saved. */
    private void login(String openId, int fcmMode) {
        UserData user = DataManager.getInstance().getUserData(app);
        user.setOpenId(openId);
        // Open ids starting with "adult" get fcm status 0 and no limit. Every other id is limited,
        // with status 1.
        user.setFcmLimited(!openId.startsWith("adult"));
        user.setFcmStatus(openId.startsWith("adult") ? 0 : 1);
        GlobalData global = DataManager.getInstance().getGlobalData(app);
        global.setFcmEnabled(true);
        global.setFcmMode(fcmMode);
        DataManager.getInstance().save(app);
    }

    /** The message on the anti-addiction screen that was just started, or null when none was. */
    private String alertMessage() {
        // getNextStartedActivity removes the intent it returns, so each call reports only what
        // started since the previous call.
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        assertEquals(AntiAddictionActivity.class.getName(), intent.getComponent().getClassName());
        AntiAddictionActivity alert = Robolectric.buildActivity(AntiAddictionActivity.class, intent).create().get();
        return ((TextView) alert.findViewById(R.id.super_fcm_msg)).getText().toString();
    }

    private static int logCount(String msg) {
        int count = 0;
        // The log list is copied first because heartbeat threads may add lines while it is being
        // counted.
        for (ShadowLog.LogItem item : new ArrayList<>(ShadowLog.getLogsForTag(TAG))) {
            if (item.msg.equals(msg)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Polls every 50 ms for up to 15 seconds, then drains the main looper so callbacks posted from
     * background threads run before the assertions.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Records each pay-check outcome in order, as "finished" or as "fail: " followed by the
     * message.
     */
    private static class RecordingCallback implements Callback2<Void> {
        final List<String> results = new ArrayList<>();

        @Override
        public void onFinished(Void result) {
            results.add("finished");
        }

        @Override
        public void onFail(String msg) {
            results.add("fail: " + msg);
        }
    }

    @Test
    public void loginCheckActsOnEachStatusAndSavesTheServersSettings() throws Exception {
        startServer(20, 5);

        // An adult gets status 0. The server's interval and mode are still saved, but no heartbeat
        // starts and no alert is shown.
        login("adult_001", 1);
        manager.checkLogin(app);
        GlobalData global = DataManager.getInstance().getGlobalData(app);
        assertEquals(5, DataManager.getInstance().getInitData(app).getHeartbeatInterval());
        assertEquals(2, global.getFcmMode());
        assertEquals(0, global.getFcmState().getStatus());
        assertEquals(0, logCount("start"));
        assertNull(alertMessage());

        // status 1, 20 s left with a 5 s interval: countdowns and heartbeat start
        login("minor_001", 2);
        manager.checkLogin(app);
        assertEquals(1, global.getFcmState().getStatus());
        assertEquals(1, logCount("start"));
        // Polling stops here, leaving only the countdowns. After 15 s of idle time the warning
        // dialog is up and no screen has started. After 5 s more, at the 20 s limit, the exit
        // screen starts and the showing flag is set.
        manager.stop();
        await(() -> logCount("FCMManager: stopped") == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("游戏时间即将用完, 请合理安排时间",
                shadowOf(popup).getMessage().toString());
        assertNull(alertMessage());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("游戏时间已用完, 请下线休息", alertMessage());
        assertTrue(manager.isAntiAddictionShowing());
    }

    @Test
    public void loginCheckStopsWithinOneIntervalCancelsCountdownsAndAlertsOnStatus2() throws Exception {
        // 3 s left is within one 5 s interval, so the check starts only the exit countdown and no
        // heartbeat.
        startServer(3, 5);
        login("minor_001", 2);
        manager.checkLogin(app);
        assertEquals(0, logCount("start"));
        // the exit countdown it started is cancelled: no exit alert
        manager.cancelCountdowns();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(alertMessage());

        server.stop();
        // A limit of 0 makes the server report status 2, which the login check turns straight into
        // the minors' exit alert.
        startServer(0, 5);
        manager.checkLogin(app);
        assertEquals(2, DataManager.getInstance().getGlobalData(app).getFcmState().getStatus());
        assertEquals("未成年人的游戏时间已用完, 请下线休息", alertMessage());
    }

    @Test
    public void verifiedGameResetsTheStatusAndChecksLoginAgainAfterTheDelay() throws Exception {
        startServer(20, 5);
        login("minor_001", 2);
        manager.setAntiAddictionShowing(true);

        manager.onGameLimitedVerified(new VerifyResult());
        UserData user = DataManager.getInstance().getUserData(app);
        // The re-check runs later on another thread, so the test polls until status 1 has been
        // saved again. The verification has already cleared the flag and reset the user's own
        // status to 0.
        await(() -> DataManager.getInstance().getGlobalData(app).getFcmState().getStatus() == 1);
        assertFalse(manager.isAntiAddictionShowing());
        assertEquals(0, user.getFcmStatus());
    }

    @Test
    public void heartbeatPollsUntilTheExitIsWithinOneIntervalOrTheStatusChanges() throws Exception {
        startServer(2, 1);
        login("minor_001", 2);
        // This local 60 s interval gives way to the server's 1 s, which ends up saved in init
        // data.
        DataManager.getInstance().getGlobalData(app).getHeartbeatConfig().setInterval(60);
        manager.start();
        await(() -> logCount("FCMManager: stopped") == 1);
        // With a 2 s limit and a 1 s interval, the loop makes two heartbeats before the exit falls
        // within one interval and it stops.
        assertEquals(2, logCount("checkFCMHeartbeat..."));
        assertEquals(1, DataManager.getInstance().getInitData(app).getHeartbeatInterval());

        // status 2: the alert, and polling stops
        server.stop();
        startServer(0, 1);
        manager.start();
        await(() -> logCount("FCMManager: stopped") == 2);
        assertEquals("未成年人的游戏时间已用完, 请下线休息", alertMessage());

        // status 0 stops at once
        manager.setAntiAddictionShowing(false);
        login("adult_001", 2);
        manager.start();
        await(() -> logCount("FCMManager: stopped") == 3);
        // Counting 2 from the first run and 1 from the status-2 run, the adult's run adds one
        // more, and that loop stops at once.
        assertEquals(4, logCount("checkFCMHeartbeat..."));
    }

    @Test
    public void heartbeatWaitsOneIntervalOnAnUnknownStatus() throws Exception {
        serve("{\"status\":5,\"heartbeatInterval\":60}", new CountDownLatch(0));
        login("minor_001", 2);
        manager.start();
        Thread heartbeat = heartbeatThread();
        // TIMED_WAITING shows the loop sleeping through its interval after a single heartbeat,
        // rather than stopping or retrying at once.
        await(() -> heartbeat.getState() == Thread.State.TIMED_WAITING);
        assertEquals(1, logCount("checkFCMHeartbeat..."));
    }

    @Test
    public void loginCheckDuringAHeartbeatRequestLeavesOneLoopPolling() throws Exception {
        CountDownLatch hold = new CountDownLatch(1);
        serve("{\"status\":1,\"heartbeatInterval\":60}", hold);
        login("minor_001", 2);
        manager.start();
        Thread first = heartbeatThread();
        await(() -> logCount("checkFCMHeartbeat...") == 1);

        // the login check restarts polling while the first heartbeat is still unanswered
        manager.checkLogin(app);
        // Reading the field again gives the new loop's thread. Releasing the held reply must then
        // end the first thread without it polling again.
        Thread second = heartbeatThread();
        hold.countDown();
        first.join(5000);
        assertFalse(first.isAlive());
        await(() -> second.getState() == Thread.State.TIMED_WAITING);
        // One heartbeat from each loop: the first loop ended after its reply, and the second is
        // waiting out its 60 s interval.
        assertEquals(2, logCount("checkFCMHeartbeat..."));
    }

    @Test
    public void serverErrorsGoOnInMode1AndShowTheErrorAlertOtherwise() throws Exception {
        pointServerAt("http://127.0.0.1:1");
        login("minor_001", 1);
        DataManager.getInstance().getGlobalData(app).getHeartbeatConfig().setInterval(1);
        manager.checkLogin(app);
        // In mode 1 a failed check is not acted on. Polling starts and keeps going every 1 s, and
        // no alert appears.
        await(() -> logCount("checkFCMHeartbeat...") >= 2);
        assertEquals(1, logCount("start"));
        assertNull(alertMessage());
        manager.stop();
        await(() -> logCount("FCMManager: stopped") == 1);

        login("minor_001", 2);
        manager.checkLogin(app);
        // In mode 2 the same network failure brings up the error screen, both from the login check
        // and from a heartbeat.
        assertTrue(alertMessage().startsWith("防沉迷检测失败: network error"));

        manager.setAntiAddictionShowing(false);
        manager.start();
        await(() -> logCount("FCMManager: stopped") == 2);
        assertTrue(alertMessage().startsWith("防沉迷检测失败: network error"));
    }

    @Test
    public void payCheckHoldsAPaymentUntilVerifiedAndReChecks() throws Exception {
        startServer(20, 5);
        login("minor_001", 2);
        RecordingCallback callback = new RecordingCallback();

        // 6 is let through at once. 100 exceeds the minors' single-payment limit, so the callback
        // is held until verification.
        manager.checkPay(app, 6f, callback);
        assertEquals("[finished]", callback.results.toString());

        manager.checkPay(app, 100f, callback);
        assertEquals("未成年人单次充值不能超过50元", alertMessage());
        // the verified account is an adult's
        login("adult_001", 2);
        manager.onPayLimitedVerified(new VerifyResult());
        assertEquals("[finished, finished]", callback.results.toString());

        login("unknown_tourist", 2);
        manager.checkPay(app, 1f, callback);
        assertTrue(alertMessage().startsWith("游客不能充值"));
        manager.onPayLimitedVerified(null);
        assertEquals("fail: 实名验证失败", callback.results.get(2));

        server.stop();
        // With the server gone, the pay check reports the network error through onFail rather than
        // an alert.
        manager.checkPay(app, 1f, callback);
        assertTrue(callback.results.get(3).startsWith("fail: network error"));
    }

    @Test
    public void payForbiddenAfterVerificationFailsTheHeldPayment() throws Exception {
        // SDKConfigs keeps its meta-data in a static instance. It is cleared before the flag is
        // set, and again in finally, so the flag does not reach other tests.
        Field instance = SDKConfigs.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("EWAN_SUPERSDK_STOP_PAY_WHEN_AUTH_FINISH", true);
        try {
            startServer(20, 5);
            login("minor_001", 2);
            RecordingCallback callback = new RecordingCallback();
            manager.checkPay(app, 100f, callback);
            assertNotNull(alertMessage());

            manager.onPayLimitedVerified(new VerifyResult());
            // With the stop-pay flag set, the held payment fails with an empty message even though
            // verification returned a result.
            assertEquals("[fail: ]", callback.results.toString());
        } finally {
            instance.set(null, null);
        }
    }

    @Test
    public void alertMetInTheBackgroundIsShownOnReturnToTheForeground() throws Exception {
        startServer(0, 5);
        login("minor_001", 2);
        // While the activity is in the background, the login check stores the alert as pending
        // info instead of starting the screen.
        main.pause().stop();

        manager.checkLogin(app);
        assertNull(alertMessage());
        assertNotNull(FcmStore.getInstance().getPendingInfo());

        main.restart().resume();
        assertEquals("未成年人的游戏时间已用完, 请下线休息", alertMessage());
        assertNull(FcmStore.getInstance().getPendingInfo());

        // with nothing pending, a limited user's heartbeat resumes
        main.pause().stop();
        main.restart();
        // The status-2 check never started polling, so the only start logged here comes from the
        // restart with nothing pending.
        assertEquals(1, logCount("start"));
    }

    @Test
    public void restrictedUserIsLimitedAndNotAuthenticated() {
        login("minor_001", 2);
        // Restricted means fcm-limited and not authenticated: setAuth(true) lifts it, and an adult
        // login is never limited.
        assertTrue(FCMManager.isRestrictedUser());
        DataManager.getInstance().getUserData(app).setAuth(true);
        assertFalse(FCMManager.isRestrictedUser());
        login("adult_001", 2);
        assertFalse(FCMManager.isRestrictedUser());
    }
}
