/*
 * Stores student-side state as static accessors over a SharedPrefs store named
 * "StudentInfoProvider": flags, load and sign-in timestamps, counters and the student id, under
 * key names kept in static fields. Comment tags are cached as Gson JSON in one of two keys, chosen
 * by whether the mode equals "4", and the read side applies the same rule. Grade data instead goes
 * into a separate Android SharedPreferences file, "USER_LIST", written and read without the
 * SharedPrefs wrapper. clear() therefore empties the main store but leaves the grade data.
 */
package com.zero.xbzx.module.login.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zero.xbzx.App;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.evaluation.CommentTagsResult;
import com.zero.xbzx.common.prefs.SharedPrefs;
import com.zero.xbzx.common.okhttp.GsonCreator;
import com.zero.xbzx.module.login.model.UserLabelTreeNode;

import java.lang.reflect.Type;
import java.util.List;

public class StudentPrefs {
    private static final SharedPrefs prefs = SharedPrefs.getInstance("StudentInfoProvider");
    /**
     * Key names for the store; the split literal joins to "student_lotto_innfo", and defaultId is
     * the key the student id is saved under.
     */
    private static String defaultId = "0", informKey = "xb_inform",
            activityTitleKey = "student_activity_title",
            activityTimeKey = "student_activity_time",
            saveAskStateKey = "save_ask_state", lottoInfoKey = "" +
            "student_lotto_innfo", oncecardVipKey = "onece_card_vip",
            versionCodeKey = "version_code", startNewChallengeKey = "start_new_challenge",
            homeMessageNewChallengeKey = "home_message_new_challenge",
            newChallengeLongTimeKey = "new_challenge_long_time",
            showOpenHintKey = "is_show_open_hint", commentTagKey = "comment_tag",
            commentTagType4Key = "comment_tag_type_4";
    /**
     * Public so other code can use the same key strings; both are read and written only through
     * the accessors below.
     */
    public static String againMeetTeacherRemind = "again_meet_teacher_remind",
            remindChooseTeacherCardNotShow = "remind_choose_teacher_card_not_show";

    public static void setCloseHintOpenNotificationTime(long closeHintOpenNotificationTime) {
        prefs.putLong("close_hint_open_notification_time", closeHintOpenNotificationTime);
    }

    public static long getCloseHintOpenNotificationTime() {
        return prefs.getLong("close_hint_open_notification_time", 0);
    }

    public static void saveCommentTag(CommentTagsResult tagsResult, String modeType) {
        if (tagsResult != null) {
            // A mode of "4" gets its own key so the two tag sets never overwrite each other; any
            // other value, including null or empty, uses the general key. A null result stores
            // nothing.
            if (!TextUtils.isEmpty(modeType) && "4".equals(modeType)) {
                prefs.putString(commentTagType4Key, GsonCreator.getGson().toJson(tagsResult));
            } else {
                prefs.putString(commentTagKey, GsonCreator.getGson().toJson(tagsResult));
            }
        }
    }

