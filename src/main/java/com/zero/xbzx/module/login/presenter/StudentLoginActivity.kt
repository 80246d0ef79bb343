/*
 * Runs the student login screen: a manual list, fragmentStack, tracks which login fragments are
 * showing, and each show or back step adjusts the title bar buttons to match the top fragment.
 * handleBack and onClick read the top of that list, so each list change must be paired with a
 * matching fragment transaction. At startup the activity also works out the promotion channel
 * number. It first uses a stored value in 1000..1999, then a JSON file in app storage, and
 * otherwise writes a default. That lookup runs on the activity's own Default-dispatcher scope,
 * which onDestroy cancels.
 */
package com.zero.xbzx.module.login.presenter

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.google.gson.reflect.TypeToken
import com.zero.xbzx.common.mvp.permission.PermissionCallback
import com.zero.xbzx.common.okhttp.GsonCreator
import com.zero.xbzx.common.analytics.EventTracker
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.AppStorage
import com.zero.xbzx.module.home.presenter.NewStudentMainActivity
import com.zero.xbzx.module.login.model.CommonPrefs
import com.zero.xbzx.student.MainApplication
import com.zero.hyzx.student.R
import com.zero.xbzx.ui.TitleBarLayout
import com.zero.xbzx.ui.chatview.takevideo.utils.FileUtils
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The delegated scope runs launch() on Dispatchers.Default, so the channel lookup's
 * file and prefs work stays off the main thread.
 */
class StudentLoginActivity : LoginActivity(), View.OnClickListener, CoroutineScope by CoroutineScope(Dispatchers.Default + Job()) {
    /**
     * Assigned in onCreate, so every title-bar method here must only run after onCreate.
     */
    private lateinit var titleView: TitleBarLayout

    /**
     * With one entry left, back either leaves the alternate login mode or closes the activity.
     * Otherwise it drops the top entry from fragmentStack and pops the fragment back stack to
     * match.
     */
    override fun handleBack() {
        when {
            fragmentStack.size == 1 -> {
                if (loginFragment.isLoginSwitched) {
                    loginFragment.showPasswordLogin()
                    titleView.run {
                        leftIconView.visibility = View.GONE
                        leftTitleView.visibility = View.VISIBLE
                    }
                } else {
                    finish()
                }
            }
            fragmentStack.size > 0 -> {
                // The entry is removed before the type check, so the two delegating branches below
                // leave fragmentStack one shorter even though they skip popBackStack.
                val fragment = fragmentStack.removeAt(fragmentStack.size - 1)

                when (fragment) {
                    codeFragment -> {
                        codeFragment = null
                        titleView.leftIconView.visibility = View.GONE
                        // Shows the title-bar button that the now-exposed fragment expects. For
                        // example, with [login, code] the stack becomes [login] and the left title
                        // becomes visible again.
                        if (fragmentStack.size > 0) {
                            when (fragmentStack[fragmentStack.size - 1]) {
                                bindPhoneFragment -> titleView.rightTitleView.visibility = View.GONE
                                loginFragment -> titleView.leftTitleView.visibility = View.VISIBLE
                            }
                        }
                    }
                    // The fragment handles its own back press, and the early return skips
                    // popBackStack.
                    bindPhoneFragment -> {
                        bindPhoneFragment.handleBackPress()
                        return
                    }
                    createPasswordFragment -> {
                        createPasswordFragment.handleBackPress()
                        return
                    }
                }

                supportFragmentManager.popBackStack()
            }
        }
    }

    /**
     * An existing fragment is reused, so args only take effect when the fragment is first created;
     * the same holds in showSetPassword and showLoginCode.
     */
    override fun showBindPhone(args: Bundle?) {
        if (bindPhoneFragment == null) {
            bindPhoneFragment = StudentBindPhoneFragment().apply {
                arguments = args
            }
        }
        showFragment(bindPhoneFragment)

        titleView.run {
            leftIconView.visibility = View.GONE
            leftTitleView.visibility = View.GONE
            rightTitleView.visibility = View.VISIBLE
        }
    }

    override fun showSetPassword(args: Bundle?) {
        if (createPasswordFragment == null) {
            createPasswordFragment = SettingPasswordFragment().apply {
                arguments = args
            }
        }
        showFragment(createPasswordFragment)

        titleView.run {
            leftIconView.visibility = View.GONE
            leftTitleView.visibility = View.GONE
        }
    }

    override fun showLoginCode(args: Bundle?) {
        if (codeFragment == null) {
            codeFragment = StudentLoginCodeFragment().apply {
                arguments = args
            }
        }
        showFragment(codeFragment)

        // The left icon is the back button for the code step; handleBack hides it again when the
        // code fragment is popped.
        titleView.run {
            leftIconView.visibility = View.VISIBLE
            leftTitleView.visibility = View.GONE
            rightTitleView.visibility = View.GONE
        }
    }

    override fun resetTitleBar() {
        titleView.run {
            leftIconView.visibility = View.VISIBLE
            leftTitleView.visibility = View.GONE
            rightTitleView.visibility = View.GONE
        }
    }

