package com.zero.xbzx.module.login.presenter;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zero.hyzx.student.R;
import com.zero.xbzx.common.mvp.AppBaseActivity;
import com.zero.xbzx.common.mvp.base.BaseMvpView;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.module.login.presenter.fragment.BindPhoneFragment;
import com.zero.xbzx.module.login.presenter.fragment.CreatePasswordFragment;
import com.zero.xbzx.module.login.presenter.fragment.LoginCodeFragment;
import com.zero.xbzx.module.login.presenter.fragment.NewLoginFragment;
import com.zero.xbzx.ui.TitleBarLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the login screen: a title bar ({@code R.id.titleBar}) and a fragment container
 * ({@code R.id.fragment_container}) whose screens (login, SMS code, bind phone, set password) are
 * kept in {@link #fragmentStack}, the top one last. The title bar's back icon, left text (guest
 * entry) and right text get the ids btn_left, btn_skip and btn_next.
 * Started with the extra {@link #EXTRA_ACTION} = {@link #ACTION_BIND_PHONE} or
 * {@link #ACTION_SET_PASSWORD}, it opens that screen over the login form (account security).
 */
public abstract class LoginActivity extends AppBaseActivity<BaseMvpView, DataBinder<?, ?>> {
    public static final String EXTRA_ACTION = "login_action";
    public static final String ACTION_BIND_PHONE = "bind_phone";
    public static final String ACTION_SET_PASSWORD = "set_password";

    protected final List<Fragment> fragmentStack = new ArrayList<>();
    protected NewLoginFragment loginFragment;
    protected LoginCodeFragment codeFragment;
    protected BindPhoneFragment bindPhoneFragment;
    protected CreatePasswordFragment createPasswordFragment;

    /** Back: the subclass decides per screen. */
    public abstract void handleBack();

    public abstract void showBindPhone(@Nullable Bundle args);

    public abstract void showSetPassword(@Nullable Bundle args);

    /** The SMS-code screen; args carry "phone". */
    public abstract void showLoginCode(@Nullable Bundle args);

    /** Title bar for a screen below the login form: back icon only. */
    public abstract void resetTitleBar();

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View bar = findViewById(R.id.titleBar);
        if (bar instanceof TitleBarLayout) {
            TitleBarLayout titleBar = (TitleBarLayout) bar;
            titleBar.getLeftIconView().setId(R.id.btn_left);
            titleBar.getLeftTitleView().setId(R.id.btn_skip);
            titleBar.getRightTitleView().setId(R.id.btn_next);
            titleBar.getLeftTitleView().setText("随便看看");
            titleBar.getRightTitleView().setText("跳过");
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        String action = getIntent().getStringExtra(EXTRA_ACTION);
        if (ACTION_BIND_PHONE.equals(action)) {
            showBindPhone(null);
        } else if (ACTION_SET_PASSWORD.equals(action)) {
            showSetPassword(null);
        }
    }

    /**
     * The login form's title bar: with {@code showBack} the back icon (the form is switched to SMS
     * login), otherwise the guest entry; {@code rightTextRes} (0 = none) is shown on the right.
     */
    public void setTitleBarState(boolean showBack, int rightTextRes) {
        View bar = findViewById(R.id.titleBar);
        if (!(bar instanceof TitleBarLayout)) {
            return;
        }
        TitleBarLayout titleBar = (TitleBarLayout) bar;
        titleBar.getLeftIconView().setVisibility(showBack ? View.VISIBLE : View.GONE);
        titleBar.getLeftTitleView().setVisibility(showBack ? View.GONE : View.VISIBLE);
        if (rightTextRes == 0) {
            titleBar.getRightTitleView().setVisibility(View.GONE);
        } else {
            titleBar.getRightTitleView().setText(rightTextRes);
            titleBar.getRightTitleView().setVisibility(View.VISIBLE);
        }
    }

    /** Puts {@code fragment} on top of the current screen (back pops it) and on {@link #fragmentStack}. */
    public void showFragment(@Nullable Fragment fragment) {
        if (fragment == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!fragmentStack.isEmpty()) {
            Fragment top = fragmentStack.get(fragmentStack.size() - 1);
            if (top != fragment && top.isAdded()) {
                transaction.hide(top);
            }
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.fragment_container, fragment);
        }
        transaction.addToBackStack(null).commitAllowingStateLoss();
        fragmentStack.remove(fragment);
        fragmentStack.add(fragment);
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }
}
