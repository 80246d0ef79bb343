package com.zero.xbzx.studygroup

import com.zero.xbzx.api.studygroup.bean.TimingRoom
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.module.studygroup.timing.TimingAlarm
import org.robolectric.shadows.ShadowMediaPlayer

/** Saves the user's running room r1 (数学, group g4001) with a 2 s goal, started 1 s ago; the alarm sound plays 60 s. */
fun saveRunningRoom() {
    TimingAlarm.saveTimingRoom(TimingRoom().apply {
        id = "r1"; studyId = "g4001"; username = UserPrefs.getUsername(); content = "数学"
        duration = 2; status = 1; createTime = TimingAlarm.elapsedTime - 1000
    })
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60000, 0) }
}
