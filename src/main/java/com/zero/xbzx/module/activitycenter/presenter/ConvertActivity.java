/*
 * Shows the details of one redeemable item, chosen by the "type" intent extra, and lets the user
 * spend points on it through a single network call. onCreate reads the extras and fills the panel
 * for that type. A click on the button starts exchangeCommodity, and the result arrives on the
 * main thread. On success an event is posted and a dialog is shown. When the screen was opened
 * from the sign-in flow, closing that dialog can end the screen with RESULT_OK. The subscription
 * field is shared by the request, its handlers and onDestroy, and it allows only one request at a
 * time.
 */
package com.zero.xbzx.module.activitycenter.presenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.api.question.StudentAnswerApi;
import com.zero.xbzx.api.workcard.model.enums.PeopleRole;
import com.zero.xbzx.common.ImageLoader;
import com.zero.xbzx.common.event.BusEvent;
import com.zero.xbzx.common.event.EventBus;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.common.utils.ToastUtils;
import com.zero.xbzx.download.ColorTextUtils;
import com.zero.xbzx.download.DialogUtils;
import com.zero.xbzx.download.ImmersiveUtils;
import com.zero.xbzx.download.StatusBarHelper;
import com.zero.xbzx.module.login.model.UserPrefs;
import com.zero.xbzx.ui.TitleBarLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ConvertActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout stateLayout;
    private RelativeLayout hintLayout;
    private TextView cardTitleText;
    private TextView cardDescText;
    private TextView nameText;
    private TextView usageText;
    private TextView subtitleText;
    private Button exchangeButton;
    /**
     * Non-null only while an exchange request is in flight. Both result handlers set it back to
     * null, exchangeCommodity refuses to start while it is set, and onDestroy disposes it.
     */
    private Disposable subscription;
    /**
     * Taken from the "id" extra. onClick starts no exchange while it is null.
     */
    private String commodityId;
    private TextView ruleText;
    private ImageView coverImage;
    private TextView headerText;
    /**
     * Taken from the "type" extra, default 0. It picks the panel layout in onCreate and the
     * success dialog text in onExchangeResult.
     */
    private int exchangeType;
    private String title;
    private String description;
    /**
     * Both sign-in values are read once in onCreate. onExchangeDialogDismissed uses them to decide
     * whether to close the screen.
     */
    private boolean fromSignIn;
    private int signInExchangeType;

    /**
     * Matches the RxJava Consumer signature, which may throw. The event and the dialog happen only
     * when the result is non-null. The subscription is cleared either way, so a later tap can send
     * a new request.
     */
    private void onExchangeResult(ResultResponse response) throws Exception {
        if (response.getResult() != null) {
            EventBus.getInstance().post(new BusEvent("integral_exchange_suc"));
            // 兑换成功
            showExchangeSuccessDialog(exchangeType);
        }
        subscription = null;
    }

    /**
     * Clears the subscription first, so the user can retry after a failure. A toast is shown only
     * when the error has a message; a null message is logged and then dropped.
     */
    private void onExchangeError(Throwable e) throws Exception {
        subscription = null;
        Logger.log("VerifyResult", "商品兑换失败==", e.getMessage());
        if (e.getMessage() == null) {
            return;
        }
        ToastUtils.show(e.getMessage());
    }

    /**
     * Attached to the rule text only for type 8. It puts the same fixed support id shown in that
     * rule onto the clipboard as plain text.
     */
    private void copyWechatNumber(View it) {
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("Label", "demo_support01");
        cm.setPrimaryClip(mClipData);
        ToastUtils.show("微信号已复制到粘贴板");
    }

    /**
     * Disables the exchange button before closing the dialog, so this screen cannot redeem the
     * same item a second time. Dismissing the dialog then runs onExchangeDialogDismissed.
     */
    private void onDialogCancel(Dialog dialog, View view) {
        exchangeButton.setEnabled(false);
        dialog.dismiss();
    }

    /**
     * Same effect as the close icon: the button is disabled and the dismiss listener fires.
     */
    private void onDialogDismiss(Dialog dialog, View view) {
        exchangeButton.setEnabled(false);
        dialog.dismiss();
    }

    /**
     * Acts only for sign-in launches where the dialog type equals the sign-in type and that type
     * is 3 or 4. For example, type 3 with sign_in_exchange_type 3 posts the event, returns
     * RESULT_OK and finishes. Type 1 with sign-in type 3 leaves the screen open.
     */
    private void onExchangeDialogDismissed(int type, DialogInterface dialog) {
        if (fromSignIn) {
            // 处理老师卡和单次问答卡的逻辑
            if (type == signInExchangeType && (signInExchangeType == 4 || signInExchangeType == 3)) {
                EventBus.getInstance().post(new BusEvent("exchange_teacher_or_once_card_suc", signInExchangeType));
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Type 0 shows the card texts and hides the header with INVISIBLE, which keeps its space. Type
     * 1 does the reverse. Any other value removes the whole state layout with GONE and shows the
     * hint layout, and it leaves the text visibilities as they were.
     */
    private void updatePanelForType(int type) {
        if (type == 0) {
            cardTitleText.setVisibility(View.VISIBLE);
            cardDescText.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.VISIBLE);
            headerText.setVisibility(View.INVISIBLE);
        } else if (type == 1) {
            cardTitleText.setVisibility(View.INVISIBLE);
            cardDescText.setVisibility(View.INVISIBLE);
            nameText.setVisibility(View.INVISIBLE);
            headerText.setVisibility(View.VISIBLE);
        } else {
            stateLayout.setVisibility(View.GONE);
            hintLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run after setContentView, because every lookup goes through findViewById. Both
     * listeners send their clicks to onClick.
     */
    private void initView() {
        TitleBarLayout titleBarLayout = findViewById(R.id.title_bar);
        nameText = findViewById(R.id.tv_card_name);
        cardTitleText = findViewById(R.id.tv_title);
        subtitleText = findViewById(R.id.tv_subtitle);
        cardDescText = findViewById(R.id.tv_desc);
        stateLayout = findViewById(R.id.rl_card_state_layout);
        exchangeButton = findViewById(R.id.btn_activate);
        ruleText = findViewById(R.id.tv_rule);
        coverImage = findViewById(R.id.iv_certificate);
        hintLayout = findViewById(R.id.rl_hint_layout);
        headerText = findViewById(R.id.tv_header);
        usageText = findViewById(R.id.tv_usage);

        // 监听器
        exchangeButton.setOnClickListener(this);
        titleBarLayout.getLeftIconView().setOnClickListener(this);
    }

    /**
     * A second call while a request is pending is ignored. The request runs on the io scheduler
     * and each response passes through ResultUtils.processorResult. The handlers are called on the
     * main thread, so they may touch views. An error from any stage goes to onExchangeError.
     */
    public void exchangeCommodity(String commodityId) {
        if (subscription != null) {
            return;
        }
        subscription = RetrofitHelper.create(StudentAnswerApi.class)
                .convertCommodity(commodityId)
                .subscribeOn(Schedulers.io())
                .flatMap(ResultUtils::processorResult)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onExchangeResult(response), e -> onExchangeError(e));
    }

    /**
     * The parameter shadows the field of the same name. The dismiss listener is given this value,
     * not the field. The dialog is shown at once.
     */
    public void showExchangeSuccessDialog(int exchangeType) {
        View layout = getLayoutInflater().inflate(R.layout.dialog_exchange_coupon, null, false);
        // The layout is inflated without a parent because DialogUtils builds the window around it.
        Dialog dialog = DialogUtils.createDialog(this, layout, false);
        TextView couponMsg = layout.findViewById(R.id.hint_info);
        TextView couponHead = layout.findViewById(R.id.tv_dialog_title);
        TextView couponOK = layout.findViewById(R.id.tv_ok);
        couponHead.setText("兑换成功");
        couponOK.setText("我知道了");
        TextView couponCount = layout.findViewById(R.id.tv_coupon_count);
        couponCount.setText("恭喜获得" + description);

        // Types 0, 2 and 3 point to the same coupon list. Type 1 hides the message, resets the VIP
        // load time to 0 and posts event_load_vip, so the VIP state will be loaded again. Types 6
        // and 8 highlight the support id. Any other type leaves the message as the layout defines
        // it.
        if (exchangeType == 2 || exchangeType == 0) {
            // 代金券
            ColorTextUtils.setColorText(couponMsg, "可在【我的卡券】中查看", getResources().getColor(R.color.task_blue), "【我的卡券】");
        } else if (exchangeType == 4) {
            // 提问次卡
            ColorTextUtils.setColorText(couponMsg, "可在【我的提问次卡】中查看", getResources().getColor(R.color.task_blue), "【我的提问次卡】");
        } else if (exchangeType == 3) {
            // 选师卡
            ColorTextUtils.setColorText(couponMsg, "可在【我的卡券】中查看", getResources().getColor(R.color.task_blue), "【我的卡券】");
        } else if (exchangeType == 1) {
            // 超级vip
            couponMsg.setVisibility(View.GONE);
            UserPrefs.setVipLoadTime(0L);
            EventBus.getInstance().post(new BusEvent("event_load_vip"));
        } else if (exchangeType == 6) {
            // 书法盒子
            ColorTextUtils.setColorText(couponMsg, "截图兑换当前页面，联系客服微信：demo_support01", getResources().getColor(R.color.task_blue), "demo_support01");
        } else if (exchangeType == 8) {
            ColorTextUtils.setColorText(couponMsg, "截图兑换当前页面，联系客服微信：demo_support01", getResources().getColor(R.color.task_blue), "demo_support01");
        }
        // Both controls end in dialog.dismiss, so the dismiss listener below runs whichever one
        // the user taps.
        layout.findViewById(R.id.iv_cancel).setOnClickListener(view -> onDialogCancel(dialog, view));
        couponOK.setOnClickListener(view -> onDialogDismiss(dialog, view));
        dialog.setOnDismissListener(dialogInterface -> onExchangeDialogDismissed(exchangeType, dialogInterface));
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // The back icon always closes the screen. The activate button starts an exchange only when
        // an id was passed in.
        int id = view.getId();
        if (id == R.id.iv_left_icon) {
            finish();
        } else if (id == R.id.btn_activate && commodityId != null) {
            exchangeCommodity(commodityId);
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initView looks up the views.
        setContentView(R.layout.activity_card_detail);
        ImmersiveUtils.setImmersive(this);
        StatusBarHelper.setStatusBarMode(this, true);
        initView();
        Intent intent = getIntent();
        // With no "type" extra the value is 0, so the voucher layout is shown.
        exchangeType = intent.getIntExtra("type", 0);
        commodityId = intent.getStringExtra("id");
        String points = intent.getStringExtra("points");
        description = intent.getStringExtra("description");
        title = intent.getStringExtra("title");
        String grade = intent.getStringExtra("grade");
        String imageUrl = intent.getStringExtra("imageUrl");

        fromSignIn = intent.getBooleanExtra("sign_in_exchange", false);
        signInExchangeType = intent.getIntExtra("sign_in_exchange_type", 0);
        // The labels are matched by value, not by their order. Types 5 and 7 and any unknown type
        // share the branch that shows the update prompt, even though 6 and 8 are written after it.
        switch (exchangeType) {
            case 0:
            case 2:
                updatePanelForType(0);
                stateLayout.setBackgroundResource(R.drawable.certificate);
                cardTitleText.setText("提问代金券");
                cardDescText.setText("使用学豆提问时抵扣");
                nameText.setText(title);
                break;
            case 1:
                updatePanelForType(1);
                stateLayout.setBackgroundResource(R.drawable.vip_background);
                stateLayout.setBackgroundResource(R.drawable.vip_background);
                headerText.setText(title);
                ruleText.setText(R.string.vip_exchange_rule);
                usageText.setText("超级VIP使用说明");
                break;
            case 3:
                updatePanelForType(1);
                stateLayout.setBackgroundResource(R.drawable.card_ask_header);
                headerText.setText(title);
                ruleText.setText(R.string.card_exchange_rule);
                usageText.setText("选师卡使用说明");
                break;
            case 4:
                updatePanelForType(0);
                stateLayout.setBackgroundResource(R.drawable.card_background);
                cardTitleText.setText("提问次卡");
                if (!TextUtils.isEmpty(grade)) {
                    // The card description starts with the name of the PeopleRole constant that
                    // matches the grade. An empty grade falls back to the generic text.
                    String role = PeopleRole.getPeople(grade).name();
                    cardDescText.setText(role + "问题1次提问机会");
                } else {
                    cardDescText.setText("提问机会1次");
                }
                nameText.setText(title);
                ruleText.setText(R.string.once_card_exchange_rule);
                usageText.setText("提问次卡使用说明");
                break;
            case 5:
            case 7:
            default:
                updatePanelForType(2);
                stateLayout.setBackgroundResource(R.drawable.cert_background);
                headerText.setText(title);
                usageText.setText("请升级最新版本");
                break;
            case 6:
                updatePanelForType(1);
                stateLayout.setBackgroundResource(R.drawable.cert_background);
                headerText.setText(title);
                usageText.setText("书法盒子使用说明");
                String text = getResources().getString(R.string.write_exchange_rule);
                ColorTextUtils.setColorText(ruleText, text, getResources().getColor(R.color.task_blue), "demo_support01");
                break;
            case 8:
                // Panel 2 hides the state layout and shows the hint layout. This type fills the
                // subtitle and cover image instead, and the image is loaded only when a non-empty
                // URL was passed.
                updatePanelForType(2);
                usageText.setText(title + "兑换说明");
                subtitleText.setText(title);
                if (!TextUtils.isEmpty(imageUrl)) {
                    ImageLoader.load(imageUrl, coverImage);
                }
                String rule = "1.兑换" + title + "成功后，可持积分记录中相应记录截图添加客服微信：demo_support01领取。\n\n" +
                        "2.客服确认兑换信息后，根据提供位置信息邮寄实物。\n\n" +
                        "3.此商品无兑换数量限制";
                ColorTextUtils.setColorText(ruleText, rule, getResources().getColor(R.color.task_blue), "demo_support01");
                // A tap on the rule text copies the support id shown in the highlighted rule.
                ruleText.setOnClickListener(view -> copyWechatNumber(view));
                break;
        }
        // The button label is built from the "points" extra for every type, after the switch.
        exchangeButton.setText(points + "积分兑换");
    }

    @Override
    protected void onDestroy() {
        // An exchange still pending when the screen is destroyed is disposed. Its handlers then
        // never run, so they cannot show a dialog or toast for a finished activity.
        super.onDestroy();
        if (subscription != null) {
            // 页面销毁时取消未完成的兑换请求
            subscription.dispose();
            subscription = null;
        }
    }
}
