/*
 * Offers a blocking sleep in seconds, and one shared daemon thread for tasks run after a delay.
 */
package cn.mibetia.supersdk.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Scheduler {

    private static final String TAG = Logger.makeLogTag("Scheduler");
    /**
     * A single thread runs delayed tasks one at a time in order of their due times. As a daemon,
     * it does not keep the process alive.
     */
    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "supersdk-scheduler");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Sleeps the given number of seconds on the calling thread; an interrupt ends it early.
     */
    public static void sleep(long seconds) {
        try {
            // Seconds become milliseconds, e.g. 60 gives 60000.
            Thread.sleep(seconds * 1000L);
        } catch (InterruptedException e) {
            Logger.d(TAG, "sleep interrupted");
            // The interrupt flag is set again, so callers up the stack can still see it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Runs the task off the UI thread after delayMillis.
     */
    public static void runDelayed(Runnable task, long delayMillis) {
        // The delay here is in milliseconds, unlike sleep's seconds.
        EXECUTOR.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }
}
