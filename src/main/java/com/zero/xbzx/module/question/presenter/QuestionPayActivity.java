/*
 * Lets a student pick how to pay for a question (balance, question card or star monthly card), an
 * optional voucher and a teacher, then submit the order. onCreate reads the group, teacher, card
 * id, ask result and question params from the Intent and starts the PayBinder loads. Clicks,
 * event-bus listeners and activity results update the shared payMode, voucher and teacher fields;
 * the delegate holds the views and the selected answer item. submitOrder reads that shared state
 * and sends the matching PayBinder payment call, or opens a recharge, exchange, sign-in or web
 * page when funds or cards are missing.
 */
package com.zero.xbzx.module.question.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.AskQuestionParams;
import com.zero.xbzx.api.chat.model.StarConfig;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.chat.model.entities.AskResult;
import com.zero.xbzx.api.pay.model.VoucherInfo;
import com.zero.xbzx.api.question.model.ReportTeacherEntity;
import com.zero.xbzx.common.event.BusEvent;
import com.zero.xbzx.common.event.EventListener;
import com.zero.xbzx.common.event.EventBus;
import com.zero.xbzx.common.mvp.AppBaseActivity;
import com.zero.xbzx.common.utils.ToastUtils;
import com.zero.xbzx.common.utils.ClickUtils;
import com.zero.xbzx.download.AmountFormatter;
import com.zero.xbzx.module.activitycenter.presenter.SignInActivity;
import com.zero.xbzx.module.evaluation.event.EventSubscriber;
import com.zero.xbzx.module.h5.WebActivity;
import com.zero.xbzx.module.money.presenter.StudentRechargeActivity;
import com.zero.xbzx.module.money.presenter.VoucherExchangeRecordActivity;
import com.zero.xbzx.module.login.model.CommonPrefs;
import com.zero.xbzx.module.chat.data.PayBinder;
import com.zero.xbzx.module.chat.view.QuestionPayDelegate;
import com.zero.xbzx.module.vipuser.presenter.StudentVipActivity;
import com.zero.xbzx.module.vipuser.presenter.StudentVipPaySuccessActivity;

import java.io.Serializable;
import java.text.DecimalFormat;

import org.webrtc.RTCH264Util;

public class QuestionPayActivity extends AppBaseActivity<QuestionPayDelegate, PayBinder> {

    /**
     * Group read from the "groupInfo" extra; onCreate reads its group id and subject value for
     * loadTeachers, and every payment call receives it.
     */
    private AoGroup groupInfo;

    // 0: 余额支付, 1: 提问次卡支付, 2: 星星月卡支付
    public int payMode = 0;
    /**
     * Voucher picked through the "select_pay_voucher" event; its amount is subtracted from the
     * item price in the same hundredths units as the price.
     */
    public VoucherInfo voucher;

    /**
     * Stays empty unless a teacher arrives in the Intent or from the request-1000 result; payments
     * send it only while the specified-teacher view is selected.
     */
    private String teacherUsername = "";// 指定老师的username
    /**
     * Static, so all instances share it and each onCreate overwrites it from the Intent, possibly
     * with null; TextUtils.isEmpty checks treat null and empty alike.
     */
    public static String selectedTeacherCardId = "";
    /**
     * May be null; the params are only reloaded when present and their subject value is non-empty.
     */
    private AskQuestionParams questionParams;
    /**
     * Last amount text built for the pay button, in the price units divided by 100 with one
     * decimal place.
     */
    private String payAmountText; // 支付数量
    /**
     * Value 2 makes the teacher field read-only when a teacher card id is given, and values 1 and
     * 2 keep the "free question" text off the button.
     */
    private int entrance = 0;   // 进入支付页面的入口

    public int getEntrance() {
        return entrance;
    }

    public void setEntrance(int entrance) {
        this.entrance = entrance;
    }

    /**
     * Created once on first use and kept so onDestroy can detach its listener.
     */
    private RTCH264Util h264Util;

