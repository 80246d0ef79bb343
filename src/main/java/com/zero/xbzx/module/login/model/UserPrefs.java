/*
 * Holds the signed-in account's session and profile as static accessors over one SharedPrefs
 * store, named "login_setting" plus a suffix by app type in the static block. Login state drives
 * authentication: getAuthToken returns the saved "type token" string only while isLogin() is true
 * and otherwise a Basic header built from client credentials, and ensureLogin opens the login
 * screen when needed. saveUserInfo copies a UserInfo into individual keys and also keeps it whole
 * as JSON for getUserInfo. CommonPrefs builds per-user keys from getUsername(), so those entries
 * depend on setUsername having run.
 */
package com.zero.xbzx.module.login.model;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonSyntaxException;
import com.zero.xbzx.App;
import com.zero.xbzx.api.pay.model.VipUser;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.prefs.SharedPrefs;
import com.zero.xbzx.common.okhttp.GsonCreator;
import com.zero.xbzx.config.AppConfig;
import com.zero.xbzx.module.login.model.UserInfo;

public class UserPrefs {
    /**
     * Assigned once in the static block below, after prefsName has its suffix.
     */
    private final static SharedPrefs prefs;
    private static String prefsName = "login_setting";
    private static String clientId = "YOUR_CLIENT_ID";
    private static String clientSecret = "YOUR_CLIENT_SECRET";
    private static String createTimeKey = "2019-9-9";
    private static String gradeKey = "二年级";
    private static String educationKey = "";
    private static String newFlagKey = "student_user_new_flag";
    private static String genderKey = "user_gender";
    private static String inviteTeacherOnKey = "student_invite_teacher_on";
    private static String inviteStudentOnKey = "student_invite_student_on";
    private static String loginTimeKey = "login_time";
    private static String loadingAnswerTimeKey = "loading_answer_time";
    private static String userInfoKey = "user_info";
    private static String pushJpushIdKey = "is_push_jpush_id";
    private static String groupStudyTimeKey = "group_study_long_time";
    private static String vipUserKey = "vip_user_key";
    private static String loadVipUserTimeKey = "load_vip_user_time";
    private static String studyDataLoadedKey = "study_data_is_load";
    public static int defaultCountdown = 60;
    static {
        // Only the teacher check is made here, so a teacher build opens "login_setting_t" and
        // every other build, including the parent app, opens "login_setting_s".
        if (AppConfig.isTeacherApp()) {
            prefsName += "_t";
        } else {
            prefsName += "_s";
        }
        prefs = SharedPrefs.getInstance(prefsName);
    }

    /**
     * 设置VIP数据
     */
    public static void setVipUser(VipUser vipUser) {
        // A null VipUser stores nothing and leaves the previous VIP data in place.
        if (vipUser != null) {
            prefs.putString(vipUserKey, GsonCreator.getGson().toJson(vipUser));
        }
    }

    public static String getNickname() {
        return prefs.getString("key_user_nickname", "");
    }

    public static String getPhone() {
        return prefs.getString("key_user_phone", "");
    }

    public static String getRealName() {
        return prefs.getString("key_user_real_name", "");
    }

    public static String getRose() {
        return prefs.getString("key_user_rose", "");
    }

    /**
     * 获取UserInfo的Json字符串
     */
    public static String getUserInfoJson() {
        return prefs.getString(userInfoKey, "");
    }

