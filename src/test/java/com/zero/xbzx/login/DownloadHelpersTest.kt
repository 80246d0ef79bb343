package com.zero.xbzx.login

import com.zero.xbzx.download.CommonConfigStore
import com.zero.xbzx.download.FileDownloader
import com.zero.xbzx.login.LoginTestSupport.waitFor
import com.zero.xbzx.stub.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** Issue 15 job 6 (the parts the main screen uses): the lexicon download and the setting store. */
@RunWith(RobolectricTestRunner::class)
class DownloadHelpersTest {
    @After
    fun stop() = StubServer.stop()

    @Test
    fun lexiconIsDownloadedIntoTheFile() {
        StubServer.start(0)
        val file = File(RuntimeEnvironment.getApplication().filesDir, "lexicon/lexicon.temp")
        var done = false
        FileDownloader.downloadLexicon(file, { done = true }, null)
        waitFor { done }
        assertTrue(file.readText().isNotEmpty())
    }

    @Test
    fun settingsKeepTheirTypeAndDefault() {
        assertEquals(7, CommonConfigStore.getInt("k", 7))
        CommonConfigStore.putInt("k", 3)
        CommonConfigStore.putString("s", "v")
        CommonConfigStore.putBoolean("b", false)
        assertEquals(3, CommonConfigStore.getInt("k", 7))
        assertEquals("v", CommonConfigStore.getString("s", ""))
        assertEquals(false, CommonConfigStore.getBoolean("b", true))
    }
}
