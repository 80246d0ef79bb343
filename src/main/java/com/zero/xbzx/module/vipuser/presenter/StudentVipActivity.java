/*
 * Presents the student VIP plan screen in the MVP style of AppBaseActivity: StudentVipViewDelegate
 * owns the views and StudentVipBinder loads data for an education level or grade. onCreate applies
 * the count, time and UserIn intent extras, starts the first load from the education preference
 * and registers a pay-result subscriber on the event bus. Clicks open grade selection, the teacher
 * invitation or the star payment web page. A grade picked in SettingGradeActivity comes back
 * through onActivityResult and reloads the binder.
 */
package com.zero.xbzx.module.vipuser.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.StarConfig;
import com.zero.xbzx.api.user.model.enums.Grade;
import com.zero.xbzx.common.event.EventBus;
import com.zero.xbzx.common.mvp.AppBaseActivity;
import com.zero.xbzx.common.statistics.EventTracker2;
import com.zero.xbzx.module.login.model.CommonPrefs;
import com.zero.xbzx.module.login.model.UserPrefs;
import com.zero.xbzx.module.chat.presenter.SettingGradeActivity;
import com.zero.xbzx.module.evaluation.event.EventSubscriber;
import com.zero.xbzx.module.h5.WebActivity;
import com.zero.xbzx.module.login.model.UserLabel;
import com.zero.xbzx.module.usercenter.presenter.InviteTeacherActivity;
import com.zero.xbzx.module.vipplan.binder.StudentVipBinder;
import com.zero.xbzx.module.vipuser.view.StudentVipViewDelegate;
import com.zero.xbzx.widget.IEmptyRecyclerView;

import kotlin.Unit;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StudentVipActivity extends AppBaseActivity<StudentVipViewDelegate, StudentVipBinder> {
    /**
     * Grade value handed to SettingGradeActivity. It starts from UserPrefs and is replaced by the
     * display name of a newly picked grade.
     */
    private String grade;
    /**
     * Taken from the "is_finish" extra; false when the extra is absent.
     */
    public boolean finishOnExit;
    /**
     * Forwards each pay-result status to onPayResult; it is registered in onCreate.
     */
    private EventSubscriber eventReceiver = new EventSubscriber(v -> onPayResult(v));

    @Override
    public StudentVipBinder getDataBinder() {
        return new StudentVipBinder();
    }

    /**
     * Formats a millisecond timestamp as year-month-day in the default time zone, creating a new
     * formatter on each call.
     */
    public String formatTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(new Date(time));
    }

    @Override
    protected void bindEventListener() {
        mViewDelegate.setOnClickListener(v -> onViewClick(v), R.id.image_close, R.id.ll_subject, R.id.tv_open_star, R.id.tv_invite_teache);
    }

    private void onViewClick(View v) {
        if (v.getId() == R.id.image_close) {
            finish();
        } else if (v.getId() == R.id.ll_subject) {
            // Request code 1 is the one matched in onActivityResult.
            Intent loginIntent = new Intent(StudentVipActivity.this, SettingGradeActivity.class);
            loginIntent.putExtra("update", false);
            loginIntent.putExtra("grade_data", grade);
            loginIntent.putExtra("info", 1);
            startActivityForResult(loginIntent, 1);
        } else if (v.getId() == R.id.tv_invite_teache) {
            Intent intent = new Intent(StudentVipActivity.this, InviteTeacherActivity.class);
            intent.putExtra("invite_user_type", 2);
            startActivity(intent);
            EventTracker2.track(53);
        } else if (v.getId() == R.id.tv_open_star) {
            // Without a star config, the tap does nothing.
            StarConfig starConfig = CommonPrefs.getStarConfig();
            if (starConfig != null) {
                // Makes the next pay result close this screen instead of refreshing it.
                mViewDelegate.openedStarPay = true;
                Intent intent = new Intent(StudentVipActivity.this, WebActivity.class);
                // Falls back to a fixed page when the config has no payment URL.
                if (TextUtils.isEmpty(starConfig.getStarPayUrl())) {
                    intent.putExtra("intent_key_for_web_view", "http://service.example/h5/star/pay.html");
                } else {
                    intent.putExtra("intent_key_for_web_view", starConfig.getStarPayUrl());
                }
                startActivity(intent);
            }
        }
    }


    /**
     * Reload callback for the empty list view. It reloads from the education preference, not from
     * a grade picked on this screen.
     */
    private Unit reloadData() {
        mBinder.load(UserPrefs.getEducation());
        return null;
    }

    @Override
    protected Class<StudentVipViewDelegate> getViewDelegateClass() {
        return StudentVipViewDelegate.class;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            Serializable serializable = data.getSerializableExtra("grade_data");
            if (serializable instanceof UserLabel) {
                UserLabel gradeInfo = (UserLabel) serializable;
                // Uses only the first grade, so the array must not be empty. The binder gets the
                // raw value; grade is then converted to its name for the next SettingGradeActivity
                // launch.
                grade = gradeInfo.getGrades()[0];
                mBinder.load(grade);
                grade = Grade.getGradeName(grade);
                mViewDelegate.setAcademic(gradeInfo.getAcademic());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishOnExit = getIntent().getBooleanExtra("is_finish", false);
        int count = getIntent().getIntExtra("count", 0);
        mViewDelegate.setCount(count);
        mBinder.load(UserPrefs.getEducation());
        ((IEmptyRecyclerView) mViewDelegate.findView(R.id.erv_teacher)).setReloadClickListener(() -> reloadData());
        // Without a "time" extra this is 0, which formats to the epoch date.
        long time = getIntent().getLongExtra("time", 0);
        if (getIntent().getStringExtra("UserIn") != null) {
            mViewDelegate.showUserIn();
        }
        mViewDelegate.setTime(formatTime(time));
        EventBus.getInstance().register(eventReceiver);
        // Set after the first load, so that load uses the education preference rather than this
        // grade.
        grade = UserPrefs.getGrade();
    }


    /**
     * Ignored once the delegate is gone; the status value itself is never examined.
     */
    private void onPayResult(int status) {
        if (mViewDelegate != null) {
            if (mViewDelegate.payDialog != null)
                mViewDelegate.payDialog.dismiss();
            if (mViewDelegate.openedStarPay)
                finish();
            else
                mViewDelegate.refreshPayState();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(eventReceiver);
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen restarts paging from the first page before reloading.
        mViewDelegate.page = 0;
        mViewDelegate.reload();
    }
}
