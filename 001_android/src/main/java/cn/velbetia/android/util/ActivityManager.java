/*
 * Keeps the last lifecycle status of each live activity and, once a burst of status changes
 * settles, counts them; when none is created, started or resumed it calls the registered
 * background listener. Activities report through changeStatus, and appFinish finishes every
 * tracked activity.
 */
package cn.velbetia.android.util;

import android.app.Activity;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class ActivityManager {

    public interface OnBackgroundListener {
        public void onBackground();
    }

    public static enum ActivityStatus {
        CREATE, START, RESUME, PAUSE, STOP, DESTROY;
    }

    /**
     * Concurrent map because lifecycle callbacks write it while the timer thread reads it;
     * destroyed activities are removed instead of being stored.
     */
    private static Map<Activity, ActivityStatus> activityStatuses = new ConcurrentHashMap<Activity, ActivityStatus>();
    private static Timer timer = new Timer();
    private static OnBackgroundListener backgroundListener;

    public static void changeStatus(Activity activity, ActivityStatus status) {
        if (status.equals(ActivityStatus.DESTROY)) {
            activityStatuses.remove(activity);
        } else {
            activityStatuses.put(activity, status);
        }
        // A cancelled Timer cannot be reused, so each change drops the pending count and starts a
        // new 50 ms countdown. Switching from A to B reports A PAUSE, B CREATE, START, RESUME,
        // then A STOP; counting right after A PAUSE would see zero front activities and fire too
        // early.
        timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer's own thread, so the background listener is called off the
                // main thread.
                countStatuses();
            }
        }, 50);
    }

    private synchronized static void countStatuses() {
        int create = 0, start = 0, resume = 0, pause = 0, stop = 0, destroy = 0;
        try {
            Iterator<Entry<Activity, ActivityStatus>> iterator = activityStatuses
                    .entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<Activity, ActivityStatus> entry = iterator.next();
                switch (entry.getValue()) {
                    case CREATE:
                        create++;
                        break;
                    case START:
                        start++;
                        break;
                    case RESUME:
                        resume++;
                        break;
                    case PAUSE:
                        pause++;
                        break;
                    case STOP:
                        stop++;
                        break;
                    case DESTROY:
                        destroy++;
                        break;
                }
            }
        } catch (Exception e) {
            JGLog.d("ActivityManager", e.toString());
        }
        JGLog.d("ActivityManager", "create=[" + create + "]start=[" + start
                + "]resume=[" + resume + "]pause=[" + pause + "]stop=[" + stop
                + "]destroy=[" + destroy + "]");
        // Also true for an empty map, such as after the last activity is destroyed. Two activities
        // in PAUSE and STOP give 0 + 0 + 0, so the listener fires.
        if (backgroundListener != null && create + start + resume == 0) {
            backgroundListener.onBackground();
        }
    }

    public static void appFinish() {
        try {
            Iterator<Entry<Activity, ActivityStatus>> iterator = activityStatuses
                    .entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<Activity, ActivityStatus> entry = iterator.next();
                if (entry.getKey() != null) {
                    // finish only asks the activity to close; its entry leaves the map later when
                    // onDestroy reports DESTROY.
                    entry.getKey().finish();
                }
            }
        } catch (Exception e) {
            JGLog.d("ActivityManager", e.toString());
        }

    }

    public static void setOnBackgroundListener(
            OnBackgroundListener backgroundListener) {
        ActivityManager.backgroundListener = backgroundListener;
    }
}
