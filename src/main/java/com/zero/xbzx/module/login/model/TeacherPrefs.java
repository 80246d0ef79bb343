/*
 * Stores teacher-side values as static accessors over a SharedPrefs store named
 * "TeacherInfoProvider": a timestamp, flags, a selected teacher id, and a VideoRegulate object
 * read from Gson JSON.
 */
package com.zero.xbzx.module.login.model;

import android.text.TextUtils;

import com.zero.xbzx.api.app.mode.VideoRegulate;
import com.zero.xbzx.common.prefs.SharedPrefs;
import com.zero.xbzx.common.okhttp.GsonCreator;

public class TeacherPrefs {
    private static final SharedPrefs prefs = SharedPrefs.getInstance("TeacherInfoProvider");
    private static String antonymTimeKey = "teacher_antonym_time",
            abilityAuthenKey = "teacher_ability_authen";

    public static void clear() {
        if (prefs != null) {
            prefs.clear();
        }
    }

    public static long getAntonymTime() {
        // -1 means no time has been stored, distinct from a stored 0.
        return prefs.getLong(antonymTimeKey, -1);
    }

    public static VideoRegulate getVideoRegulate() {
        String str = prefs.getString("video_regulate", "");
        if (!TextUtils.isEmpty(str)) {
            // A JsonSyntaxException from bad stored text is not caught here and reaches the
            // caller.
            return GsonCreator.getGson().fromJson(str, VideoRegulate.class);
        }
        return null;
    }

    public static void removeGroupMeetCount(String meetCountKey) {
        // The key is the caller's prefix plus "_group_meet_count": "g1" removes
        // "g1_group_meet_count".
        prefs.remove(meetCountKey + "_group_meet_count");
    }

    public static void setAntonymTime(long antonymTime) {
        prefs.putLong(antonymTimeKey, antonymTime);
    }

    public static void setAbilityAuthen(int isChecked) {
        prefs.putInt(abilityAuthenKey, isChecked);
    }

    public static void setWorkCardType(boolean workCardType) {
        prefs.putBoolean("work_card_type", workCardType);
    }

    public static void setSelectedTeacherId(String selectedTeacherId) {
        prefs.putString("teacher_select_id", selectedTeacherId);
    }

    public static void setHomeWorkChanged(boolean changed) {
        prefs.putBoolean("teacher_home_work_change", changed);
    }

    public static void setNotifyNoRefresh(boolean notifyNoRefresh) {
        prefs.putBoolean("teacher_is_notifycation_no_refresh", notifyNoRefresh);
    }
}
