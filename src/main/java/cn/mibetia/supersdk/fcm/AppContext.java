/*
 * Keeps the application context in a static field and tracks which activities are started, so the
 * SDK can tell foreground from background. setContext registers lifecycle callbacks once per
 * application. When the last started activity stops, the app counts as backgrounded. The next
 * start after that hands FcmStore's pending info to FCMManager. runOnUiThread lets code on other
 * threads reach the main thread.
 */
package cn.mibetia.supersdk.fcm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The application context that the SDK's classes read, set by the SDK's start.
 */
public class AppContext {

    /**
     * Weak keys keep a destroyed activity from staying in the set; the synchronized wrapper lets
     * isOnForeground read it from any thread.
     */
    private static final Set<Activity> startedActivities =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>()));
    private static volatile Context context;
    private static volatile boolean backgrounded;

    public static Context getContext() {
        return context;
    }

    /**
     * Keeps the application context and watches the app's activities: when the app comes back to
     * the foreground, the info kept while it was in the background goes to FCMManager.
     */
    public static void setContext(Context ctx) {
        Context app = ctx.getApplicationContext();
        // The same application again returns here, so callbacks are not registered twice and the
        // set is not cleared under running activities.
        if (app == context) {
            return;
        }

        context = app;
        startedActivities.clear();
        backgrounded = false;
        ((Application) app).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // Computed before add: true only when the set was empty and a stop had emptied it.
                // So the first start after setContext, with backgrounded false, does not trigger.
                // Example: the last activity stops and backgrounded becomes true; on return the
                // next start sees an empty set and true, and hands over the pending info.
                boolean returning = startedActivities.isEmpty() && backgrounded;
                startedActivities.add(activity);
                if (returning) {
                    backgrounded = false;
                    // The pending info is passed as it is, null included.
                    FCMManager.getInstance().checkFcmInfo(FcmStore.getInstance().getPendingInfo());
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // remove is false for an activity started before the callbacks existed, so that
                // activity's stop leaves the flag alone.
                if (startedActivities.remove(activity) && startedActivities.isEmpty()) {
                    backgrounded = true;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static boolean isOnForeground() {
        return !startedActivities.isEmpty();
    }

    /**
     * Runs at once on the UI thread, else posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs before this returns; from any other thread it is
        // queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
