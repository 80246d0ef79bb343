/*
 * Process-wide holder for a timing session's alarm and persisted room state. startAlarm and
 * stopAlarm share the player and vibrator fields: start creates each one only if it is absent, and
 * stop releases both and clears them. The room is stored as JSON in CommonPrefs and decoded again
 * on every read.
 */
package com.zero.xbzx.module.studygroup.timing

import android.content.Context
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Vibrator
import com.zero.xbzx.App
import com.zero.xbzx.R
import com.zero.xbzx.api.studygroup.bean.TimingRoom
import com.zero.xbzx.common.okhttp.GsonCreator
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.login.model.CommonPrefs
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.ui.chatview.takevideo.utils.FileUtils
import java.io.IOException

object TimingAlarm {
  val fileSuffix = ".timing"
  val imageCachePath: String
    get() = FileUtils.getImageCachePath(App.instance().context)

  private var player: MediaPlayer? = null
  private var vibrator: Vibrator? = null
  /**
   * Returns null when nothing is stored or the stored JSON cannot be parsed, so callers only need
   * to handle null.
   */
  val timingRoom: TimingRoom?
    get() {
      val value = CommonPrefs.getTimingRoom()
      return if (value.isNullOrBlank()) {
        null
      } else try {
        GsonCreator.getGson().fromJson(value, TimingRoom::class.java)
      } catch (e: Exception) {
        e.printStackTrace()
        null
      }
    }

  /**
   * Current wall-clock time minus the cloud time kept in UserPrefs, in milliseconds.
   */
  val elapsedTime: Long
    get() = System.currentTimeMillis() - UserPrefs.getCloudTime()

  fun startAlarm(context: Context) {
    // The null checks keep repeated calls from stacking a second player or vibrator while an alarm
    // is already running.
    if (player == null) {
      try {
        context.run {
          // prefer the alarm sound, then the ringtone, then the bundled sound
          var uri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM)
          if (uri == null)
            uri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE)
          player = if (uri != null)
            MediaPlayer.create(this, uri)
          else MediaPlayer.create(this, R.raw.sound)
        }
        player!!.isLooping = true
        player!!.start()
      } catch (e: IllegalStateException) {
        e.printStackTrace()
      } catch (e: IOException) {
        e.printStackTrace()
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }

    if (vibrator == null) {
      vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
      // Each entry is 500 ms, alternating between off and on.
      val pattern = longArrayOf(500, 500, 500, 500, 500, 500, 500, 500, 500)
      // repeats from index 1 until cancelled
      vibrator?.vibrate(pattern, 1)
    }
  }

  fun stopAlarm() {
    player?.stop()
    player?.release()
    // Clearing the fields lets the next startAlarm build a new player and vibrator.
    player = null
    vibrator?.cancel()
    vibrator = null
  }

  fun isAlarmPlaying(): Boolean {
    return (IntentUtils.isNotNull(player) && player!!.isPlaying)
  }

  fun saveTimingRoom(timingRoom: TimingRoom) {
    // The JSON saved here is what the timingRoom getter decodes.
    val json = GsonCreator.getGson().toJson(timingRoom)
    CommonPrefs.setTimingRoom(json)
  }


  fun resetTimingRoom() {
    CommonPrefs.clearTimingRoom()
  }
}
