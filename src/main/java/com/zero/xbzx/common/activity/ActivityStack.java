package com.zero.xbzx.common.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The open Activities, oldest first and the one the user sees last. {@link com.zero.xbzx.App}
 * keeps it through its ActivityLifecycleCallbacks: created -> added, resumed -> moved to the top,
 * destroyed -> removed.
 */
public final class ActivityStack {
    private static final ActivityStack INSTANCE = new ActivityStack();

    private final List<Activity> activities = new ArrayList<>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public static ActivityStack instance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /** Puts an already known Activity on top (it came to the front again). */
    public synchronized void moveToTop(Activity activity) {
        if (activity == null) {
            return;
        }
        activities.remove(activity);
        activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** The Activity on top, or null when none is open. */
    public synchronized Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public Activity topActivity() {
        return getTopActivity();
    }

    /** The top Activity that is not finishing, or null. */
    public synchronized Activity currentActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /** Finishes every open Activity of the given class. */
    public synchronized void finishActivity(Class<? extends Activity> activityClass) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() == activityClass && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** Finishes every open Activity but the given ones. */
    public synchronized void finishOthers(Activity... keep) {
        for (Activity activity : new ArrayList<>(activities)) {
            boolean kept = false;
            for (Activity k : keep) {
                if (k == activity) {
                    kept = true;
                    break;
                }
            }
            if (!kept && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** Drops the Activities that are finishing or destroyed. */
    public synchronized void removeFinished() {
        Iterator<Activity> it = activities.iterator();
        while (it.hasNext()) {
            Activity activity = it.next();
            if (activity.isFinishing() || activity.isDestroyed()) {
                it.remove();
            }
        }
    }
}
