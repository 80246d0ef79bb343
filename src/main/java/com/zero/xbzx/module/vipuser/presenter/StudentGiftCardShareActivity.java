/*
 * Displays a purchased gift card record with its redeem code, and lets the user copy the code or
 * send the card image to WeChat. onCreate reads the GiftCardRecord extra and builds the card in
 * initView. It then creates the ShareHelper that shares cardView and registers a share-result
 * listener on the event bus. The gift button opens a GiftShareDialog, created once, whose timeline
 * and chat callbacks forward to the ShareHelper. Success toasts come from either the QQ listener
 * handed to ShareHelper or the "share_pic_result" bus event.
 */
package com.zero.xbzx.module.vipuser.presenter;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.zero.xbzx.R;
import com.zero.xbzx.api.pay.model.GiftCardRecord;
import com.zero.xbzx.common.event.BusEvent;
import com.zero.xbzx.common.event.EventBus;
import com.zero.xbzx.common.event.EventListener;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.utils.DateUtils2;
import com.zero.xbzx.common.utils.ToastUtils;
import com.zero.xbzx.config.AppConfig;
import com.zero.xbzx.download.AmountFormatter;
import com.zero.xbzx.download.ColorTextUtils;
import com.zero.xbzx.download.ShareHelper;
import com.zero.xbzx.module.money.dialog.GiftShareDialog;
import com.zero.xbzx.ui.TitleBarLayout;

public class StudentGiftCardShareActivity extends BaseActivity {
    /**
     * Listens for "share_pic_result"; it is registered in onCreate and unregistered in onDestroy.
     */
    private ShareResultCallback shareResultCallback = new ShareResultCallback();
    private GiftCardRecord cardRecord;
    private GiftShareDialog shareDialog;
    /**
     * Only the timeline and chat callbacks are overridden; the adapter supplies the rest.
     */
    private GiftShareDialog.ShareView dialogListener = new GiftShareDialog.ShareViewAdapter() {
        @Override
        public void onTimelineClick() {
            shareToTimeline();
        }

        @Override
        public void onWechatClick() {
            shareToWechat();
        }
    };
    /**
     * Set by initView. It stays null when no record was passed, because initView returns early in
     * that case.
     */
    private View cardView;
    /**
     * Created in onCreate after initView; both share methods go through it.
     */
    private ShareHelper posterSaver;
    private QqShareListener qqListener;

    private void onCloseClick(View view) {
        finish();
    }

    /**
     * Copies the bare code, without the "兑换码：" label, to the clipboard. Returning false leaves the
     * long click unconsumed.
     */
    private boolean onCopyCodeLongClick(String cdKey, View v) {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(cdKey);
        ToastUtils.show("已复制兑换码");
        return false;
    }

    private void onGiftClick(View view) {
        showGiftDialog();
    }

