/*
 * Keeps app-wide settings and one-off flags as static get/set pairs over a single SharedPrefs
 * store. The store is opened once in the static block, and its file name gets a "_t" suffix in the
 * teacher app and "_s" otherwise, so the two builds never share values. Most entries are booleans,
 * ints, longs or strings under fixed keys. Structured configs are saved as Gson JSON and read back
 * through getConfig. The timing-room and instructor-clicked keys start with
 * UserPrefs.getUsername(), so they follow whichever account is saved at the moment of the call.
 */
package com.zero.xbzx.module.login.model;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zero.xbzx.api.chat.model.StarConfig;
import com.zero.xbzx.common.prefs.SharedPrefs;
import com.zero.xbzx.common.okhttp.GsonCreator;
import com.zero.xbzx.config.AppConfig;

import java.util.Map;

public class CommonPrefs {
    /**
     * Assigned exactly once, in the static block after prefsName has its suffix; every accessor
     * below reads and writes through it.
     */
    private final static SharedPrefs prefs;
    /**
     * The static block appends a suffix before the store is opened, giving "common_setting_t" for
     * the teacher app and "common_setting_s" for any other build.
     */
    private static String prefsName = "common_setting";
    private static String timingRoomKey = "timing_ROOM";
    private static String backTimingRoomNoHintKey = "back_timing_room_no_hint";
    private static String lexiconCodeKey = "lexicon_code";
    private static String playVoiceStopKey = "play_voice_ing_stop";
    private static String rtcCpuConfigKey = "rtc_cpu_config";
    private static String showStudentHomeAskKey = "show_student_home_ask";
    private static String knowledgeCodeKey = "knowledge_code";

    static {
        // Runs on first use of the class, so the app type must already be settled by then; only
        // the teacher check is made, so a parent build also lands on the "_s" file.
        if (AppConfig.isTeacherApp()) {
            prefsName += "_t";
        } else {
            prefsName += "_s";
        }
        prefs = SharedPrefs.getInstance(prefsName);
    }

    public static void setAutoStart(boolean autoStart) {
        prefs.putBoolean("key_auto_start", autoStart);
    }

    public static void setCropTip(boolean newValue) {
        prefs.putBoolean("key_crop_tip", newValue);
    }

    public static void setBackTimingRoomNoHint(boolean no) {
        prefs.putBoolean(backTimingRoomNoHintKey, no);
    }

    public static void setFirstGuideVersionCode(int firstGuideVersionCode) {
        prefs.putInt("first_guide_show_version_code", firstGuideVersionCode);
    }

    public static void setFirstRunStudent(boolean isFirstRun) {
        prefs.putBoolean("first_run_student", isFirstRun);
    }

    public static void setInstructorClicked(boolean instructorClicked) {
        // The key is per account: a saved username "abc" gives "abc_instructor_is_clicked", which
        // isInstructorClicked rebuilds the same way to read it back.
        prefs.putBoolean(UserPrefs.getUsername() + "_instructor_is_clicked", instructorClicked);
    }

    public static void setIntroductionUrl(String introductionUrl) {
        prefs.putString("introduction_url", introductionUrl);
    }

    public static void setMessageTabGuide(boolean guide) {
        prefs.putBoolean("is_show_message_tab_guid", guide);
    }

    public static void setMyGuide(boolean guide) {
        prefs.putBoolean("is_show_my_guide", guide);
    }

    public static void setStudyGuide(boolean guide) {
        prefs.putBoolean("is_show_study_guide", guide);
    }

    public static void setStudyHintPop(boolean isStudyHintPop) {
        prefs.putBoolean("is_show_study_hint_pop", isStudyHintPop);
    }

    public static void setKnowledgeCode(int knowledgeCode) {
        prefs.putInt(knowledgeCodeKey, knowledgeCode);
    }

    public static void setLexiconCode(int lexiconCode) {
        prefs.putInt(lexiconCodeKey, lexiconCode);
    }

    public static void setLoginAgreementChecked(boolean isAgreementChecked) {
        prefs.putBoolean("login_agreement_check_state", isAgreementChecked);
    }

    public static void setPopularizeChannel(int channel) {
        prefs.putInt("popularize_channel", channel);
    }

    public static void setReportUrl(String reportUrl) {
        prefs.putString("report_url", reportUrl);
    }

