/*
 * Shows the details of a gift study card passed in the launching intent, and opens the share
 * screen once a purchase succeeds. onCreate looks up the views, reads the GiftGoods extra stored
 * under "gift_card_info" and fills the views through bindCard. It then registers buyListener on
 * the app event bus, and onDestroy unregisters it. When a "buy_card_success" event arrives
 * carrying a GiftCardRecord, the activity starts StudentGiftCardShareActivity and passes that
 * record under the same extra key.
 */
package com.zero.xbzx.module.vipuser.presenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zero.xbzx.R;
import com.zero.xbzx.api.pay.model.GiftCardRecord;
import com.zero.xbzx.api.pay.model.GiftGoods;
import com.zero.xbzx.common.event.BusEvent;
import com.zero.xbzx.common.event.EventBus;
import com.zero.xbzx.common.event.EventListener;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.utils.ToastUtils;
import com.zero.xbzx.download.AmountFormatter;
import com.zero.xbzx.module.money.presenter.PayDialog;
import com.zero.xbzx.module.money.presenter.VoucherExchangeRecordActivity;
import com.zero.xbzx.ui.chatview.Constants;

public class HelpStudyCardInfoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView closeButton;

    private TextView recordText;
    private GiftGoods giftGoods;
    private ImageView cardImage;

    private TextView titleText;
    private TextView valueText;
    private TextView descText;
    private TextView priceText;
    private TextView expireText;
    private TextView wishesText;

    private TextView nameText;
    /**
     * Drawable picked by bindCard from the card style; it stays 0 until a style matches a case.
     */
    private int cardImageRes;
    private PayDialog loadingDialog;

    /**
     * Needs giftGoods and every view to be set, so it runs at the end of onCreate. The value line
     * and the description use the same formatted bean string, and the title bar repeats the card
     * title.
     */
    @SuppressLint("SetTextI18n")
    private void bindCard() {
        // 卡面样式以 8 为周期循环
        switch (giftGoods.getStyle() % 8) {
            // Eight style numbers map onto four card faces. For example, style 13 gives 13 % 8 =
            // 5, which is the same face as style 0. A negative style gives a negative remainder
            // that matches no case, so cardImageRes keeps its previous value.
            case 0:
            case 5:
                cardImageRes = R.drawable.img_help_card_sanhao;
                break;
            case 1:
            case 6:
                cardImageRes = R.drawable.img_help_card_xueye;
                break;
            case 2:
            case 7:
                cardImageRes = R.drawable.img_help_card_jinbang;
                break;
            case 3:
            case 4:
                cardImageRes = R.drawable.img_help_card_birthday;
                break;
            default:
                break;
        }
        cardImage.setImageResource(cardImageRes);
        titleText.setText(giftGoods.getTitle());
        String valueStr = AmountFormatter.format(giftGoods.getValue()) + "学豆";
        valueText.setText(valueStr);
        expireText.setText(giftGoods.getExpireTime());
        priceText.setText("¥" + AmountFormatter.format(giftGoods.getPrice()));
        wishesText.setText(giftGoods.getWishes());
        nameText.setText(giftGoods.getTitle());
        descText.setText("兑换青松课堂学豆用，本卡可兑换" + valueStr);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_close) {
            finish();
        } else if (v.getId() == R.id.text_my_ex) {
            startActivity(new Intent(HelpStudyCardInfoActivity.this, VoucherExchangeRecordActivity.class));
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_study_card_info);
        nameText = findViewById(R.id.tv_center_title);
        closeButton = findViewById(R.id.image_close);
        recordText = findViewById(R.id.text_my_ex);
        closeButton.setOnClickListener(this);
        recordText.setOnClickListener(this);
        // The extra must be a GiftGoods under this key, because bindCard reads its fields
        // directly.
        giftGoods = (GiftGoods) getIntent().getSerializableExtra("gift_card_info");
        cardImage = findViewById(R.id.image_type_card);
        titleText = findViewById(R.id.text_card_title);
        valueText = findViewById(R.id.text_order_value);
        descText = findViewById(R.id.desc);
        expireText = findViewById(R.id.text_order_time);
        priceText = findViewById(R.id.text_order_price);
        wishesText = findViewById(R.id.text_card_wishes);
        TextView custService = findViewById(R.id.text_customer_service);
        // Fills the customer service line from a string resource and the service phone constant.
        custService.setText(getString(R.string.help_card_customer_service, Constants.SERVICE_PHONE_NUMBER));
        bindCard();
        // Paired with the unregister in onDestroy so the listener does not outlive the activity.
        EventBus.getInstance().register(buyListener);
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(buyListener);
        super.onDestroy();
    }

    /**
     * Handles only events named "buy_card_success" (see getEventName). The first parameter must be
     * a GiftCardRecord, or the cast fails.
     */
    private EventListener buyListener = new EventListener() {
        @Override
        public void onEvent(BusEvent event) {
            if (event != null && event.getParams().length > 0) {
                GiftCardRecord cardRecord = (GiftCardRecord) event.getParams()[0];
                if (cardRecord != null) {
                    // The loading dialog is dismissed only if one exists; a null dialog is
                    // skipped.
                    if (loadingDialog != null) loadingDialog.dismiss();
                    Intent giftCardShareIntent = new Intent(HelpStudyCardInfoActivity.this, StudentGiftCardShareActivity.class);
                    // This is the key StudentGiftCardShareActivity reads the record from.
                    giftCardShareIntent.putExtra("gift_card_info", cardRecord);
                    startActivity(giftCardShareIntent);
                    ToastUtils.show("恭喜你获得一张学霸助力卡！");
                }
            }
        }

        @Override
        public String getEventName() {
            return "buy_card_success";
        }
    };
}
