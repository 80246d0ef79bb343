package com.zero.xbzx

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun manifestApplicationIsTheAppInstance() {
        val app = RuntimeEnvironment.getApplication()
        assertSame(app, App.instance())
        assertSame(app, App.instance().context)
    }
}
