/*
 * Robolectric tests that drive the student main screen's Online tab and the web page it opens,
 * against a StubServer that is started before each test and stopped after it. Each activity a test
 * builds goes through an ActivityController kept in controllers, and tearDown takes all of them
 * through pause, stop and destroy before the server stops. The first test checks the declared
 * permissions, the camera entrance's prompt, the picker intents and the report page's extras.
 * openWeb reaches the star pay page through the star entrance, so the two bridge tests call
 * WebActivity's payOrBuy and buyStarCardSuccess on a page opened with the extras a user's tap
 * sends.
 */
package com.zero.xbzx.home

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.zero.hyzx.student.R
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.findText
import com.zero.xbzx.common.event.EventListener
import com.zero.xbzx.module.h5.WebActivity
import com.zero.xbzx.module.home.presenter.NewStudentMainActivity
import com.zero.xbzx.module.home.presenter.OnlineFragment
import com.zero.xbzx.module.login.model.CommonPrefs
import com.zero.xbzx.module.money.presenter.PayDialog
import com.zero.xbzx.module.question.presenter.SelectPicActivity
import com.zero.xbzx.stub.server.MoneyArea
import com.zero.xbzx.stub.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The Online tab's ask entrances and study report, and WebActivity's JS bridge on the star pay page of the Online star entrance. */
@RunWith(RobolectricTestRunner::class)
class HomeWebJobsTest {
    /**
     * Pairs with tearDown, whose StubServer.stop() undoes the server this starts for each test.
     */
    @Before
    fun setUp() = startServerAndLogin()

    /**
     * Keeps every controller a test builds so tearDown can end each one; JUnit 4 makes a new test
     * object per test method, so the list starts empty each time.
     */
    private val controllers = mutableListOf<ActivityController<out Activity>>()

    @After
    fun tearDown() {
        // pause, stop and destroy follow lifecycle order from the resumed state that setup()
        // leaves, and every activity is ended before the server is stopped.
        controllers.forEach { it.pause().stop().destroy() }
        StubServer.stop()
    }

    /**
     * The three permissions the camera entrance requests; the later assertEquals compares lists,
     * so their order has to match the request array.
     */
    private val perms = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    @Test
    fun askEntrancesOpenThePickerAndReportOpensTheWebPage() {
        // All three guides are marked seen so no first-visit overlay takes the taps;
        // MainScreenFixesTest shows the My tip holding tab clicks until it is tapped.
        CommonPrefs.setStudyGuide(false)
        CommonPrefs.setMessageTabGuide(false)
        CommonPrefs.setMyGuide(false)
        // setup() runs create, start, postCreate, resume and visible, so the views exist before
        // findViewById.
        val main = Robolectric.buildActivity(NewStudentMainActivity::class.java).setup().also { controllers.add(it) }.get()
        main.findViewById<View>(R.id.onLineIv).performClick()
        // single() fails if no OnlineFragment or more than one is attached, and requireView throws
        // if its view has not been created.
        val online = main.supportFragmentManager.fragments.filterIsInstance<OnlineFragment>().single().requireView()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Clears intents queued during the main screen's setup, so the reads below see only what
        // these taps start.
        app.clearNextStartedActivities()
        // the manifest declares what the entrances request, so a device asks the student
        val declared = main.packageManager.getPackageInfo(main.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!
        // containsAll ignores order and extra entries, so only the presence of the three counts
        // here.
        assertTrue(declared.toList().containsAll(perms.toList()))
        // and what a phone enforces for the main screen's music service, network check, vibration and location
        assertTrue(declared.toList().containsAll(listOf(Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.VIBRATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)))

        // no permission yet: the camera entrance asks first, and opens the picker once the system grants it
        online.findViewById<View>(R.id.cameraIv).performClick()
        // With nothing granted yet, the tap shows an AlertDialog first; the cast fails if the
        // latest dialog is some other kind.
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs what the positive button posted, so the permission request
        // is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        // lastRequestedPermission holds the request code and permission array of the last request,
        // used to answer it below.
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(perms.toList(), request.requestedPermissions.toList())
        // Robolectric shows no system prompt, so the grant is set on the application and the
        // result callback is called by hand with PERMISSION_GRANTED for each of the three.
        app.grantPermissions(*perms)
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(perms.size) { PackageManager.PERMISSION_GRANTED })
        // The granted result opens SelectPicActivity with enterType 0 and question_entrance 0; the
        // -1 defaults make a missing extra fail.
        var started = shadowOf(main).nextStartedActivity
        assertEquals(SelectPicActivity::class.java.name, started.component!!.className)
        assertEquals(0, started.getIntExtra("enterType", -1))
        assertEquals(0, started.getIntExtra("question_entrance", -1))

        // granted: each entrance opens the picker at once with its own entrance number
        listOf(R.id.touchTv to 1, R.id.workCorrectIv to 2, R.id.startPlanTv to 3).forEach { (id, entrance) ->
            online.findViewById<View>(id).performClick()
            // With the permissions granted no dialog appears and the intent is queued at once; for
            // example workCorrectIv gives question_entrance 2.
            started = shadowOf(main).nextStartedActivity
            assertEquals(SelectPicActivity::class.java.name, started.component!!.className)
            assertEquals(0, started.getIntExtra("enterType", -1))
            assertEquals(entrance, started.getIntExtra("question_entrance", -1))
        }

        // the study report: the stored address (none is seeded, so the fixed one), titled 专属学情报告
        online.findViewById<View>(R.id.studyReportIv).performClick()
        started = shadowOf(main).nextStartedActivity
        assertEquals(WebActivity::class.java.name, started.component!!.className)
        assertEquals("http://share.tutorapp.example/#/report", started.getStringExtra("intent_key_for_web_view"))
        assertEquals("专属学情报告", started.getStringExtra("intent_title_for_web_view"))
        // Storing an address changes what the next tap sends, and the text view opens the same
        // titled page as the image did.
        CommonPrefs.setReportUrl("http://report.example/r/s100001")
        online.findViewById<View>(R.id.studyReportTv).performClick()
        started = shadowOf(main).nextStartedActivity
        assertEquals("http://report.example/r/s100001", started.getStringExtra("intent_key_for_web_view"))
        assertEquals("专属学情报告", started.getStringExtra("intent_title_for_web_view"))
    }