    /**
     * Only the support callback continues: it calls submitOrder, while the no-support and dismiss
     * callbacks do nothing, so the order is dropped in those cases.
     */
    public void checkH264Support() {
        if (h264Util == null) {
            h264Util = new RTCH264Util();
            h264Util.setH264Listener(new RTCH264Util.IsSupportH264Listener() {
                @Override
                public void onSupport() {
                    submitOrder();
                }

                @Override
                public void onNoSupport() {

                }

                @Override
                public void onDismiss() {

                }
            });
        }
        h264Util.isSupportH264("当前手机暂不支持视频通话功能，建议更换其他手机或选择其他讲解方式");
    }

    /**
     * Posts the same cancel event as the back icon, so other listeners learn the question was
     * abandoned by either route.
     */
    @Override
    public void onBackPressed() {
        EventBus.getInstance().post(new BusEvent("student_question_cancel"));
        super.onBackPressed();
    }

    /**
     * The order matters: the delegate must be bound and the teacher views set before initViews,
     * and the listeners are registered before loads start so their events are not missed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to 0 when the extra is missing.
        entrance = getIntent().getIntExtra("question_entrance", 0);
        groupInfo = (AoGroup) getIntent().getSerializableExtra("groupInfo");
        // No voucher applies until the picker posts one.
        selectedTeacherCardId = getIntent().getStringExtra("select_Teacher_card_id");
        // Null means no voucher until one is selected.
        voucher = null;

        // Binds the group before the teacher views below are touched.
        mViewDelegate.bindGroup(this, groupInfo);
        // A teacher passed in the Intent preselects the specified-teacher option and hides the
        // entry for choosing another; otherwise the any-teacher option is selected.
        Serializable userTeacher = getIntent().getSerializableExtra("question_select_teacher_info");
        if (userTeacher instanceof ReportTeacherEntity) {
            ReportTeacherEntity teacherEntity = (ReportTeacherEntity) userTeacher;
            teacherUsername = teacherEntity.getUsername();
            mViewDelegate.setTeacherName(teacherEntity.getNickname());
            mViewDelegate.specifiedTeacherView.setSelected(true);
            mViewDelegate.anyTeacherView.setSelected(false);
            mViewDelegate.findViewById(R.id.llSelectTeacherEnter).setVisibility(View.GONE);
        } else {
            mViewDelegate.anyTeacherView.setSelected(true);
            mViewDelegate.specifiedTeacherView.setSelected(false);
        }

        // Read here but only used after the listeners are registered, by loadQuestionParams and
        // the tvMore screen.
        questionParams = (AskQuestionParams) getIntent().getSerializableExtra("questionParms");

        // Each register here is paired with an unregister in onDestroy.
        EventBus.getInstance().register(voucherSelectListener);
        EventBus.getInstance().register(payRefreshListener);
        EventBus.getInstance().register(exchangeSuccessListener);
        EventBus.getInstance().register(accountChangeListener);

        mViewDelegate.initViews();
        // The false flag is the initial request; refreshData passes true.
        mBinder.requestBalance(this, false);
        // With a preset teacher card the binder's pendingLoads count is decremented by one.
        if (!TextUtils.isEmpty(selectedTeacherCardId)) {
            mBinder.pendingLoads--;
            mViewDelegate.setTeacherEditable(entrance != 2);
        }

        // Question and star card info loaded here are later read through getQuestionCard and
        // getStarCard.
        mBinder.loadCardInfo();
        // An AskResult from the Intent is shown directly and pendingLoads is decremented once
        // more; only without it are the teachers fetched for the group's id and subject.
        final Serializable askResult = getIntent().getSerializableExtra("AskResult");
        if (askResult instanceof AskResult) {
            mViewDelegate.setAskResult((AskResult) askResult);
            mBinder.pendingLoads--;
        } else {
            mBinder.loadTeachers(groupInfo.getGroupId(), groupInfo.getSubjectvalue());
        }

        if (questionParams != null && !TextUtils.isEmpty(questionParams.getSubjectvalue())) {
            mBinder.loadQuestionParams(questionParams);
        }

        // Pans the window instead of resizing it when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * One handler serves every listed view; it dispatches by view id.
     */
    @Override
    protected void bindEventListener() {
        mViewDelegate.setOnClickListener(this::handleClick,
                R.id.llBalancePay, R.id.llCardPay, R.id.llVoucherPay,
                R.id.ivBack, R.id.tvSubmit, R.id.tvMore, R.id.llUnableToSelectTeacher,
                R.id.llSelectableTeacher, R.id.llstarCardPay, R.id.tvDaySigninSuccess,
                R.id.tvCongratulations);
    }

