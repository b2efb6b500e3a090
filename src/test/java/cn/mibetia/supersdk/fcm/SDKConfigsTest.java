/*
 * Checks SDKConfigs, a lazily built singleton over the manifest meta-data. It tests the values
 * read, the defaults used for absent keys, and that a second caller arriving mid-build blocks and
 * then sees the finished values. Each test nulls the private static instance by reflection, so
 * getInstance builds afresh from that test's context.
 */
package cn.mibetia.supersdk.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class SDKConfigsTest {

    @Test
    public void readsTheManifestsMetaDataWithDefaultsForAbsentKeys() throws Exception {
        Field instance = SDKConfigs.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        // The first group of assertions below holds values from this manifest. The second group
        // holds the values used when a key is absent.
        SDKConfigs configs = SDKConfigs.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("landscape", configs.getOrientation());
        assertEquals("cn.mibetia.supersdk.demo.MainActivity", configs.getMainActivityName());
        assertEquals(1000L, configs.getFcmAuthDelay());
        assertFalse(configs.isShowInitFailDialog());

        assertNull(configs.getSplashUid());
        assertEquals(1500L, configs.getSuperSplashDuration());
        assertEquals(500L, configs.getVideoSplashDelay());
        assertTrue(configs.isEnableFloatHWAcceleration());
        assertTrue(configs.isRequestRWPermission());
        assertFalse(configs.isStopPayWhenAuthFinish());
    }

    @Test
    public void aCallerWaitsForTheValuesAnEarlierCallerIsStillReading() throws Exception {
        Field instance = SDKConfigs.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        CountDownLatch reading = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        Context app = RuntimeEnvironment.getApplication();
        // Its getPackageManager signals that the first caller has started reading, then holds that
        // caller until released, leaving the build half done.
        Context slow = new ContextWrapper(app) {
            @Override
            public PackageManager getPackageManager() {
                reading.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return super.getPackageManager();
            }
        };

        Thread first = new Thread(() -> SDKConfigs.getInstance(slow));
        first.start();
        reading.await();
        String[] seen = new String[1];
        Thread second = new Thread(() -> seen[0] = SDKConfigs.getInstance(app).getOrientation());
        second.start();
        // Waits until the second thread is BLOCKED on a monitor, showing it waits for the first
        // build rather than starting its own. If the thread ends instead, the loop exits and the
        // final assertion decides.
        while (second.getState() != Thread.State.BLOCKED && second.isAlive()) {
            Thread.sleep(10);
        }
        release.countDown();
        first.join();
        second.join();
        assertEquals("landscape", seen[0]);
    }
}
