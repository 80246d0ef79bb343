/*
 * Shows one of five study-group list screens inside the common dialog activity, picked by the
 * inherited modeType. commitModeFragment maps modeType 1 to 5 onto one fixed fragment class. It
 * creates that fragment the first time it is needed, gives it the launching intent's extras as
 * arguments and passes it to showFragment. Fragment instances are kept in fields, so a repeat call
 * for the same mode reuses the same instance and only replaces its arguments. getCachedView stores
 * findViewById results in a map keyed by view id, which is created on first use.
 */
package com.zero.xbzx.module.studygroup

import android.view.View
import com.zero.xbzx.CommonDialogActivity
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.studygroup.presenter.ClearWorkTaskListFragment
import com.zero.xbzx.module.studygroup.presenter.ClockTaskListFragment
import com.zero.xbzx.module.studygroup.presenter.TimingInviteMemberFragment
import com.zero.xbzx.module.studygroup.presenter.TopicTaskListFragment
import com.zero.xbzx.module.studygroup.presenter.WorkChangeListFragment

/**
 * Picks the fragment through the inherited commitModeFragment hook and serves view lookups through
 * getCachedView.
 */
class StudentCommonDialogActivity : CommonDialogActivity() {

    /**
     * Each of these five fields holds at most one instance of its fragment class, and it stays
     * null until its mode is first committed.
     */
    private var clockFragment: ClockTaskListFragment? = null
    private var topicFragment: TopicTaskListFragment? = null
    private var clearWorkFragment: ClearWorkTaskListFragment? = null
    private var workChangeFragment: WorkChangeListFragment? = null
    private var timingInviteFragment: TimingInviteMemberFragment?=null
    /**
     * Created on first use in getCachedView rather than at construction, so it stays null until a
     * view is requested.
     */
    private var viewCache: HashMap<Int, View?>? = null//view的缓存

