/*
 * Demo entry screen. start carries four init values as extras. onCreate reads them back and
 * registers the application context with AppContext. It then writes appId and packetId into the
 * stored GlobalData, saves it, and records itself in FcmStore as the main activity. Last, it lists
 * the values in a text view.
 */
package cn.mibetia.supersdk.demo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.mibetia.supersdk.bean.GlobalData;
import cn.mibetia.supersdk.fcm.AppContext;
import cn.mibetia.supersdk.fcm.DataManager;
import cn.mibetia.supersdk.fcm.FcmStore;

/**
 * demo 主界面: starts the SDK with the init parameters from WelcomeActivity and shows them.
 */
public class MainActivity extends Activity {

    private static final String EXTRA_APP_ID = "appId";
    private static final String EXTRA_SIGN_KEY = "signKey";
    private static final String EXTRA_PACKET_ID = "packetId";
    private static final String EXTRA_DEBUG_MODE = "debugMode";

    public static void start(Context context, String appId, String signKey, String packetId, int debugMode) {
        // No NEW_TASK flag is added, so the context passed in has to be one that can start an
        // activity directly.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_APP_ID, appId);
        intent.putExtra(EXTRA_SIGN_KEY, signKey);
        intent.putExtra(EXTRA_PACKET_ID, packetId);
        intent.putExtra(EXTRA_DEBUG_MODE, debugMode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String appId = intent.getStringExtra(EXTRA_APP_ID);
        String signKey = intent.getStringExtra(EXTRA_SIGN_KEY);
        String packetId = intent.getStringExtra(EXTRA_PACKET_ID);
        // A missing debugMode extra gives 0.
        int debugMode = intent.getIntExtra(EXTRA_DEBUG_MODE, 0);

        // 初始化参数: the SDK's start in this app
        AppContext.setContext(this);
        // These two ids replace the values DataManager loaded from preferences; save then writes
        // all of GlobalData and UserData, not only these two.
        GlobalData globalData = DataManager.getInstance().getGlobalData(this);
        globalData.setAppId(appId);
        globalData.setPacketId(packetId);
        DataManager.getInstance().save(this);
        // FcmStore holds this screen weakly, so it can still be collected once destroyed.
        FcmStore.getInstance().setMainActivity(this);

        TextView textView = new TextView(this);
        textView.setPadding(32, 32, 32, 32);
        // signKey and debugMode are only displayed here; neither is stored.
        textView.setText("appId: " + appId + "\nsignKey: " + signKey + "\npacketId: " + packetId
                + "\ndebugMode: " + debugMode);
        setContentView(textView);
    }
}