    public static VipUser getVipUser() {
        String strJson = prefs.getString(vipUserKey, "");
        // Returns null when nothing is saved or the JSON fails to parse; the parse error is only
        // printed.
        if (!TextUtils.isEmpty(strJson)) {
            VipUser user = null;
            try {
                user = GsonCreator.getGson().fromJson(strJson, VipUser.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            return user;
        }
        return null;
    }

    public static int getCheckState() {
        return prefs.getInt("key_check_state", -1);
    }

    public static boolean isLogin() {
        return prefs.getBoolean("key_is_login", false);
    }

    public static boolean isUserEducation() {
        return prefs.getBoolean("key_user_education", false);
    }

    public static Boolean isPushJpushId() {
        // The primitive result is auto-boxed, so this never returns null.
        return prefs.getBoolean(pushJpushIdKey, false);
    }

    public static boolean isRealTeacher() {
        return prefs.getBoolean("key_reall_teacher", false);
    }

    public static boolean ensureLogin() {
        // Returns true when logged in; otherwise it starts the login screen and returns false, so
        // the caller must stop the action that needed a session.
        if (!isLogin()) {
            //没登录,去登录
            final Activity activity = ActivityStack.getInstance().getTopActivity();
            // With no activity on the stack the application context is used, and starting an
            // activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            if (activity == null) {
                Intent intent = new Intent(App.instance().getContext(), AppConfig.getLoginActivityClass());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                App.instance().getContext().startActivity(intent);
            } else {
                //AppConfig.getLoginActivityClass()是登录activity
                activity.startActivity(new Intent(activity, AppConfig.getLoginActivityClass()));
            }
            return false;
        } else {
            //已经登录
            return true;
        }
    }

    /**
     * 设置下载id
     */
    public static void setAppDownloadId(long update_app_downloadId) {
        prefs.putLong("update_app_downloadId", update_app_downloadId);
    }

    public static void setAuthToken(String tokenType, String accessToken) {
        // Stored ready for a header: tokenType "Bearer" and accessToken "x" give "Bearer x", which
        // getAuthToken returns as is.
        prefs.putString("key_auth_token", tokenType + " " + accessToken);
    }

    public static void setTokens(String accessToken, String refreshToken) {
        // Kept apart from key_auth_token; getAuthToken does not read these two values.
        prefs.putString("key_access_token", accessToken);
        prefs.putString("key_refresh_token", refreshToken);
    }

    public static void setCloudTime(long key_login_cloud_time) {
        prefs.putLong("cloud_time", key_login_cloud_time);
    }

    public static void setFirstMainViewTime(long mFirstViewTime) {
        prefs.putLong("the_first_time_in_mainview", mFirstViewTime);
    }

    public static void setCreateTime(String createTime) {
        prefs.putString(createTimeKey, createTime);
    }

    public static void setEducation(String education) {
        prefs.putString(educationKey, education);
    }

    public static void setGrade(String grade) {
        prefs.putString(gradeKey, grade);
    }

    public static void setTeacherTestResultDescribe(String mDescribe) {
        prefs.putString("teacher_test_result_describe", mDescribe);
    }

    public static void setAvatar(String avatar) {
        prefs.putString("key_user_avatar", avatar);
    }

    public static void setGender(int gender) {
        prefs.putInt(genderKey, gender);
    }

    public static void setUsername(String username) {
        prefs.putString("key_user_name", username);
    }

    public static void setNewFlag(int newFlag) {
        prefs.putInt(newFlagKey, newFlag);
    }

    public static void clear() {
        if (prefs != null) {
            // Wipes every key, including key_is_login, so isLogin() turns false and getAuthToken
            // falls back to the Basic header.
            prefs.clear();
        }
    }

    public static void setNickname(String nickname) {
        prefs.putString("key_user_nickname", nickname);
    }

    public static String getAccessToken() {
        return prefs.getString("key_access_token", "");
    }

    public static void setPassword(String passWord) {
        prefs.putString("key_user_password", passWord);
    }

    public static long getAppDownloadId() {
        // -1 means no download id has been saved.
        return prefs.getLong("update_app_downloadId", -1);
    }

    public static void setPhone(String phone) {
        prefs.putString("key_user_phone", phone);
    }

    public static String getAuthToken() {
        //token_type = Basic
        String defaultAuthToken = getBasicAuthHeader();
        // Logged out, the Basic header is used even if a token is still stored.
        if (isLogin()) {
            return prefs.getString("key_auth_token", defaultAuthToken);
        }
        return defaultAuthToken;
    }

    public static void setRealName(String mRealName) {
        prefs.putString("key_user_real_name", mRealName);
    }

    public static int getNewFlag() {
        return prefs.getInt(newFlagKey, 0);
    }

    public static long getCloudTime() {
        return prefs.getLong("cloud_time", 0);
    }

    public static void setRose(String mRose) {
        prefs.putString("key_user_rose", mRose);
    }

    public static long getCodeDownTime() {
        return prefs.getLong("key_code_down_time", 0);
    }

    public static void setCheckState(int CheckState) {
        prefs.putInt("key_check_state", CheckState);
    }

    public static String getBasicAuthHeader() {
        // Overwrites the static clientId on each call; the teacher check wins, then parent, and
        // any other app type gets the student id.
        if (AppConfig.isTeacherApp()) {
            clientId = "YOUR_TEACHER_CLIENT_ID";
        } else if (AppConfig.isParentApp()) {
            clientId = "YOUR_PARENT_CLIENT_ID";
        } else {
            clientId = "YOUR_STUDENT_CLIENT_ID";
        }
        // Base64 of "clientId:clientSecret"; Base64.DEFAULT wraps lines and adds a trailing
        // newline, so the regex strips whitespace (and '*') to keep the header on one line.
        return "Basic " + Base64.encodeToString((clientId + ":" + clientSecret).getBytes(), Base64.DEFAULT).replaceAll("[\\s*\t\n\r]", "");
    }

    public static void setCodeDownTime(long downTime) {
        prefs.putLong("key_code_down_time", downTime);
    }

    public static long getFirstMainViewTime() {
        return prefs.getLong("the_first_time_in_mainview", 0);
    }

    public static void setCountdownTime(int downTime) {
        prefs.putInt("key_countdown_time", downTime);
    }

    public static long getGroupStudyTime() {
        return prefs.getLong(groupStudyTimeKey, 0);
    }

    public static void setFillInfoTip(boolean fillInfoTip) {
        prefs.putBoolean("is_fill_info_tip", fillInfoTip);
    }

    public static String getIcNumber() {
        return prefs.getString("key_ic_number", "");
    }

    public static void setHasFilledUserInfo(boolean hasFilledUserInfo) {
        prefs.putBoolean("key_has_filled_user_info", hasFilledUserInfo);
    }

    public static boolean isInviteStudentOn() {
        return prefs.getBoolean(inviteStudentOnKey, false);
    }

    public static void setGroupStudyTime(long mGroupStudyTime) {
        prefs.putLong(groupStudyTimeKey, mGroupStudyTime);
    }

    public static boolean isInviteTeacherOn() {
        return prefs.getBoolean(inviteTeacherOnKey, false);
    }

    public static void setUserEducation(boolean userEducation) {
        prefs.putBoolean("key_user_education", userEducation);
    }

    public static long getVipLoadTime() {
        return prefs.getLong(loadVipUserTimeKey, 0);
    }

    public static void setIcNumber(String icNumber) {
        prefs.putString("key_ic_number", icNumber);
    }

    public static long getLoadingAnswerTime() {
        return prefs.getLong(loadingAnswerTimeKey, 0);
    }

    public static void setInviteOn(boolean inviteTeacherOn, boolean inviteStudentOn) {
        prefs.putBoolean(inviteTeacherOnKey, inviteTeacherOn);
        prefs.putBoolean(inviteStudentOnKey, inviteStudentOn);
    }

    public static long getLoginTime() {
        return prefs.getLong(loginTimeKey, 0);
    }

    public static void setPushJpushId(boolean isPush) {
        prefs.putBoolean(pushJpushIdKey, isPush);
    }

    public static String getRefreshToken() {
        return prefs.getString("key_refresh_token", "");
    }

    public static void setRealTeacher(boolean key_reall_teacher) {
        prefs.putBoolean("key_reall_teacher", key_reall_teacher);
    }

    public static long getSplashTime() {
        return prefs.getLong("splash_time", 0);
    }

    public static void setVipLoadTime(long loadTime) {
        prefs.putLong(loadVipUserTimeKey, loadTime);
    }

    public static String getCreateTime() {
        return prefs.getString(createTimeKey, "");
    }

    public static void setLoadingAnswerTime(long loadingTime) {
        prefs.putLong(loadingAnswerTimeKey, loadingTime);
    }

    public static String getEducation() {
        return prefs.getString(educationKey, "2122");
    }

    public static void setLogin(boolean isLogin) {
        prefs.putBoolean("key_is_login", isLogin);
    }

    public static String getGrade() {
        return prefs.getString(gradeKey, "");
    }

    public static void setLoginTime(long loginTime) {
        prefs.putLong(loginTimeKey, loginTime);
    }

    public static boolean isStudyDataLoaded() {
        return prefs.getBoolean(studyDataLoadedKey, false);
    }

    public static void setUserRegisterStatus(boolean isRegisterNow) {
        prefs.putBoolean("user_register_status", isRegisterNow);
    }

    public static String getTeacherTestResultDescribe() {
        return prefs.getString("teacher_test_result_describe", "");
    }

    public static void setSplashTime(long splashTime) {
        prefs.putLong("splash_time", splashTime);
    }

    public static String getAvatar() {
        return prefs.getString("key_user_avatar", "");
    }

    public static void setStudentCode(String mCode) {
        prefs.putString("key_student_code", mCode);
    }

    public static int getGender() {
        // -1 means no gender has been stored.
        return prefs.getInt(genderKey, -1);
    }

    public static void setStudyDataLoaded(boolean isLoaded) {
        prefs.putBoolean(studyDataLoadedKey, isLoaded);
    }

    public static UserInfo getUserInfo() {
        String strJson = prefs.getString(userInfoKey, "");
        // Returns null when nothing is saved or the stored JSON fails to parse.
        if (!TextUtils.isEmpty(strJson)) {
            UserInfo userInfo = null;
            try {
                userInfo = GsonCreator.getGson().fromJson(strJson, UserInfo.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            return userInfo;
        }
        return null;
    }

    public static void setTeacherNotifications(boolean isNot) {
        prefs.putBoolean("key_teacher_notifycations", isNot);
    }

    public static String getUsername() {
        return prefs.getString("key_user_name", "");
    }

    public static void saveUserInfo(UserInfo userInfo) {
        // Null input stores nothing. Each field goes through its own setter, so the single-key
        // getters such as getUsername and getAvatar agree with the JSON copy.
        if (userInfo != null) {
            setEducation(userInfo.getEducation());
            setCreateTime(userInfo.getCreateTime());
            setGender(userInfo.getGender());
            setNewFlag(userInfo.getNewFlag());
            setAvatar(userInfo.getAvatar());
            // Changing the username also switches which per-user entries CommonPrefs reads and
            // writes.
            setUsername(userInfo.getUsername());
            setNickname(userInfo.getNickname());
            setPhone(userInfo.getPhone());
            setPassword(userInfo.getPassword());
            //设置是否需要填写个人信息
            setFillInfoTip(userInfo.getNewFlag() >= 1);
            // The whole object is kept as JSON last, so getUserInfo and getUserInfoJson return
            // every field, not only the ones copied above.
            prefs.putString(userInfoKey, GsonCreator.getGson().toJson(userInfo));
        }
    }
}
