/*
 * Checks the welcome screen's form of three edit fields: app id, sign key and packet id. They
 * start locked. A preset button fills them and keeps them locked. Manual mode unlocks them and can
 * prefill them from an init file on external storage. The enter button passes trimmed values and a
 * debug mode to MainActivity. setUp ties each field to the view id the activity uses for it, and
 * every test works through those fields.
 */
package cn.mibetia.supersdk.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.ehearts.shendu.ewan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private WelcomeActivity activity;
    private EditText appId;
    private EditText signKey;
    private EditText packetId;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(WelcomeActivity.class);
        appId = activity.findViewById(R.id.ewan_supersdk_activity_login_btn_layout);
        signKey = activity.findViewById(R.id.ewan_supersdk_activity_switch_accout_btn);
        packetId = activity.findViewById(R.id.ewan_supersdk_activity_login_pwd_et);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void presetFillsAndLocksTheFields() {
        assertFalse(appId.isEnabled());
        click(R.id.ewan_supersdk_activity_login_tip_tv);

        assertEquals("YOUR_APP_ID_PORT", appId.getText().toString());
        assertEquals("YOUR_SIGN_KEY_PORT", signKey.getText().toString());
        assertEquals("10000", packetId.getText().toString());
        assertFalse(appId.isEnabled() || signKey.isEnabled() || packetId.isEnabled());
    }

    @Test
    public void manualEntryUnlocksAndFillsFromInitFileKeepingBlankLines() throws Exception {
        File init = new File(Environment.getExternalStorageDirectory(), "supersdk/test/init.txt");
        init.getParentFile().mkdirs();
        // The file's three lines fill app id, sign key and packet id in order. The empty middle
        // line leaves the sign key at its _LAND value rather than blanking it.
        Files.write(init.toPath(), "file_app\n\nfile_packet\n".getBytes(StandardCharsets.UTF_8));

        // The tip layout click first sets the _LAND values. The right button then switches to
        // manual entry, which unlocks the fields and overwrites them from the file.
        click(R.id.ewan_supersdk_activity_login_tip_layout);
        click(R.id.ewan_supersdk_activity_login_right_btn);

        assertTrue(appId.isEnabled() && signKey.isEnabled() && packetId.isEnabled());
        assertEquals("file_app", appId.getText().toString());
        assertEquals("YOUR_SIGN_KEY_LAND", signKey.getText().toString());
        assertEquals("file_packet", packetId.getText().toString());
    }

    @Test
    public void enterPassesTrimmedValuesAndEnvironmentAndTheOtherButtonToasts() {
        click(R.id.ewan_supersdk_activity_login_right_btn);
        appId.setText("  my_app ");
        signKey.setText(" my_key");
        packetId.setText("20001  ");
        // content_layout is clicked before center_btn, and the intent that is then started carries
        // debugMode 1.
        click(R.id.ewan_supersdk_activity_login_content_layout);
        click(R.id.ewan_supersdk_activity_login_center_btn);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("my_app", intent.getStringExtra("appId"));
        assertEquals("my_key", intent.getStringExtra("signKey"));
        assertEquals("20001", intent.getStringExtra("packetId"));
        assertEquals(1, intent.getIntExtra("debugMode", -1));
        assertTrue(activity.isFinishing());

        // After the activity has begun finishing, the sdkversion view still answers a click with a
        // toast of fixed text.
        click(R.id.ewan_supersdk_activity_sdkversion);
        assertEquals("已授权", ShadowToast.getTextOfLatestToast());
    }
}
