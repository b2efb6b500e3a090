package cn.mibetia.supersdk.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SDKConfigsTest {

    @Test
    public void readsTheManifestsMetaDataWithDefaultsForAbsentKeys() throws Exception {
        Field instance = SDKConfigs.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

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
}
