package com.zero.xbzx.module.login.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserPrefsTest {
    @Test
    fun loginStateAndUserInfoAreSavedAndReadBack() {
        assertFalse(UserPrefs.isLogin())
        assertNull(UserPrefs.getUserInfo())
        assertTrue(UserPrefs.getAuthToken().startsWith("Basic "))

        val user = UserInfo()
        user.username = "stu1001"
        user.nickname = "小明"
        user.education = "2122"
        user.gender = 1
        user.newFlag = 1
        UserPrefs.saveUserInfo(user)
        UserPrefs.setAuthToken("bearer", "token-abc")
        UserPrefs.setLogin(true)

        assertTrue(UserPrefs.isLogin())
        assertTrue(UserPrefs.ensureLogin())
        assertEquals("bearer token-abc", UserPrefs.getAuthToken())
        assertEquals("stu1001", UserPrefs.getUsername())
        assertEquals("小明", UserPrefs.getNickname())
        assertEquals(1, UserPrefs.getGender())
        val saved = UserPrefs.getUserInfo()
        assertNotNull(saved)
        assertEquals("stu1001", saved!!.username)
        assertEquals("2122", saved.education)
        assertTrue(saved.isUserInfoValid)

        UserPrefs.clear()
        assertFalse(UserPrefs.isLogin())
        assertNull(UserPrefs.getUserInfo())
    }
}
