/*
 * Keeps an ordered list of live activities, filled and emptied by the application's lifecycle
 * callbacks, so one call can finish all of them except the newest.
 */
package com.solberix.sixztc.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录已创建的Activity（由SixZTCApplication的生命周期回调维护）
 */
public class AppManager {

    private static final AppManager instance = new AppManager();
    private final List<Activity> activities = new ArrayList<>();

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 结束除当前（最后加入的）Activity以外的所有Activity
     */
    public void finishAllActivityExpectCurrent() {
        if (activities.isEmpty()) {
            return;
        }
        // The last-added entry is the most recently created activity, which need not be the one on
        // screen.
        Activity current = activities.get(activities.size() - 1);
        // The loop runs over a copy because it removes from the list. When finish later triggers
        // removeActivity, that entry is already gone.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity != current) {
                activities.remove(activity);
                activity.finish();
            }
        }
    }
}
