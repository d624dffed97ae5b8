/*
 * Process-wide static list of open screens that callers add to and remove from. finishAllActivity
 * ends every tracked screen that is not already finishing, then empties the list.
 */
package com.ralrono.zhibo.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity管理：记录打开的界面，注销时关闭全部
 *
 */

public class ActivityCollectorUtil {

    private static List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭所有记录的界面
     */
    public static void finishAllActivity() {
        // Loops over a copy, so a screen whose finish path calls removeActivity does not change
        // the list being walked.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
