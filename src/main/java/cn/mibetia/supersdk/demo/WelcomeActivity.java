/*
 * Collects the SDK initialization parameters and an environment choice, then launches the demo
 * screen with them. Both radio groups share one listener: a preset choice fills app id, sign key
 * and packet id from fixed landscape or portrait constants and locks the fields, while the manual
 * choice unlocks them and prefills them from a text file on external storage. The other group sets
 * debugMode. The enter button hands the trimmed field texts and debugMode to MainActivity.start.
 */
package cn.mibetia.supersdk.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.mibetia.supersdk.demo.utils.FileUtils;
import cn.mibetia.supersdk.demo.utils.StringUtil;

import com.ehearts.shendu.ewan.R;

import java.io.File;
import java.util.List;

public class WelcomeActivity extends Activity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    /** 测试环境 */
    private static final int DEBUG_MODE_TEST = 0;
    /** 正式环境 */
    private static final int DEBUG_MODE_FORMAL = 1;
    /** 渠道包id */
    private static final String PACKET_ID = "10000";
    /** 横屏的appId */
    private static final String APP_ID_LAND = "YOUR_APP_ID_LAND";
    /** 横屏的签名key */
    private static final String SIGN_KEY_LAND = "YOUR_SIGN_KEY_LAND";
    /** 竖屏的appId */
    private static final String APP_ID_PORT = "YOUR_APP_ID_PORT";
    /** 竖屏的签名key */
    private static final String SIGN_KEY_PORT = "YOUR_SIGN_KEY_PORT";
    /** 初始化参数来源 */
    private RadioGroup initParamsRg;
    /** 环境控制 */
    private RadioGroup environmentRg;
    /** 进入demo按钮 */
    private Button enterBtn;
    /** appId */
    private EditText appIdEt;
    /** 签名key */
    private EditText signKeyEt;
    /** 渠道包id */
    private EditText packetIdEt;
    /** 测试环境还是正式环境 */
    private int debugMode;
    private Button logBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        // initViews must run first because setEtEnable dereferences the EditText fields, which
        // stay null until findViewById assigns them.
        initViews();
        initEvents();
    }

    private void initViews() {
        appIdEt = findViewById(R.id.ewan_supersdk_activity_login_btn_layout);
        signKeyEt = findViewById(R.id.ewan_supersdk_activity_switch_accout_btn);
        packetIdEt = findViewById(R.id.ewan_supersdk_activity_login_pwd_et);
        initParamsRg = findViewById(R.id.ewan_supersdk_activity_login_username_et);
        initParamsRg.setOnCheckedChangeListener(this);
        environmentRg = findViewById(R.id.ewan_supersdk_activity_login_info_layout);
        environmentRg.setOnCheckedChangeListener(this);
        enterBtn = findViewById(R.id.ewan_supersdk_activity_login_center_btn);
        enterBtn.setOnClickListener(this);
        logBtn = findViewById(R.id.ewan_supersdk_activity_sdkversion);
        logBtn.setOnClickListener(this);
    }

    private void initEvents() {
        // Fields start locked and keep their layout text until a parameter source is picked;
        // passing false returns before any file is read.
        setEtEnable(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The body is empty and does not call super, so the back key does nothing and the screen is
     * left only through the enter button.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // One switch serves both radio groups, telling them apart by checked id; debugMode stays 0
        // (test) until the formal option fires a change.
        switch (checkedId) {
            case R.id.ewan_supersdk_activity_login_content_layout:
                // 正式环境
                debugMode = DEBUG_MODE_FORMAL;
                break;
            case R.id.ewan_supersdk_activity_login_tip_layout:
                // 横屏
                setEtEnable(false);
                setParams(APP_ID_LAND, SIGN_KEY_LAND, PACKET_ID);
                break;
            case R.id.ewan_supersdk_activity_login_tip_tv:
                // 竖屏
                setEtEnable(false);
                setParams(APP_ID_PORT, SIGN_KEY_PORT, PACKET_ID);
                break;
            case R.id.ewan_supersdk_activity_login_left_btn:
                debugMode = DEBUG_MODE_TEST;
                break;
            case R.id.ewan_supersdk_activity_login_right_btn:
                // 手动填写
                setEtEnable(true);
                break;
            default:
                break;
        }
    }

    private void setParams(String appId, String signKey, String packetId) {
        appIdEt.setText(appId);
        signKeyEt.setText(signKey);
        packetIdEt.setText(packetId);
    }

    private void setEtEnable(boolean enable) {
        appIdEt.setEnabled(enable);
        signKeyEt.setEnabled(enable);
        packetIdEt.setEnabled(enable);
        // 手动填写
        if (!enable) {
            return;
        }
        // Line one of the file is the app id, line two the sign key, line three the packet id.
        String initFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/supersdk/test/init.txt";
        File initFile = new File(initFilePath);
        // With no file, the fields keep whatever text they already held, such as a preset chosen
        // earlier.
        if (!initFile.exists()) {
            return;
        }
        List<String> contentList = FileUtils.readFileToList(initFile.getAbsolutePath(), "UTF-8");
        if (contentList == null || contentList.isEmpty()) {
            return;
        }
        if (!StringUtil.isEmpty(contentList.get(0))) {
            appIdEt.setText(contentList.get(0));
        }
        // Size checks guard each get; for example a two-line file sets app id and sign key and
        // leaves packet id unchanged. Blank lines are skipped the same way.
        if (contentList.size() >= 2 && !StringUtil.isEmpty(contentList.get(1))) {
            signKeyEt.setText(contentList.get(1));
        }
        if (contentList.size() >= 3 && !StringUtil.isEmpty(contentList.get(2))) {
            packetIdEt.setText(contentList.get(2));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(enterBtn)) {
            // 进入demo
            MainActivity.start(this, appIdEt.getText().toString().trim(),
                    signKeyEt.getText().toString().trim(), packetIdEt.getText().toString().trim(), debugMode);
            // Finishing after the start removes this screen from the back stack, so returning from
            // the demo does not show it again.
            finish();
        } else if (v.equals(logBtn)) {
            Toast.makeText(this, "已授权", Toast.LENGTH_SHORT).show();
        }
    }

}