    /**
     * A null map leaves the previous entry in place rather than removing it; a Gson failure is
     * only printed, so the old value also survives then.
     */
    public static void saveRtcCpuConfig(Map<String, Integer> cpuConfig) {
        if (cpuConfig != null) {
            try {
                prefs.putString(rtcCpuConfigKey, GsonCreator.getGson().toJson(cpuConfig));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setSharkOpen(boolean open) {
        prefs.putBoolean("shark_open", open);
    }

    public static void setCorrectGroupSlidePictureGuide(boolean show) {
        prefs.putBoolean("correct_group_slide_picture_guide", show);
    }

    public static void setGroupSlidePictureGuide(boolean show) {
        prefs.putBoolean("group_slide_picture_guide", show);
    }

    public static void setShowStudentHomeAskTime(long showStudentHomeAskTime) {
        prefs.putLong(showStudentHomeAskKey, showStudentHomeAskTime);
    }

    public static void setStudentButtonPromise(boolean isPromise) {
        prefs.putBoolean("student_button_is_promise", isPromise);
    }

    public static void setSplashAgreed(boolean agree) {
        prefs.putBoolean("splash_is_agree", agree);
    }

    /**
     * Null is ignored, so this cannot erase a saved config, unlike saveStarConfig, which removes
     * its key on null.
     */
    public static <T> void saveSundryConfig(T object) {
        if (object != null) {
            prefs.putString("sundry_config", GsonCreator.getGson().toJson(object));
        }
    }

    public static void saveStarConfig(StarConfig starConfig) {
        if (starConfig != null) {
            prefs.putString("star_config", GsonCreator.getGson().toJson(starConfig));
        } else {
            // Removing the key makes getStarConfig return null afterwards, through getConfig's
            // empty-string check.
            prefs.remove("star_config");
        }
    }

    public static void setTimingRoom(String timingRoom) {
        // Same per-user key that getTimingRoom and clearTimingRoom build; a different saved
        // username addresses a different entry.
        prefs.putString(UserPrefs.getUsername() + "_" + timingRoomKey, timingRoom);
    }

    public static void setPlayVoiceStop(boolean playVoiceStop) {
        prefs.putBoolean(playVoiceStopKey, playVoiceStop);
    }

    /**
     * Reads the JSON string under the given key and parses it as tClass. It returns null when the
     * entry is missing or empty, and also when Gson rejects the text, because the exception is
     * printed and t stays null.
     */
    public static <T> T getConfig(String startStartKey, Class<T> tClass) {
        String strJson = prefs.getString(startStartKey, "");
        if (!TextUtils.isEmpty(strJson)) {
            T t = null;
            try {
                t = GsonCreator.getGson().fromJson(strJson, tClass);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            return t;
        }
        return null;
    }

    public static void setVoiceOpen(boolean voiceOpen) {
        prefs.putBoolean("voice_open", voiceOpen);
    }

    public static String getIntroductionUrl() {
        return prefs.getString("introduction_url", "");
    }

    public static int getLexiconCode() {
        return prefs.getInt(lexiconCodeKey, 0);
    }


    public static boolean isLoginAgreementChecked() {
        return prefs.getBoolean("login_agreement_check_state", false);
    }

    public static boolean isOvertakeActivityOpen() {
        return prefs.getBoolean("overtake_activity_is_open", false);
    }

    public static int getPopularizeChannel() {
        // -1 marks that no channel has been stored yet.
        return prefs.getInt("popularize_channel", -1);
    }

    public static Map<String, Integer> getRtcCpuConfig() {
        // Null as the default lets a missing entry be told apart from a stored one; a TypeToken is
        // needed because a plain Class cannot carry the Map<String, Integer> type arguments.
        String str = prefs.getString(rtcCpuConfigKey, null);
        if (str != null) {
            Map<String, Integer> cpuConfig = null;
            try {
                cpuConfig = GsonCreator.getGson().fromJson(str, new TypeToken<Map<String, Integer>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            // After a parse failure this is still null, so callers see the same result for corrupt
            // and for missing data.
            return cpuConfig;
        }
        return null;
    }

    public static String getReportUrl() {
        return prefs.getString("report_url", "");
    }

    public static boolean isSplashAgreed() {
        return prefs.getBoolean("splash_is_agree", false);
    }

    public static StarConfig getStarConfig() {
        // Goes through getConfig, so a missing or unparseable entry yields null rather than an
        // exception.
        return getConfig("star_config", StarConfig.class);
    }

    public static <T> T getSundryConfig(Class<T> tClass) {
        // The caller chooses the target class; it should match the type that was passed to
        // saveSundryConfig, or fields may not map.
        return getConfig("sundry_config", tClass);
    }

    public static String getTimingRoom() {
        return prefs.getString(UserPrefs.getUsername() + "_" + timingRoomKey, "");
    }

    public static boolean isBackTimingRoomNoHint() {
        return prefs.getBoolean(backTimingRoomNoHintKey, false);
    }



    public static boolean isFirstRunStudent() {
        // Defaults to true, so a fresh install counts as a first run until
        // setFirstRunStudent(false) is stored.
        return prefs.getBoolean("first_run_student", true);
    }

    public static boolean isInstructorClicked() {
        return prefs.getBoolean(UserPrefs.getUsername() + "_instructor_is_clicked", false);
    }

    public static boolean isSharkOpen() {
        // Unlike most flags here this one defaults to on until false is stored.
        return prefs.getBoolean("shark_open", true);
    }


    public static boolean isCorrectGroupSlidePictureGuide() {
        return prefs.getBoolean("correct_group_slide_picture_guide", true);
    }


    public static boolean isGroupSlidePictureGuide() {
        return prefs.getBoolean("group_slide_picture_guide", true);
    }

    /**
     * The guide flags default to true, meaning a guide is shown until its setter stores false.
     */
    public static boolean isMessageTabGuide() {
        return prefs.getBoolean("is_show_message_tab_guid", true);
    }

    public static boolean isMyGuide() {
        return prefs.getBoolean("is_show_my_guide", true);
    }


    public static boolean isStudentButtonPromise() {
        return prefs.getBoolean("student_button_is_promise", false);
    }

    public static boolean isStudyGuide() {
        return prefs.getBoolean("is_show_study_guide", true);
    }

    public static boolean isStudyHintPop() {
        return prefs.getBoolean("is_show_study_hint_pop", true);
    }

    public static boolean isPlayVoiceStop() {
        return prefs.getBoolean(playVoiceStopKey, false);
    }

    public static boolean isVoiceOpen() {
        return prefs.getBoolean("voice_open", true);
    }

    public static void clearTimingRoom() {
        // Uses the username saved now, so it must run before the username changes, or the old
        // account's entry is left behind.
        prefs.remove(UserPrefs.getUsername() + "_" + timingRoomKey);
    }
}
