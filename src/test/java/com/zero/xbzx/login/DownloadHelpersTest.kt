/*
 * One Robolectric test downloads the lexicon from the stub server into a file under the app's
 * files directory. The test starts the server itself, and the shared `@After` stops it. The
 * download reports completion through a callback that sets a flag, and the test runs the main
 * looper until that flag is set before it reads the file.
 */
package com.zero.xbzx.login

import com.zero.xbzx.download.FileDownloader
import com.zero.xbzx.login.LoginTestSupport.waitFor
import com.zero.xbzx.stub.server.StubServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The download helpers (the part the main screen uses): the lexicon download. */
@RunWith(RobolectricTestRunner::class)
class DownloadHelpersTest {
    @After
    fun stop() = StubServer.stop()

    @Test
    fun lexiconIsDownloadedIntoTheFile() {
        StubServer.start(0)
        val file = File(RuntimeEnvironment.getApplication().filesDir, "lexicon/lexicon.temp")
        var done = false
        // The second argument is the completion callback, which flips `done`. The third argument
        // is passed as null.
        FileDownloader.downloadLexicon(file, { done = true }, null)
        waitFor { done }
        // A non-empty file shows that the download wrote data and not just an empty file.
        assertTrue(file.readText().isNotEmpty())
    }
}