    /**
     * Balance is refreshed only when no teacher card id is set, matching the case where onCreate
     * leaves pendingLoads untouched.
     */
    private void refreshData() {
        if (questionParams != null && !TextUtils.isEmpty(questionParams.getSubjectvalue())) {
            mBinder.loadQuestionParams(questionParams);
        }
        if (TextUtils.isEmpty(selectedTeacherCardId)) {
            mBinder.requestBalance(this, true);
        }
    }

    /**
     * Every click passes through the fast-click guard first, so repeated taps are ignored for all
     * ids.
     */
    private void handleClick(View view) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            // Tapping the already active mode returns early so the button text is not rebuilt.
            case R.id.llBalancePay:
                if (payMode == 0) {
                    return;
                }
                mViewDelegate.modeChanged = true;
                // Passing false keeps any chosen voucher when switching back to balance.
                resetPayMode(false);
                if (mViewDelegate.getSelectedItem() != null) {
                    final int selectedPrice = mViewDelegate.getSelectedItem().getPrice();
                    // The voucher is subtracted in price units; a voucher larger than the price
                    // gives a negative value, shown as "0.0".
                    final int payMoney = selectedPrice - (voucher != null ? voucher.getAmount() : 0);
                    if (payMoney < 0) {
                        payAmountText = "0.0";
                    } else {
                        payAmountText = AmountFormatter.format(payMoney);
                    }
                    // For free questions entered through entrance 1 or 2 the button text is left
                    // as it was.
                    if (mViewDelegate.payFree) {
                        if (entrance != 1 && entrance != 2) {
                            mViewDelegate.payButton.setText("免费提问");
                        }
                    } else {
                        // The text is multiplied back by 100 to compare in balance units: text
                        // "3.0" becomes 300, and a balance of 250 shows the exchange prompt.
                        if ((Double.parseDouble(payAmountText) * 100) > getBalance()) {
                            mViewDelegate.payButton.setText("余额不足 ，去兑换！");
                        } else {
                            // Shows the amount left after the voucher: price 500, voucher 200 gives "3.0".
                            payAmountText = Math.max(payMoney, 0) * 1.0 / 100 + "";
                            payAmountText = new DecimalFormat("0.0").format(Double.parseDouble(payAmountText));
                            mViewDelegate.payButton.setText("支付" + payAmountText + "学豆");
                        }
                    }
                } else {
                    // With no answer method selected there is nothing to price.
                    mViewDelegate.payButton.setText("支付0学豆");
                }

                mViewDelegate.updateButtons();
                break;
            // Switching to card payment keeps the voucher field; submitOrder ignores it in this
            // mode.
            case R.id.llCardPay:
                if (payMode == 1) {
                    return;
                }
                mViewDelegate.modeChanged = true;
                payMode = 1;
                mViewDelegate.setPayMode(mViewDelegate.questionCardPayMode);
                mViewDelegate.payButton.setText("提问次卡支付");
                mViewDelegate.updateButtons();
                break;
            // The star monthly card works like the question card but uses the star card and its
            // own button text.
            case R.id.llstarCardPay:
                if (payMode == 2) {
                    return;
                }
                mViewDelegate.modeChanged = true;
                payMode = 2;
                mViewDelegate.setPayMode(mViewDelegate.starCardPayMode);
                mViewDelegate.payButton.setText("星星月卡支付");
                mViewDelegate.updateButtons();
                break;
            // Marks the mode changed even when no picker opens.
            case R.id.llVoucherPay:
                mViewDelegate.modeChanged = true;
                if (mViewDelegate.getSelectedItem() != null) {
                    // For free questions the voucher picker opens only for answer method values 3
                    // and 4.
                    if (mViewDelegate.payFree
                            && 4 != mViewDelegate.getSelectedItem().getValue()
                            && 3 != mViewDelegate.getSelectedItem().getValue()) {
                        return;
                    }
                    mViewDelegate.showVoucherPicker(mBinder);
                } else {
                    ToastUtils.show("请选择讲解方式");
                }
                break;

