/*
 * Checks that PingUtil.ping writes a report into StoragePaths.PING_LOG_DIR only when write-storage
 * permission is granted, and that writing one removes the oldest file so three remain.
 * MainActivity is built first so that the app id and packet id at the head of the report are set.
 * ping finishes later than it returns, so the denied case sleeps briefly before checking, and the
 * granted case polls for up to 30 s.
 */
package cn.mibetia.supersdk.fcm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import cn.mibetia.supersdk.config.storage.StoragePaths;
import cn.mibetia.supersdk.demo.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PingUtilTest {

    @Test
    public void pingWritesAReportOnlyWithStoragePermissionAndKeepsTheNewestThree() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("appId", "app_1").putExtra("packetId", "10000")).setup();
        File dir = new File(StoragePaths.PING_LOG_DIR);

        // Read is granted and write is denied, so the missing write permission alone has to stop
        // the report.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PingUtil.ping(app, "127.0.0.1", 1002, "init timeout", "http://127.0.0.1:8765/init");
        Thread.sleep(500);
        assertFalse(dir.exists());

        dir.mkdirs();
        // Three older reports with 13-digit names. The new report's name must sort after them, and
        // 1000000000001, the lowest, is the one that must be removed.
        for (String old : new String[] {"1000000000001", "1000000000002", "1000000000003"}) {
            Files.write(new File(dir, old).toPath(), "old".getBytes(StandardCharsets.UTF_8));
        }
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PingUtil.ping(app, "127.0.0.1", 1002, "init timeout", "http://127.0.0.1:8765/init");

        long deadline = System.currentTimeMillis() + 30000;
        // Waits until the lowest-named file is gone and three files remain: the two kept old
        // reports plus the new one.
        while (new File(dir, "1000000000001").exists() || dir.list().length < 3) {
            assertTrue("no report", System.currentTimeMillis() < deadline);
            Thread.sleep(100);
        }
        String[] names = dir.list();
        Arrays.sort(names);
        assertArrayEquals(new String[] {"1000000000002", "1000000000003"}, Arrays.copyOf(names, 2));
        String report = new String(Files.readAllBytes(new File(dir, names[2]).toPath()), StandardCharsets.UTF_8);
        assertTrue(report, report.startsWith("AppId=app_1\nPacketId=10000\nPlatform=1001\n"));
        assertTrue(report, report.contains("\nErrorCode=1002\nErrorMsg=init timeout\n"));
        assertTrue(report, report.contains("\nPingURL=127.0.0.1\nResult=PING 127.0.0.1"));
        assertTrue(report, report.contains("3 packets transmitted"));
    }
}