    /**
     * btn_next and btn_skip act on the top of fragmentStack, which onCreate ensures holds at least
     * the login fragment.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_left -> handleBack()
            R.id.btn_next -> {
                val fragment = fragmentStack[fragmentStack.size - 1]
                when (fragment) {
                    loginFragment -> {
                        // Toggles between the two login modes, and the right button's text always
                        // names the mode the user can switch to: "phone verification code login"
                        // while passwords are shown, "password login" while SMS codes are shown.
                        if (loginFragment.isSmsCodeLogin) {
                            loginFragment.showPasswordLogin()
                            titleView.rightTitleView.text = "手机验证码登录"
                        } else {
                            loginFragment.showSmsCodeLogin()
                            titleView.rightTitleView.text = "密码登录"
                        }
                    }
                    createPasswordFragment -> createPasswordFragment.submitPassword()
                    bindPhoneFragment -> handleBack()
                }
            }
            // On the bind-phone step, skip behaves like back; anywhere else it records the event,
            // opens the main screen as a guest, and closes login.
            R.id.btn_skip -> {
                var fragment = fragmentStack[fragmentStack.size - 1]
                if (fragment == bindPhoneFragment) {
                    handleBack()
                } else {
                    EventTracker.track("loginTouristInto")
                    val intent = Intent(this, NewStudentMainActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_login)

        titleView = findViewById<View>(R.id.titleBar) as TitleBarLayout
        titleView.run {
            leftIconView.visibility = View.GONE

            // The login fragment is added first as the base of the stack; handleBack's
            // single-entry case depends on it staying at index 0.
            loginFragment = LoginFragment()
            supportFragmentManager.beginTransaction().add(R.id.fragment_container, loginFragment).commit()
            fragmentStack.add(loginFragment)

            leftIconView.setOnClickListener(this@StudentLoginActivity)
            leftTitleView.setOnClickListener(this@StudentLoginActivity)
            rightTitleView.setOnClickListener(this@StudentLoginActivity)
            setTitleBarState(false, 0)
            titleView.rightTitleView.visibility = View.GONE
        }

        // 请求文件读写权限
        if (checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // 获取推广渠道号
            getPopularizeChannel()
        } else if (!isChannelInRange(CommonPrefs.getPopularizeChannel())) {
            // A permission request is made only when access is missing and the stored channel is
            // outside 1000..1999; with a valid stored channel and no permission, no lookup runs
            // here.
            requestPermission("需要申请开通系统文件读写权限", arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE), object : PermissionCallback {
                override fun onGetPermission() {
                    getPopularizeChannel()
                }

                override fun onPermissionDenied() {
                    ToastUtils.show("需要开通文件读写权限，请到设置中打开权限！")
                }
            })
        }
    }

    /**
     * Cancels the scope's coroutines before the activity is torn down, so a lookup still in flight
     * does not outlive the screen.
     */
    override fun onDestroy() {
        if (IntentUtils.isValid(coroutineContext[Job])) cancel()
        super.onDestroy()
    }

    /**
     * Both ends are inclusive: 1000 and 1999 count as valid, while 999 and 2000 do not.
     */
    private fun isChannelInRange(channel: Int) = channel in 1000..1999

    /**
     * The lookup order is the stored prefs value, then the JSON file, then a default. For example,
     * a stored 1500 is used directly. A stored 0 with a file holding {"popularizeChannel":1200}
     * sets both the app value and prefs to 1200.
     */
    private fun getPopularizeChannel() {
        launch {
            async {
                val localChannel = CommonPrefs.getPopularizeChannel()

                if (isChannelInRange(localChannel)) { // 使用有效的本地渠道号
                    MainApplication.popularizeChannel = localChannel
                } else {
                    // 初始化存储目录
                    AppStorage.ensureDirs()
                    val docDirPath = AppStorage.getStoragePath()

                    // The file sits in the app storage directory, and ensureDirs runs first so
                    // that the path exists before any read or write.
                    val f = File("$docDirPath${File.separator}.popularize_channel.json")
                    val json = if (f.exists()) FileUtils.readStringFromFile(f) else null // 读取推广渠道号文件

                    if (!json.isNullOrBlank()) {
                        // The file content is parsed as a string-to-Int map, and only the
                        // popularizeChannel key is read.
                        val map: Map<String, Int> = GsonCreator.getGson().fromJson<Map<String, Int>>(json, object : TypeToken<Map<String, Int>>() {}.type)
                        if (!map.isNullOrEmpty()) {
                            val channel = map["popularizeChannel"]
                            if (IntentUtils.isValid(channel)) {
                                MainApplication.popularizeChannel = channel!!
                                CommonPrefs.setPopularizeChannel(channel)
                            }
                        }
                    } else {
                        // 写入默认渠道号
                        if (!isChannelInRange(localChannel)) {
                            // If there is no stored value and the file is missing or blank, 7 is
                            // written to both prefs and the file.
                            // MainApplication.popularizeChannel is not set on this path.
                            CommonPrefs.setPopularizeChannel(7)
                            FileUtils.writeFile(GsonCreator.getGson().toJson(mapOf("popularizeChannel" to 7)), f, false)
                        }
                    }
                }
            }
        }
    }
}