            // Same cancel event as onBackPressed, but finishes the activity directly.
            case R.id.ivBack:
                EventBus.getInstance().post(new BusEvent("student_question_cancel"));
                finish();
                break;
            // Method value 3 needs video-call support, so it goes through the H264 check, which
            // calls submitOrder only on support.
            case R.id.tvSubmit:
                if (mViewDelegate.getSelectedItem() == null) {
                    ToastUtils.show("请选择讲解方式");
                } else {
                    if (mViewDelegate.getSelectedItem().getValue() == 3) {
                        checkH264Support();
                    } else if (4 != mViewDelegate.getSelectedItem().getValue()
                            && mViewDelegate.payFree && payMode != 1 && payMode != 2) {
                        // Free questions in balance mode, other than method 4, skip pricing and go
                        // straight to the teacher-based call with the selected item's id.
                        mBinder.payBySelectedTeacher(this, groupInfo, teacherUsername,
                                selectedTeacherCardId, mViewDelegate.getSelectedItem().getId());
                    } else {
                        submitOrder();
                    }
                }
                break;
            // Needs a selected answer method because its value is passed as the
            // "answer_method_key" extra.
            case R.id.tvMore:
                if (mViewDelegate.getSelectedItem() == null) {
                    ToastUtils.show("请选择讲解方式");
                    break;
                }
                final Intent moreTeacherIntent = new Intent(this, NewSelectTeacherActivity.class);
                // Without questionParams the subject value is sent as null. Request code 1000
                // is handled in onActivityResult.
                moreTeacherIntent.putExtra("subject_value",
                        questionParams != null ? questionParams.getSubjectvalue() : null);
                moreTeacherIntent.putExtra("select_Teacher_card_id", selectedTeacherCardId);
                moreTeacherIntent.putExtra("answer_method_key", mViewDelegate.getSelectedItem().getValue() + "");
                startActivityForResult(moreTeacherIntent, 1000);
                break;
            // Switches back to any teacher; teacherUsername is kept but no longer sent because
            // payments check anyTeacherView.
            case R.id.llSelectableTeacher:
                mViewDelegate.specifiedTeacherView.setSelected(false);
                mViewDelegate.anyTeacherView.setSelected(true);
                mViewDelegate.setTeacherName("选择答题老师");
                break;
            // A question card marked new sends the user to a VIP screen instead of paying: the
            // success screen if the card still has a positive limit, else the VIP purchase screen
            // with "is_finish".
            case R.id.llUnableToSelectTeacher:
                if (mBinder.getQuestionCard() != null && mBinder.getQuestionCard().isNewFlag()) {
                    final Intent dailyCheckIn = new Intent();
                    if (mBinder.getQuestionCard() != null && mBinder.getQuestionCard().getLimit() > 0) {
                        dailyCheckIn.setClass(this, StudentVipPaySuccessActivity.class);
                    } else {
                        dailyCheckIn.setClass(this, StudentVipActivity.class);
                        dailyCheckIn.putExtra("is_finish", true);
                    }
                    startActivity(dailyCheckIn);
                } else {
                    // Otherwise it acts like the question-card option but without the early return
                    // when card mode is already active.
                    mViewDelegate.modeChanged = true;
                    payMode = 1;
                    mViewDelegate.setPayMode(mViewDelegate.questionCardPayMode);
                    mViewDelegate.payButton.setText("提问次卡支付");
                    mViewDelegate.updateButtons();
                }
                break;
            // Opens the star payment page only when no star card is loaded and a star config
            // exists; without a config the tap does nothing.
            case R.id.tvCongratulations:
                if (mBinder.getStarCard() == null) {
                    final StarConfig config = CommonPrefs.getStarConfig();
                    if (config != null) {
                        final Intent intent = new Intent(this, WebActivity.class);
                        // An empty configured URL falls back to the built-in star payment page;
                        // submitOrder uses the same fallback.
                        if (TextUtils.isEmpty(config.getStarPayUrl())) {
                            intent.putExtra("intent_key_for_web_view", "http://apigateway.studyapp.example/h5/star/pay.html");
                        } else {
                            intent.putExtra("intent_key_for_web_view", config.getStarPayUrl());
                        }
                        intent.putExtra("is_finish", true);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.tvDaySigninSuccess:
                startActivity(new Intent(this, StudentVipPaySuccessActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Handles the teacher picker (1000) and the pay-password screen (1001); other request codes
     * are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without a "teacher_info" extra the current teacher stays, but autoPush is still
        // overwritten and becomes false when "is_auto_push" is missing.
        if (requestCode == 1000) {
            if (data != null) {
                final Object teacherInfo = data.getSerializableExtra("teacher_info");
                if (teacherInfo != null) {
                    mViewDelegate.specifiedTeacherView.setSelected(true);
                    mViewDelegate.anyTeacherView.setSelected(false);
                    final ReportTeacherEntity userTeacher = (ReportTeacherEntity) data.getSerializableExtra("teacher_info");
                    teacherUsername = userTeacher.getUsername();
                    if (mViewDelegate != null) {
                        mViewDelegate.setTeacherName(userTeacher.getNickname());
                    }
                }
                // 标记自动推送老师
                mViewDelegate.autoPush = data.getBooleanExtra("is_auto_push", false);
            }
        } else if (requestCode == 1001) {
            // The current closePay value is the default, so a result without "pay_password_result"
            // leaves the setting unchanged.
            if (data != null) {
                final boolean isClosePayPassword = data.getBooleanExtra("pay_password_result", mBinder.getPayConfig().isClosePay());
                mBinder.getPayConfig().setClosePay(isClosePayPassword);
            }
        }
    }

    /**
     * The event type is not used; every event leads to the same refreshData.
     */
    private void refreshOnEvent(int type) {
        refreshData();
    }

    /**
     * Called with false on a balance click; when true it also drops the voucher and resets its row
     * to the default index with amount 0.
     */
    public void resetPayMode(boolean clearVoucher) {
        payMode = 0;
        mViewDelegate.setPayMode(mViewDelegate.balancePayMode);
        if (clearVoucher && voucher != null) {
            voucher = null;
            mViewDelegate.updateVoucher(mViewDelegate.defaultVoucherIndex, 0);
        }
    }

    /**
     * Chooses between a password prompt, a plain balance payment and the teacher-aware balance
     * payment from the pay config and stored password.
     */
    private void payWithBalance() {
        // When any teacher is selected both the card id and username are sent as empty strings.
        final String cardId = mViewDelegate.anyTeacherView.isSelected()
                ? "" : selectedTeacherCardId;
        final String username = mViewDelegate.anyTeacherView.isSelected()
                ? "" : teacherUsername;

        // A missing stored password with a config version above 0 shows the password check instead
        // of paying.
        if (TextUtils.isEmpty(mBinder.getPayPassword())
                && mBinder.getPayConfig() != null && (mBinder.getPayConfig().getVersion() > 0)
        ) {
            mViewDelegate.checkPayPassword(this, mBinder);
        } else {
            // Closed password or version below 1 uses plain payByBalance; a null pay config fails
            // both tests and takes the payByBalanceWithTeacher path.
            if ((mBinder.getPayConfig() != null && mBinder.getPayConfig().isClosePay())
                    || (mBinder.getPayConfig() != null && mBinder.getPayConfig().getVersion() < 1)) {
                mBinder.payByBalance(this, groupInfo,
                        mViewDelegate.getSelectedItem().getId(),
                        mViewDelegate.getSelectedItem().getPrice(),
                        0,
                        voucher != null ? voucher.getId() : "", cardId, username);
            } else {
                // This path also passes the delegate, unlike payByBalance.
                mBinder.payByBalanceWithTeacher(this, mViewDelegate, groupInfo,
                        mViewDelegate.getSelectedItem().getId(),
                        mViewDelegate.getSelectedItem().getPrice(),
                        0,
                        voucher != null ? voucher.getId() : "", cardId, username);
            }
        }
    }

    /**
     * Dispatches on payMode 0, 1 and 2; any other value does nothing.
     */
    private void submitOrder() {
        final String cardId = mViewDelegate.anyTeacherView.isSelected()
                ? "" : selectedTeacherCardId;
        final String username = mViewDelegate.anyTeacherView.isSelected()
                ? "" : teacherUsername;
        // Balance mode: the voucher, balance and price decide between voucher-only payment, a
        // top-up screen and payWithBalance.
        if (payMode == 0) {
            if (voucher != null) {
                // A voucher covering the whole price pays by voucher alone: price 500, voucher 500
                // or more.
                if (voucher.getAmount() >= mViewDelegate.getSelectedItem().getPrice()) {
                    mBinder.payByVoucher(this, groupInfo, mViewDelegate.getSelectedItem().getId(),
                            voucher.getId(), cardId, username);
                } else {
                    // Voucher plus balance must reach the price: price 500, voucher 200, balance
                    // 250 gives 450 and opens the exchange records; balance 300 gives 500 and
                    // pays.
                    if (mBinder.getBalance() + voucher.getAmount()
                            < mViewDelegate.getSelectedItem().getPrice()) {
                        try {
                            final Intent voucherExchargeIntent = new Intent(this,
                                    VoucherExchangeRecordActivity.class);
                            startActivity(voucherExchargeIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        payWithBalance();
                    }
                }
            } else {
                // Without a voucher a short balance opens recharge with the insufficient flag set.
                if (mBinder.getBalance() < mViewDelegate.getSelectedItem().getPrice()) {
                    try {
                        final Intent intent = new Intent(this, StudentRechargeActivity.class);
                        intent.putExtra("is_balance_insufficient", true);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // When priceOk holds and the method is not 3 or 4, payByVoucher is used;
                    // voucher is null on this branch, so the id sent is always "".
                    if (mViewDelegate.priceOk
                            && mViewDelegate.getSelectedItem().getValue() != 3
                            && mViewDelegate.getSelectedItem().getValue() != 4) {
                        mBinder.payByVoucher(this, groupInfo, mViewDelegate.getSelectedItem().getId(),
                                voucher != null ? voucher.getId() : "", cardId, username);
                    } else {
                        payWithBalance();
                    }
                }
            }
        } else if (payMode == 1) {
            // Without any question card the sign-in exchange screen opens without an exchange
            // type.
            if (mBinder.getQuestionCard() != null) {
                // Pending cards add to the limit, so remaining uses = limit + pending − total when
                // pending is positive.
                int count = mBinder.getPendingCardCount();
                int usingCount, alreadyCount;
                if (count > 0) {
                    usingCount = mBinder.getQuestionCard().getLimit() + count;
                    alreadyCount = mBinder.getQuestionCard().getTotal();
                } else {
                    usingCount = mBinder.getQuestionCard().getLimit();
                    alreadyCount = mBinder.getQuestionCard().getTotal();
                }

                // Pays if the card has an id and uses remain, or if any cards are pending: limit
                // 5, total 3 leaves 2 and pays; limit 5, total 5, none pending opens the exchange
                // with type 4.
                if ((mBinder.getQuestionCard().getId() != null
                        && (usingCount - alreadyCount + 0 > 0))
                        || count > 0) {
                    mBinder.payWithCard(groupInfo, mViewDelegate.getSelectedItem().getId(),
                            mBinder.getQuestionCard().getId(), username, this, cardId);

                } else {
                    try {
                        final Intent intent = new Intent(this, SignInActivity.class);
                        intent.putExtra("sign_in_exchange", true);
                        intent.putExtra("sign_in_exchange_type", 4);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    final Intent intent = new Intent(this, SignInActivity.class);
                    intent.putExtra("sign_in_exchange", true);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (payMode == 2) {
            // A star card payment sends empty teacher username and card id, so the selected
            // teacher is not passed.
            if (mBinder.getStarCard() != null) {
                mBinder.payWithCard(groupInfo, mViewDelegate.getSelectedItem().getId(),
                        mBinder.getStarCard().getId(), "", this, "");
            } else {
                // With no star card, the star payment page opens as in the tvCongratulations
                // click.
                final StarConfig config = CommonPrefs.getStarConfig();
                if (config != null) {
                    final Intent intent = new Intent(this, WebActivity.class);
                    if (TextUtils.isEmpty(config.getStarPayUrl())) {
                        intent.putExtra("intent_key_for_web_view", "http://apigateway.studyapp.example/h5/star/pay.html");
                    } else {
                        intent.putExtra("intent_key_for_web_view", config.getStarPayUrl());
                    }
                    intent.putExtra("is_finish", true);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Receives the voucher chosen in the picker and reprices the button.
     */
    private EventListener voucherSelectListener = new EventListener() {
        @Override
        public void onEvent(BusEvent event) {
            if (event != null && mViewDelegate != null) {
                // Takes the first event parameter as the voucher; a null or zero-amount voucher is
                // cleared in updatePriceDisplay.
                voucher = (VoucherInfo) event.getParams()[0];
                updatePriceDisplay();
            }
        }

        @Override
        public String getEventName() {
            return "select_pay_voucher";
        }
    };

    /**
     * Forwards its events to refreshOnEvent, which refreshes regardless of type.
     */
    private EventSubscriber payRefreshListener = new EventSubscriber(this::refreshOnEvent);

    /**
     * Refreshes after a teacher or once-card exchange, but only when the event carries parameters.
     */
    private EventListener exchangeSuccessListener = new EventListener() {
        @Override
        public void onEvent(BusEvent event) {
            // An event with null or empty params is ignored.
            if (event.getParams() != null && event.getParams().length > 0) {
                refreshData();
            }
        }

        @Override
        public String getEventName() {
            return "exchange_teacher_or_once_card_suc";
        }
    };

    /**
     * Any money change refreshes the question params and, without a teacher card, the balance.
     */
    private EventListener accountChangeListener = new EventListener() {
        @Override
        public void onEvent(BusEvent event) {
            refreshData();
        }

        @Override
        public String getEventName() {
            return "account_money_change";
        }
    };

    /**
     * Rebuilds the voucher row and, in balance mode with a selected item, the pay button text; in
     * other modes only the voucher row changes.
     */
    private void updatePriceDisplay() {
        // A zero-amount voucher counts as none and is dropped.
        if (voucher == null || voucher.getAmount() == 0) {
            voucher = null;
            mViewDelegate.updateVoucher(mViewDelegate.defaultVoucherIndex, 0);
            if (mViewDelegate.getSelectedItem() != null && payMode == 0) {
                final int selectedPrice = mViewDelegate.getSelectedItem().getPrice();
                // Price is shown divided by 100 with one decimal: 1250 gives "12.5".
                payAmountText = selectedPrice * 1.0 / 100 + "";
                payAmountText = new DecimalFormat("0.0").format(Double.parseDouble(payAmountText));
                mViewDelegate.payButton.setText("支付（" + payAmountText + "学豆）");
            }
        } else {
            // voucher不为null
            mViewDelegate.updateVoucher(0, voucher.getAmount());
            if (mViewDelegate.getSelectedItem() != null && payMode == 0) {
                final int selectedPrice = mViewDelegate.getSelectedItem().getPrice();
                // A voucher above the price shows "0.0": price 300, voucher 500 gives −200.
                final int payMoney = selectedPrice - voucher.getAmount();
                if (payMoney < 0) {
                    payAmountText = "0.0";
                } else {
                    payAmountText = (selectedPrice - voucher.getAmount()) * 1.0 / 100 + "";
                    payAmountText = new DecimalFormat("0.0").format(Double.parseDouble(payAmountText));
                }
                mViewDelegate.payButton.setText("支付（" + payAmountText + "学豆）");
            }
        }
    }

    /**
     * Unregisters the four listeners registered in onCreate and detaches the H264 callback so it
     * no longer calls submitOrder.
     */
    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(voucherSelectListener);
        EventBus.getInstance().unregister(payRefreshListener);
        EventBus.getInstance().unregister(exchangeSuccessListener);
        EventBus.getInstance().unregister(accountChangeListener);
        if (h264Util != null) {
            h264Util.setH264Listener(null);
        }
        super.onDestroy();
    }

    @Override
    public PayBinder getDataBinder() {
        return new PayBinder();
    }

    /**
     * Balance is in the same hundredths units as prices, which is why displayed amounts are
     * multiplied by 100 before comparison.
     */
    public double getBalance() {
        return mBinder.getBalance();
    }

    @Override
    protected Class<QuestionPayDelegate> getViewDelegateClass() {
        return QuestionPayDelegate.class;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Posts "send_message" each time the activity stops, not only when it finishes.
     */
    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getInstance().post(new BusEvent("send_message"));
    }

    /**
     * Guarded because the delegate may be absent.
     */
    public void setPayButtonEnabled(boolean enabled) {
        if (mViewDelegate != null) {
            mViewDelegate.payButton.setEnabled(enabled);
        }
    }

}