    /**
     * Does nothing without a record, which leaves every view as the layout defines it and cardView
     * null. Status 1 and status 2 each disable the gift button with their own label; any other
     * status keeps it active.
     */
    @SuppressLint("SetTextI18n")
    private void initView() {
        if (cardRecord == null) return;
        // 卡面样式以 8 为周期循环
        int studyCardType = cardRecord.getStyle() % 8;
        int status = cardRecord.getStatus();
        int price = cardRecord.getPrice();
        int totalValue = cardRecord.getValue();
        String cdKey = cardRecord.getCdKey();
        TextView expireTimeText = findViewById(R.id.tv_card_type);
        // A fixed offset of 1440000 is added to the stored expiry time before it is formatted with
        // the year-month-day pattern.
        String formatedExpireTime = DateUtils2.format(DateUtils2.DatePattern.yyyy$MM$dd, cardRecord.getExpireTime() + 1440000L);
        expireTimeText.setText(formatedExpireTime + "前有效");
        cardView = findViewById(R.id.card_bg_view);
        TextView shareTextView = findViewById(R.id.tv_share);
        TextView cardTitleText = findViewById(R.id.gift_card_title);
        TitleBarLayout titleBarLayout = findViewById(R.id.student_giftcard_share_title);
        titleBarLayout.getLeftIconView().setOnClickListener(v -> onCloseClick(v));
        TextView cdKeyText = findViewById(R.id.cd_key_text);
        TextView valueText = findViewById(R.id.total_value_text);
        TextView priceText = findViewById(R.id.price_text);
        // An empty or null code still shows the label on its own.
        if (TextUtils.isEmpty(cdKey)) {
            cdKeyText.setText("兑换码：");
        } else {
            cdKeyText.setText("兑换码：" + cdKey);
        }
        TextView giftBtn = findViewById(R.id.btn_gift);
        if (status == 1) {
            giftBtn.setText("已兑换");
            giftBtn.setClickable(false);
            giftBtn.setEnabled(false);
        } else if (status == 2) {
            giftBtn.setText("已过期");
            giftBtn.setClickable(false);
            giftBtn.setEnabled(false);
        }
        // Long press copies the code captured when the view was set up.
        cdKeyText.setOnLongClickListener(v -> onCopyCodeLongClick(cdKey, v));
        valueText.setText("青松课堂" + AmountFormatter.format(totalValue) + "学豆");
        priceText.setText("￥" + AmountFormatter.format(price));
        ImageView topRight = findViewById(R.id.top_right);
        ImageView bottomLeft = findViewById(R.id.bottom_left);
        ImageView bottomRight = findViewById(R.id.top_left);
        // The share text is the same for every style; only the app name and the menu path are
        // highlighted in blue.
        String shareContent = "打开" + "青松课堂" + "APP，在我的-学霸助力卡中输入兑换码兑换。";
        // Uses the same eight-step cycle as HelpStudyCardInfoActivity; for example, style 11 gives
        // 3, the birthday card. A negative remainder matches no case and leaves the title and
        // images as the layout has them.
        switch (studyCardType) {
            case 0:
            case 5:
                cardTitleText.setText("三好学生卡");
                cardView.setBackgroundResource(R.drawable.bg_share_card_sanhao);
                topRight.setImageResource(R.mipmap.ic_share_sanhao_top_right);
                bottomLeft.setImageResource(R.mipmap.ic_share_sanhao_bottom_left);
                bottomRight.setImageResource(R.mipmap.ic_share_sanhao_bottom_right);
                ColorTextUtils.setColorText(shareTextView, shareContent,
                        ContextCompat.getColor(getApplicationContext(), R.color.share_highlight_blue), "青松课堂", "我的-学霸助力卡");
                break;
            case 1:
            case 6:
                cardTitleText.setText("学业有成卡");
                cardView.setBackgroundResource(R.drawable.bg_share_card_xueye);
                bottomLeft.setImageResource(R.mipmap.ic_share_xueye_bottom_left);
                topRight.setImageResource(R.mipmap.ic_share_xueye_top_right);
                bottomRight.setImageResource(R.mipmap.ic_share_xueye_bottom_right);
                ColorTextUtils.setColorText(shareTextView, shareContent,
                        ContextCompat.getColor(getApplicationContext(), R.color.share_highlight_blue), "青松课堂", "我的-学霸助力卡");
                break;
            case 2:
            case 7:
                cardTitleText.setText("金榜题名卡");
                cardView.setBackgroundResource(R.drawable.bg_share_card_jinbang);
                bottomLeft.setImageResource(R.mipmap.ic_share_jinbang_bottom_left);
                topRight.setImageResource(R.mipmap.ic_share_jinbang_top_right);
                bottomRight.setImageResource(R.mipmap.ic_share_jinbang_bottom_right);
                ColorTextUtils.setColorText(shareTextView, shareContent,
                        ContextCompat.getColor(getApplicationContext(), R.color.share_highlight_blue), "青松课堂", "我的-学霸助力卡");
                break;
            case 3:
            case 4:
                cardTitleText.setText("生日快乐卡");
                // Unlike the other faces, the birthday card uses a solid colour instead of a
                // drawable background.
                cardView.setBackgroundColor(Color.parseColor("#FFF6E9"));
                bottomRight.setImageResource(R.mipmap.ic_share_birthday_bottom_right);
                bottomLeft.setImageResource(R.mipmap.ic_share_birthday_bottom_left);
                topRight.setImageResource(R.mipmap.ic_share_birthday_top_right);
                ColorTextUtils.setColorText(shareTextView, shareContent,
                        ContextCompat.getColor(getApplicationContext(), R.color.share_highlight_blue), "青松课堂", "我的-学霸助力卡");
                break;
            default:
                break;
        }
        // The listener is set even for redeemed or expired cards; setEnabled(false) above is what
        // stops those taps.
        giftBtn.setOnClickListener(v -> onGiftClick(v));
        // When sharing is switched off in AppConfig, the gift button is removed from the layout
        // entirely.
        if (!AppConfig.shareEnabled) {
            giftBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Shares the rendered cardView to a WeChat chat; this relies on onCreate having created
     * posterSaver.
     */
    public void shareToWechat() {
        posterSaver.shareViewToWeChatSession(cardView);
    }

    public void shareToTimeline() {
        posterSaver.shareViewToWeChatTimeline(cardView);
    }

    /**
     * The dialog is built and given its listener only on first use, then reused; the title is set
     * again on every show.
     */
    public void showGiftDialog() {
        if (shareDialog == null) {
            shareDialog = new GiftShareDialog(this, false, false);
            shareDialog.setShareView(dialogListener);
        }
        shareDialog.setTitleText("赠送给好友");
        shareDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_gift_card_share);
        cardRecord = (GiftCardRecord) getIntent().getSerializableExtra("gift_card_info");
        initView();
        qqListener = new QqShareListener();
        // Built after initView, so cardView is already set by the time any share is requested.
        posterSaver = new ShareHelper(getApplicationContext(), "share_shper_vip_code.jpg", qqListener);
        EventBus.getInstance().register(shareResultCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the share-result listener registered in onCreate.
        EventBus.getInstance().unregister(shareResultCallback);
    }

    /**
     * Static, so it holds no reference to the activity. It shows a toast on completion and does
     * nothing on error or cancel.
     */
    private static class QqShareListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            ToastUtils.show("分享成功");
        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * Shows the success toast for any "share_pic_result" event without looking at its parameters.
     */
    private static class ShareResultCallback implements EventListener {

        @Override
        public void onEvent(BusEvent event) {
            ToastUtils.show("分享成功");
        }

        @Override
        public String getEventName() {
            return "share_pic_result";
        }
    }
}
