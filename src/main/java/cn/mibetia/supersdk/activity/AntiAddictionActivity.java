/*
 * Shows an anti-addiction notice screen. start packs the title and message into intent extras.
 * onCreate reads them back into the layout's two text views and makes the close button finish the
 * screen. Of start's arguments, only the title and the message travel with the intent.
 */
package cn.mibetia.supersdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ehearts.shendu.ewan.R;

/**
 * 防沉迷提示界面: the title, the message and a button that closes it.
 */
public class AntiAddictionActivity extends Activity {

    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_MSG = "msg";

    /**
     * Opens from any context, the application's included.
     */
    public static void start(Context context, String title, String msg, int status, boolean tourist,
                             boolean errorAlert, boolean showRetry) {
        Intent intent = new Intent(context, AntiAddictionActivity.class);
        // NEW_TASK lets a context that is not an activity, such as the application, start this
        // screen; without it Android refuses the launch from such a context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_MSG, msg);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anti_addiction);
        ((TextView) findViewById(R.id.super_fcm_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        ((TextView) findViewById(R.id.super_fcm_msg)).setText(getIntent().getStringExtra(EXTRA_MSG));
        findViewById(R.id.super_fcm_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this screen finishes, so whatever activity lay beneath it comes back.
                finish();
            }
        });
    }
}
