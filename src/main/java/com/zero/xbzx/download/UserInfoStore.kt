/*
 * Copies a logged-in UserInfo into UserPrefs field by field, deriving grade values from the
 * education string. The education string also sets the profile-completion flags, and the whole
 * object is stored last.
 */
package com.zero.xbzx.download

import android.text.TextUtils
import com.zero.xbzx.api.user.model.enums.Grade
import com.zero.xbzx.api.user.model.enums.GradeValue
import com.zero.xbzx.module.login.model.UserInfo
import com.zero.xbzx.module.login.model.UserPrefs

class UserInfoStore {
    companion object {
        fun saveUserInfo(userInfo: UserInfo) {
            // Grade values are written only when Grade recognises the education string.
            val gradeName = Grade.getGradeName(userInfo.getEducation())
            if (!TextUtils.isEmpty(gradeName)) {
                // Only education strings longer than three characters also set the value derived
                // from the first three; e.g. "1234" is looked up as "123".
                if (userInfo.getEducation().length > 3) {
                    UserPrefs.setRose(GradeValue.getGradeName(userInfo.getEducation().substring(0, 3)))
                }
                UserPrefs.setGrade(gradeName)
            }
            UserPrefs.setPhone(userInfo.getPhone())
            UserPrefs.setPassword(userInfo.getPassword())
            UserPrefs.setGender(userInfo.getGender())
            UserPrefs.setUsername(userInfo.getUsername())
            UserPrefs.setNewFlag(userInfo.getNewFlag())
            UserPrefs.setAvatar(userInfo.getAvatar())
            UserPrefs.setNickname(userInfo.getNickname())
            UserPrefs.setEducation(userInfo.getEducation())
            // An empty education string or the literal string "null" counts as missing, and then
            // the fill-info tip flag is left unchanged.
            if (TextUtils.isEmpty(userInfo.getEducation()) || "null" == userInfo.getEducation()) {
                UserPrefs.setUserEducation(false)
                UserPrefs.setHasFilledUserInfo(false)
            } else {
                UserPrefs.setFillInfoTip(userInfo.getNewFlag() >= 1)
                UserPrefs.setUserEducation(true)
                UserPrefs.setHasFilledUserInfo(true)
            }
            // Runs after the individual fields, so the full object is stored along with them.
            UserPrefs.saveUserInfo(userInfo)
        }
    }
}
