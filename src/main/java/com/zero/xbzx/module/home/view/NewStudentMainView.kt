/*
 * Sets up the student home screen: a five-page fragment pager driven by a bottom tab bar, with the
 * centre study tab given its own icon, header views and a bouncing animation. setupViewPager
 * builds the fragments and adapter, then attaches a page listener that calls updateTabSelection
 * and swaps the study tab's visuals as page 2 is entered or left. currentPage holds the previously
 * selected page and is shared by the listener and startStudyAnimation, where -1 marks that no page
 * has been selected yet. setupViewPager must run before the lateinit fragment fields are read.
 * showStudyPopup anchors a bubble popup just above the study icon.
 */
package com.zero.xbzx.module.home.view

import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.animation.Animation
import android.view.animation.Interpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.zero.hyzx.student.R
import com.zero.xbzx.App
import com.zero.xbzx.common.mvp.base.BasePresenter2
import com.zero.xbzx.common.utils.BubblePopup
import com.zero.xbzx.common.utils.DensityUtils
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.chat.page.adapter.ViewPageFragmentAdapter
import com.zero.xbzx.module.home.presenter.NewStudentMainActivity
import com.zero.xbzx.module.home.presenter.OnlineFragment
import com.zero.xbzx.module.home.presenter.StudentVideoCourseFragment
import com.zero.xbzx.module.home.presenter.StudyFragment
import com.zero.xbzx.module.home.presenter.TogetherFragment
import com.zero.xbzx.module.usercenter.presenter.StudentUserCenterFragment
import com.zero.xbzx.widget.HackyViewPager
import kotlin.math.pow
import kotlin.math.sin

class NewStudentMainView : BasePresenter2<NewStudentMainActivity>() {

    private var onlineFragment: OnlineFragment? = null
    lateinit var videoCourseFragment: StudentVideoCourseFragment
    lateinit var studyFragment: StudyFragment
    lateinit var togetherFragment: TogetherFragment
    lateinit var userCenterFragment: StudentUserCenterFragment
    private var studyAnimation: Animation? = null
    /**
     * Stays -1 until the first onPageSelected call; the listener compares it with the new position
     * to tell whether page 2 is being left.
     */
    private var currentPage = -1
    /**
     * Builds a new animation on every call, replacing studyAnimation, and does nothing if the
     * study icon is not available; the delayed Runnable reads the field when it runs, so it starts
     * whichever animation was stored last.
     */
    private fun startStudyAnimation() {
        val view = activity?.findViewById<ImageView>(R.id.studyIv)
        if (!IntentUtils.isViewAvailable(view)) {
            return
        }
        // Y moves from 0 to 5dp scaled by the interpolator's output, so negative outputs lift the
        // icon upward instead of pushing it down.
        studyAnimation = TranslateAnimation(0F, 0F, 0F, DensityUtils.dp2px(5F).toFloat())
        studyAnimation!!.fillAfter = true
        studyAnimation!!.duration = 2000
        // With period 0.1 and duration 2000ms, the icon starts at -5dp, swings with a 200ms cycle
        // and ends at about 5/256 dp, so fillAfter leaves it almost exactly where it began.
        studyAnimation!!.interpolator = ElasticInterpolator(0.1F)
        // On first start the views are not laid out yet, so the animation is delayed
        if (currentPage == -1) {
            view!!.postDelayed(object : Runnable {
                override fun run() {
                    view.startAnimation(studyAnimation)
                }
            }, 1000)
        } else {
            view!!.startAnimation(studyAnimation)
        }
    }

    /**
     * List order fixes the page indexes used everywhere else: 0 online, 1 video course, 2 study, 3
     * together, 4 user centre.
     */
    private lateinit var fragments: MutableList<Fragment>

