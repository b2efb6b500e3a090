/*
 * Clicks through the welcome screen to launch MainActivity with the intent the welcome screen
 * actually started. It then checks the text MainActivity shows and that start-up filled the SDK's
 * shared state: the application context, the stored main activity, the global app id, and the
 * packetId saved in the supersdk_data preferences.
 */
package cn.mibetia.supersdk.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.mibetia.supersdk.fcm.AppContext;
import cn.mibetia.supersdk.fcm.DataManager;
import cn.mibetia.supersdk.fcm.FcmStore;

import com.ehearts.shendu.ewan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startedFromTheLaunchScreenShowsTheValuesAndInitialisesTheSdk() {
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        // Clicking the tip layout is what selects the _LAND values expected below. center_btn then
        // starts MainActivity, and that intent is read back from the welcome activity's shadow.
        welcome.findViewById(R.id.ewan_supersdk_activity_login_tip_layout).performClick();
        welcome.findViewById(R.id.ewan_supersdk_activity_login_center_btn).performClick();

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(welcome).getNextStartedActivity()).setup().get();

        ViewGroup content = main.findViewById(android.R.id.content);
        assertEquals("appId: YOUR_APP_ID_LAND\nsignKey: YOUR_SIGN_KEY_LAND\npacketId: 10000\ndebugMode: 0",
                ((TextView) content.getChildAt(0)).getText().toString());
        Context app = RuntimeEnvironment.getApplication();
        assertSame(app, AppContext.getContext());
        assertSame(main, FcmStore.getInstance().getMainActivity());
        assertEquals("YOUR_APP_ID_LAND", DataManager.getInstance().getGlobalData(app).getAppId());
        assertEquals("10000", app.getSharedPreferences("supersdk_data", Context.MODE_PRIVATE)
                .getString("packetId", null));
    }
}