    public static CommentTagsResult getCommentTag(AoGroup whiteBoard) {
        String strJson;
        // Picks the key from whiteBoard.getMethod() with the same "4" rule used by saveCommentTag;
        // whiteBoard must not be null.
        if ("4".equals(whiteBoard.getMethod())) {
            strJson = prefs.getString(commentTagType4Key, "");
        } else {
            strJson = prefs.getString(commentTagKey, "");
        }
        // Returns null both when nothing is cached and when the JSON fails to parse, since the
        // exception is only printed.
        if (!TextUtils.isEmpty(strJson)) {
            CommentTagsResult tagsResult = null;
            try {
                tagsResult = GsonCreator.getGson().fromJson(strJson, CommentTagsResult.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            return tagsResult;
        }
        return null;
    }

    public static void saveStudentActivity(String title, String time) {
        // Title and time are written as a pair so that they describe the same activity.
        prefs.putString(activityTitleKey, title);
        prefs.putString(activityTimeKey, time);
    }

    public static void saveGradeData(List<UserLabelTreeNode> list) {
        // A separate preferences file, not the wrapped store, so StudentPrefs.clear() leaves it
        // untouched.
        SharedPreferences sp = App.instance().getContext().getSharedPreferences("USER_LIST", Context.MODE_PRIVATE);
        String json = new Gson().toJson(list);
        SharedPreferences.Editor editor = sp.edit();
        if (editor != null) {
            // Clearing first drops every other key in USER_LIST, leaving grade_data as its only
            // entry after the commit.
            editor.clear();
        }
        editor.putString("grade_data", json);
        // commit() writes synchronously and returns only once the file is saved, so this blocks
        // the calling thread.
        editor.commit();
    }

    public static List<UserLabelTreeNode> getGradeData() {
        SharedPreferences sp = App.instance().getContext().getSharedPreferences("USER_LIST", Context.MODE_PRIVATE);
        String json = sp.getString("grade_data", "");
        Type type = new TypeToken<List<UserLabelTreeNode>>() {
        }.getType();
        // An absent key yields "", which Gson turns into null, so callers must handle a null list;
        // malformed JSON throws, since nothing catches it here.
        List<UserLabelTreeNode> list = GsonCreator.getGson().fromJson(json, type);
        return list;
    }

    public static void saveNewChallenge(int isNew, long longTime) {
        // The flag and its time are saved together so getHomeMessageNewChallenge and
        // getNewChallengeLongTime stay consistent.
        prefs.putInt(homeMessageNewChallengeKey, isNew);
        prefs.putLong(newChallengeLongTimeKey, longTime);
    }

    public static void setStudentId(String studentId) {
        // Stored under the key held in defaultId ("0"); getStudentId reads the same key and
        // returns "" when unset.
        prefs.putString(defaultId, studentId);
    }

    public static void setUserNew(boolean isNew) {
        prefs.putBoolean("user_is_new", isNew);
    }

    public static void setOvertakeShare(boolean isShare) {
        prefs.putBoolean("is_overtake_share", isShare);
    }

    public static void setRemindSignIn(boolean isRemind) {
        prefs.putBoolean("is_remind_sign_in", isRemind);
    }

    public static void setShowOpenHint(boolean is) {
        prefs.putBoolean(showOpenHintKey, is);
    }

    public static void setLoadCommentTagTime(long loadCommentTagTime) {
        prefs.putLong("load_comment_tag_time", loadCommentTagTime);
    }

    public static void setLoadMiscTime(long loadMiscTime) {
        prefs.putLong("load_misc_time", loadMiscTime);
    }

    public static void setLoadMyTimingTime(long loadMyTimingTime) {
        prefs.putLong("load_my_timing_time", loadMyTimingTime);
    }

    public static void setStudentLotto(boolean lotto) {
        prefs.putBoolean(lottoInfoKey, lotto);
    }

    public static void saveMainActivityConfig(Object object) {
        if (object != null) {
            // Any object is serialized; null stores nothing. getMainActivityConfig hands back the
            // raw JSON and leaves parsing to the caller.
            prefs.putString("main_activity_config", GsonCreator.getGson().toJson(object));
        }
    }

    public static void setRemindChooseTeacherCardNotShow(boolean remindChooseTeacherCardNotShow) {
        prefs.putBoolean(StudentPrefs.remindChooseTeacherCardNotShow, remindChooseTeacherCardNotShow);
    }

    public static void setShowSignInDialogTime(long showSignInDialogTime) {
        prefs.putLong("show_sign_in_dialog_time", showSignInDialogTime);
    }

    public static void setSignInTime(long signInTime) {
        prefs.putLong("sign_in_time", signInTime);
    }

    public static void setStartNewChallenge(int startNewChallenge) {
        prefs.putInt(StudentPrefs.startNewChallengeKey, startNewChallenge);
    }

    public static void setVersionCode(int versionCode) {
        prefs.putInt(versionCodeKey, versionCode);
    }

    public static void setOncecardVip(boolean oncecardVip) {
        prefs.putBoolean(oncecardVipKey, oncecardVip);
    }

    public static void setInformOn(boolean informOn) {
        prefs.putBoolean(StudentPrefs.informKey, informOn);
    }

    /** Re-reads the app's preference files, so values another process wrote are seen. */
    public static void refresh() {
        SharedPrefs.reloadAll();
    }

    public static void clear() {
        // Wipes every key in "StudentInfoProvider", after which each getter returns its default,
        // such as -1 for getStartNewChallenge and true for isStudentLotto.
        if (prefs != null) {
            prefs.clear();
        }
    }



    public static int getHomeMessageNewChallenge() {
        return prefs.getInt(StudentPrefs.homeMessageNewChallengeKey, 0);
    }

    public static long getNewChallengeLongTime() {
        return prefs.getLong(StudentPrefs.newChallengeLongTimeKey, 0);
    }

    public static String getStudentId() {
        return prefs.getString(defaultId, "");
    }

    public static boolean isAgainMeetTeacherRemind() {
        return prefs.getBoolean(againMeetTeacherRemind, false);
    }

    public static void setAgainMeetTeacherRemind(boolean isAgainMeetTeacherRemind) {
        prefs.putBoolean(againMeetTeacherRemind, isAgainMeetTeacherRemind);
    }

    public static long getLoadCommentTagTime() {
        return prefs.getLong("load_comment_tag_time", 0);
    }

    public static long getLoadMiscTime() {
        return prefs.getLong("load_misc_time", 0);
    }

    public static long getLoadMyTimingTime() {
        return prefs.getLong("load_my_timing_time", 0);
    }

    public static boolean isStudentLotto() {
        // Defaults to true until false is stored.
        return prefs.getBoolean(lottoInfoKey, true);
    }

    public static String getMainActivityConfig() {
        return prefs.getString("main_activity_config", "");
    }

    public static long getShowSignInDialogTime() {
        return prefs.getLong("show_sign_in_dialog_time", 0);
    }


    public static long getSignInTime() {
        return prefs.getLong("sign_in_time", 0);
    }


    public static int getStartNewChallenge() {
        // -1 is returned when no value has ever been stored.
        return prefs.getInt(StudentPrefs.startNewChallengeKey, -1);
    }


    public static String getTwActivityConfig() {
        // Returns the raw JSON string, or "" when the key has not been written.
        return prefs.getString("tw_activity_config", "");
    }

    public static int getVersionCode() {
        return prefs.getInt(versionCodeKey, 0);
    }


    public static boolean isOncecardVip() {
        // Defaults to true until false is stored.
        return prefs.getBoolean(oncecardVipKey, true);
    }

    public static boolean isInformOn() {
        return prefs.getBoolean(StudentPrefs.informKey, false);
    }


    public static boolean isOvertakeShare() {
        return prefs.getBoolean("is_overtake_share", false);
    }

    public static boolean isSaveAskState() {
        return prefs.getBoolean(saveAskStateKey, false);
    }

    public static void setSaveAskState(boolean saveAskState) {
        prefs.putBoolean(saveAskStateKey, saveAskState);
    }

    public static boolean isShowedAskFirstDialog() {
        return prefs.getBoolean("is_showed_ask_first_dialog", false);
    }


    public static boolean isShowOpenHint() {
        return prefs.getBoolean(showOpenHintKey, false);
    }

}