    /**
     * When the activity is invalid nothing is created, and reading the lateinit fragment fields
     * afterwards throws UninitializedPropertyAccessException.
     */
    fun setupViewPager() {
        if (!IntentUtils.isActivityInvalid(activity)) {
            fragments = mutableListOf()
            onlineFragment = OnlineFragment()
            videoCourseFragment = StudentVideoCourseFragment()
            studyFragment = StudyFragment()
            togetherFragment = TogetherFragment()
            userCenterFragment = StudentUserCenterFragment()
            fragments.add(onlineFragment!!)
            fragments.add(videoCourseFragment)
            fragments.add(studyFragment)
            fragments.add(togetherFragment)
            fragments.add(userCenterFragment)
            val pager = activity.findViewById<HackyViewPager>(R.id.viewPager)
            val supportFragmentManager = activity.supportFragmentManager
            pager.setAdapter(ViewPageFragmentAdapter(supportFragmentManager, fragments))
            // Restarts the bounce each time the study fragment reports its sheet visible; a false
            // value is ignored.
            studyFragment.sheetStateListener = { visible ->
                if (visible) {
                    startStudyAnimation()
                }
            }

            val hackyViewPager = activity.findViewById<HackyViewPager>(R.id.viewPager)
            hackyViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixel: Int) {
                }

                // Three cases by previous and new page. For example, going 2→4 restores the normal
                // study icon and header, 0→2 switches to the selected icon and animates, and 0→3
                // only stops any running animation.
                override fun onPageSelected(position: Int) {
                    if (IntentUtils.isActivityInvalid(activity)) {
                        return
                    }
                    val activity = activity
                    val studyIv = activity!!.findViewById<ImageView>(R.id.studyIv)
                    updateTabSelection(position)
                    val bottomTopSelectTopView = activity.findViewById<ImageView>(R.id.bottomTopSelectTopView)
                    val bottomTopView = activity.findViewById<ImageView>(R.id.bottomTopView)
                    // The currentPage != 2 check keeps a repeated selection of page 2 from
                    // restarting the animation.
                    if (position == 2 && currentPage != 2) {
                        studyIv.setImageResource(R.mipmap.ic_tab_study_selected)
                        bottomTopSelectTopView.setVisibility(View.VISIBLE)
                        bottomTopView.setVisibility(View.GONE)
                        startStudyAnimation()
                    } else if (currentPage == 2) {
                        bottomTopSelectTopView.setVisibility(View.GONE)
                        bottomTopView.setVisibility(View.VISIBLE)
                        studyIv.setImageResource(R.mipmap.ic_tab_study_normal)
                        studyIv.clearAnimation()
                    } else {
                        studyIv.clearAnimation()
                    }
                    // Updated only after the branches so that they compare against the page being
                    // left.
                    currentPage = position
                }
            })
            // While the pager is not yet laid out, this still fires onPageSelected(2) with
            // currentPage at -1, which is why startStudyAnimation delays its first start.
            hackyViewPager.setCurrentItem(2)
            // A limit of 5 keeps every one of the five pages alive, so switching tabs never
            // destroys a fragment's view.
            hackyViewPager.setOffscreenPageLimit(5)
            hackyViewPager.setLocked(true)
        }
    }

    /**
     * Marks exactly one tab's views as selected and clears the rest; an index outside 0..4 leaves
     * every state unchanged. The study tab has only an icon, so case 2 selects a single view.
     */
    fun updateTabSelection(index: Int) {
        if (IntentUtils.isActivityInvalid(activity)) {
            return
        }
        val activity = activity
        val onLineIv = activity.findViewById<ImageView>(R.id.onLineIv)
        val onLineTv = activity.findViewById<TextView>(R.id.onLineTv)
        val recommendIv = activity.findViewById<ImageView>(R.id.recommendIv)
        val recommendTv = activity.findViewById<TextView>(R.id.recommendTv)
        val studyIv = activity.findViewById<ImageView>(R.id.studyIv)
        val togetherIv = activity.findViewById<ImageView>(R.id.togetherIv)
        val togetherTv = activity.findViewById<TextView>(R.id.togetherTv)
        val myIv = activity.findViewById<ImageView>(R.id.myIv)
        val myTv = activity.findViewById<TextView>(R.id.myTv)

        when (index) {
            0 -> {
                onLineIv.setSelected(true)
                onLineTv.setSelected(true)
                recommendIv.setSelected(false)
                recommendTv.setSelected(false)
                studyIv.setSelected(false)
                togetherIv.setSelected(false)
                togetherTv.setSelected(false)
                myIv.setSelected(false)
                myTv.setSelected(false)
            }
            1 -> {
                onLineIv.setSelected(false)
                onLineTv.setSelected(false)
                recommendIv.setSelected(true)
                recommendTv.setSelected(true)
                studyIv.setSelected(false)
                togetherIv.setSelected(false)
                togetherTv.setSelected(false)
                myIv.setSelected(false)
                myTv.setSelected(false)
            }
            2 -> {
                onLineIv.setSelected(false)
                onLineTv.setSelected(false)
                recommendIv.setSelected(false)
                recommendTv.setSelected(false)
                studyIv.setSelected(true)
                togetherIv.setSelected(false)
                togetherTv.setSelected(false)
                myIv.setSelected(false)
                myTv.setSelected(false)
            }
            3 -> {
                onLineIv.setSelected(false)
                onLineTv.setSelected(false)
                recommendIv.setSelected(false)
                recommendTv.setSelected(false)
                studyIv.setSelected(false)
                togetherIv.setSelected(true)
                togetherTv.setSelected(true)
                myIv.setSelected(false)
                myTv.setSelected(false)
            }
            4 -> {
                onLineIv.setSelected(false)
                onLineTv.setSelected(false)
                recommendIv.setSelected(false)
                recommendTv.setSelected(false)
                studyIv.setSelected(false)
                togetherIv.setSelected(false)
                togetherTv.setSelected(false)
                myIv.setSelected(true)
                myTv.setSelected(true)
            }
        }
    }

    /**
     * Returns early for an invalid, finishing or destroyed activity, because showing a PopupWindow
     * over a window that is going away can throw a BadTokenException.
     */
    fun showStudyPopup() {
        if (IntentUtils.isActivityInvalid(activity)) {
            return
        }
        val activity = activity
        if (activity.isFinishing()) {
            return
        }
        if (activity.isDestroyed()) {
            return
        }
        val context = App.instance().context
        val builder = BubblePopup.PopupBuilder(context)
        builder.setView(R.layout.popup_study_bubble)
        builder.setAnimationStyle(R.style.popup_fade_anim)
        builder.setWidth(WRAP_CONTENT)
        builder.setHeight(WRAP_CONTENT)
        val layoutRes = builder.create()
        // getLocationInWindow fills this array with the icon's x and y in window coordinates.
        val location = intArrayOf(0, 0)
        activity.findViewById<ImageView>(R.id.studyIv).getLocationInWindow(location)
        val window = layoutRes.mPopupWindow
        // The popup does not take focus, so key events such as back still go to the activity.
        window.setFocusable(false)
        // Puts the bubble's top-left 5dp left of and 34dp above the icon's top-left corner.
        layoutRes.showAtLocation(activity.findViewById<ImageView>(R.id.studyIv), Gravity.TOP or Gravity.LEFT, location[0] - DensityUtils.dp2px(5F), location[1] - DensityUtils.dp2px(34F))
    }

    /**
     * Always jumps to the study page (index 2) whatever the selected flag says; the page listener
     * then updates tabs and animation.
     */
    fun selectHomePage(selected: Boolean) {
        val activity = activity
        if (activity != null) {
            val viewPager = activity.findViewById<HackyViewPager>(R.id.viewPager)
            viewPager?.setCurrentItem(2)
        }
    }

    fun getOnlineFragment(): OnlineFragment? = onlineFragment

    override fun getLayoutId(): Int {
        return R.layout.activity_new_student_main
    }

    // Damped sine oscillation that decays back to the start position
    class ElasticInterpolator(private val period: Float) : Interpolator {

        /**
         * Computes 2^(-8t)·sin(2π(t − period/4)/period). The −period/4 shift makes t=0 give
         * sin(−π/2) = −1. The amplitude halves every 1/8 of the run, and at t=1 with period 0.1
         * the result is −1/256.
         */
        override fun getInterpolation(input: Float): Float {
            return (2.0.pow((-8 * input).toDouble()) * sin(2 * Math.PI * (input - period / 4).toDouble() / period)).toFloat()
        }
    }
}