    /**
     * Resolves modeType to a fragment class in two steps: an outer when on the number, then an
     * inner when on a class literal. With modeType 3, for example, the inner subject is
     * ClearWorkTaskListFragment::class.java, so only the clearWorkFragment branch runs.
     */
    override fun commitModeFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        // Any modeType outside 1 to 5 matches no branch, so no fragment is created or shown.
        when (modeType) {
            1 -> {
                // intent.extras is null when the launching intent carries no extras, and in that
                // case the fragment receives null arguments.
                val intent = intent
                val extras = intent.extras
                // The subject is a class literal, so it equals only the branch with the same
                // literal, and mode 1 always ends in the clock task list.
                when (ClockTaskListFragment::class.java) {
                    ClockTaskListFragment::class.java -> {
                        // Lazy creation means a second commit in mode 1 reuses the earlier
                        // ClockTaskListFragment instead of building a new one.
                        if (clockFragment == null) {
                            clockFragment = ClockTaskListFragment()
                        }
                        // Arguments are reassigned on every call, so a reused fragment gets the
                        // current intent's extras, not those it was first given.
                        clockFragment?.arguments = extras
                        showFragment(clockFragment!!)
                    }
                    TopicTaskListFragment::class.java -> {
                        if (topicFragment == null) {
                            topicFragment = TopicTaskListFragment()
                        }
                        topicFragment?.arguments = extras
                        showFragment(topicFragment!!)
                    }
                    ClearWorkTaskListFragment::class.java -> {
                        if (clearWorkFragment == null) {
                            clearWorkFragment = ClearWorkTaskListFragment()
                        }
                        clearWorkFragment?.arguments = extras
                        showFragment(clearWorkFragment!!)
                    }
                    WorkChangeListFragment::class.java -> {
                        if (workChangeFragment == null) {
                            workChangeFragment = WorkChangeListFragment()
                        }
                        workChangeFragment?.arguments = extras
                        showFragment(workChangeFragment!!)
                    }
                    TimingInviteMemberFragment::class.java -> {
                        // Unlike the other branches, this one decides whether to create the invite
                        // fragment through IntentUtils.isNull rather than a direct null
                        // comparison.
                        if (IntentUtils.isNull(timingInviteFragment)) {
                            timingInviteFragment = TimingInviteMemberFragment()
                        }
                        timingInviteFragment!!.arguments = extras
                        showFragment(timingInviteFragment!!)
                    }
                }
            }
            // Mode 2: the inner subject is TopicTaskListFragment::class.java, so only the
            // topicFragment branch below runs.
            2 -> {
                val intent = intent
                val extras = intent.extras
                // Equal class objects decide the match here, so changing this literal changes
                // which screen mode 2 opens.
                when (TopicTaskListFragment::class.java) {
                    ClockTaskListFragment::class.java -> {
                        if (clockFragment == null) {
                            clockFragment = ClockTaskListFragment()
                        }
                        clockFragment?.arguments = extras
                        showFragment(clockFragment!!)
                    }
                    TopicTaskListFragment::class.java -> {
                        if (topicFragment == null) {
                            topicFragment = TopicTaskListFragment()
                        }
                        topicFragment?.arguments = extras
                        showFragment(topicFragment!!)
                    }
                    ClearWorkTaskListFragment::class.java -> {
                        if (clearWorkFragment == null) {
                            clearWorkFragment = ClearWorkTaskListFragment()
                        }
                        clearWorkFragment?.arguments = extras
                        showFragment(clearWorkFragment!!)
                    }
                    WorkChangeListFragment::class.java -> {
                        if (workChangeFragment == null) {
                            workChangeFragment = WorkChangeListFragment()
                        }
                        workChangeFragment?.arguments = extras
                        showFragment(workChangeFragment!!)
                    }
                    TimingInviteMemberFragment::class.java -> {
                        if (IntentUtils.isNull(timingInviteFragment)) {
                            timingInviteFragment = TimingInviteMemberFragment()
                        }
                        timingInviteFragment!!.arguments = extras
                        showFragment(timingInviteFragment!!)
                    }
                }
            }
            // Mode 3: the constant subject below selects the ClearWorkTaskListFragment branch.
            3 -> {
                val intent = intent
                val extras = intent.extras
                // Only the branch whose literal equals this class runs, and it lazily creates
                // clearWorkFragment and shows it.
                when (ClearWorkTaskListFragment::class.java) {
                    ClockTaskListFragment::class.java -> {
                        if (clockFragment == null) {
                            clockFragment = ClockTaskListFragment()
                        }
                        clockFragment?.arguments = extras
                        showFragment(clockFragment!!)
                    }
                    TopicTaskListFragment::class.java -> {
                        if (topicFragment == null) {
                            topicFragment = TopicTaskListFragment()
                        }
                        topicFragment?.arguments = extras
                        showFragment(topicFragment!!)
                    }
                    ClearWorkTaskListFragment::class.java -> {
                        if (clearWorkFragment == null) {
                            clearWorkFragment = ClearWorkTaskListFragment()
                        }
                        clearWorkFragment?.arguments = extras
                        showFragment(clearWorkFragment!!)
                    }
                    WorkChangeListFragment::class.java -> {
                        if (workChangeFragment == null) {
                            workChangeFragment = WorkChangeListFragment()
                        }
                        workChangeFragment?.arguments = extras
                        showFragment(workChangeFragment!!)
                    }
                    TimingInviteMemberFragment::class.java -> {
                        if (IntentUtils.isNull(timingInviteFragment)) {
                            timingInviteFragment = TimingInviteMemberFragment()
                        }
                        timingInviteFragment!!.arguments = extras
                        showFragment(timingInviteFragment!!)
                    }
                }
            }
            // Mode 4: the constant subject below selects the WorkChangeListFragment branch.
            4 -> {
                val intent = intent
                val extras = intent.extras
                // The workChangeFragment branch runs, and it reuses the field once it has been
                // set.
                when (WorkChangeListFragment::class.java) {
                    ClockTaskListFragment::class.java -> {
                        if (clockFragment == null) {
                            clockFragment = ClockTaskListFragment()
                        }
                        clockFragment?.arguments = extras
                        showFragment(clockFragment!!)
                    }
                    TopicTaskListFragment::class.java -> {
                        if (topicFragment == null) {
                            topicFragment = TopicTaskListFragment()
                        }
                        topicFragment?.arguments = extras
                        showFragment(topicFragment!!)
                    }
                    ClearWorkTaskListFragment::class.java -> {
                        if (clearWorkFragment == null) {
                            clearWorkFragment = ClearWorkTaskListFragment()
                        }
                        clearWorkFragment?.arguments = extras
                        showFragment(clearWorkFragment!!)
                    }
                    WorkChangeListFragment::class.java -> {
                        if (workChangeFragment == null) {
                            workChangeFragment = WorkChangeListFragment()
                        }
                        workChangeFragment?.arguments = extras
                        showFragment(workChangeFragment!!)
                    }
                    TimingInviteMemberFragment::class.java -> {
                        if (IntentUtils.isNull(timingInviteFragment)) {
                            timingInviteFragment = TimingInviteMemberFragment()
                        }
                        timingInviteFragment!!.arguments = extras
                        showFragment(timingInviteFragment!!)
                    }
                }
            }
            // Mode 5: the constant subject below selects the TimingInviteMemberFragment branch.
            5 ->{
                val intent = intent
                val extras = intent.extras
                // The timingInviteFragment branch runs, and its !! assertions depend on the
                // creation step just above it.
                when (TimingInviteMemberFragment::class.java) {
                    ClockTaskListFragment::class.java -> {
                        if (clockFragment == null) {
                            clockFragment = ClockTaskListFragment()
                        }
                        clockFragment?.arguments = extras
                        showFragment(clockFragment!!)
                    }
                    TopicTaskListFragment::class.java -> {
                        if (topicFragment == null) {
                            topicFragment = TopicTaskListFragment()
                        }
                        topicFragment?.arguments = extras
                        showFragment(topicFragment!!)
                    }
                    ClearWorkTaskListFragment::class.java -> {
                        if (clearWorkFragment == null) {
                            clearWorkFragment = ClearWorkTaskListFragment()
                        }
                        clearWorkFragment?.arguments = extras
                        showFragment(clearWorkFragment!!)
                    }
                    WorkChangeListFragment::class.java -> {
                        if (workChangeFragment == null) {
                            workChangeFragment = WorkChangeListFragment()
                        }
                        workChangeFragment?.arguments = extras
                        showFragment(workChangeFragment!!)
                    }
                    TimingInviteMemberFragment::class.java -> {
                        if (IntentUtils.isNull(timingInviteFragment)) {
                            timingInviteFragment = TimingInviteMemberFragment()
                        }
                        timingInviteFragment!!.arguments = extras
                        showFragment(timingInviteFragment!!)

                    }
                }
            }

        }
        // The transaction is committed after the mode switch, including when no branch matched.
        transaction.commit()
    }

    /*根据控件id获得控件实例*/
    override fun getCachedView(viewId: Int): View? {
        // The map is created on the first call, so callers never see a null cache.
        if (viewCache == null) {
            viewCache = HashMap()
        }

        //先检查缓存
        var targetView: View? = viewCache!![viewId]
        // A miss and a stored null both read as null, so an id whose earlier lookup found nothing
        // is looked up again on every call.
        if (targetView == null) {
            // The lookup searches this activity's own view hierarchy for the id.
            targetView = findViewById(viewId)
            // The result is stored even when it is null. For example, a first call for an existing
            // id runs findViewById once, and later calls for that id return the cached view.
            viewCache!![viewId] = targetView
        }
        // The same View instance is returned on every call until the cache is dropped with the
        // activity.
        return targetView
    }
}