    /** The star pay page as a user opens it: the Online tab's star entrance, shown once the main screen's misc config switches the star service on. */
    private fun openWeb(): ActivityController<WebActivity> {
        // The main screen's controller joins controllers, so tearDown ends it as well as the web
        // page.
        val main = Robolectric.buildActivity(NewStudentMainActivity::class.java).setup().also { controllers.add(it) }.get()
        main.findViewById<View>(R.id.onLineIv).performClick()
        val star = main.supportFragmentManager.fragments.filterIsInstance<OnlineFragment>().single().requireView().findViewById<View>(R.id.starLayout)
        // The visibility check comes only after a star config is stored, so the config reply has
        // landed before the star entrance is read.
        waitFor { CommonPrefs.getStarConfig() != null }
        assertEquals(View.VISIBLE, star.visibility)
        // Clears earlier intents so the star tap's intent is the next one read from main.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        star.performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(WebActivity::class.java.name, intent.component!!.className)
        assertEquals("http://apigateway.example/h5/star/card.html", intent.getStringExtra("intent_key_for_web_view"))
        // WebActivity is built from the intent the star tap started, so it gets exactly the extras
        // the entrance sent; its controller is also kept for teardown.
        return Robolectric.buildActivity(WebActivity::class.java, intent).setup().also { controllers.add(it) }
    }

    @Test
    fun bridgePayOrBuyOpensPayDialogThatStaysUnpaid() {
        val controller = openWeb()
        val web = controller.get()
        // Calls the bridge method directly with type 8, id star-card-1 and amount 1990; the order
        // asserted below carries the same type and amount.
        web.payOrBuy(8, "star-card-1", 1990)
        // The dialog shows after asynchronous work, so the test waits for a PayDialog before
        // casting the latest dialog.
        waitFor { ShadowDialog.getLatestDialog() is PayDialog }
        val pay = ShadowDialog.getLatestDialog() as PayDialog
        assertTrue(pay.isShowing)
        findText(pay.window!!.decorView, "支付宝支付", shownOnly = true)!!.performClick()
        // This toast text is what marks the payment attempt as not completed.
        waitFor { ShadowToast.getTextOfLatestToast() == "支付宝支付未完成" }
        // single() requires exactly one order on the stub server; amount is kept as the string
        // 1990 while type is an Int.
        val order = MoneyArea.current().orders.values.single()
        assertEquals(8, order.type)
        assertEquals("1990", order.amount)
        // back from the payment app: still unpaid, so the page stays and no success screen opens
        controller.pause().resume()
        waitFor { true }
        assertFalse(order.paid)
        assertFalse(pay.isPaid)
        assertFalse(web.isFinishing)
        // A null next intent means web started no activity, such as a success screen.
        assertEquals(null, shadowOf(web).nextStartedActivity)
    }

    @Test
    fun bridgeBuyStarCardSuccessPostsItsEvent() {
        val web = openWeb().get()
        // Counting deliveries lets the wait require exactly one event rather than any.
        var heard = 0
        val listener = object : EventListener {
            override fun getEventName() = "event_buy_star_card_suc"
            override fun onEvent(event: BusEvent?) { heard++ }
        }
        EventBus.getInstance().register(listener)
        // The finally block unregisters even when the wait fails, so no listener stays on the
        // shared EventBus for later tests.
        try {
            web.buyStarCardSuccess()
            waitFor { heard == 1 }
        } finally {
            EventBus.getInstance().unregister(listener)
        }
        // Posting the event does not close the page.
        assertFalse(web.isFinishing)
    }
}
