/*
 * Drives the lottery wheel screen. initViews binds the views, saveGoodsConfig caches the prize
 * items and redraws the panel, and updateUser shows the remaining chances and points. startDraw
 * spins the panel to a slot and clears the drawable flag. When the panel reports that it has
 * stopped, a delayed task refreshes the counters and opens a prize dialog indexed by that slot.
 * Dismissing the dialog sets drawable back to true, and its action button either opens a screen
 * matched to the prize type or copies a support contact to the clipboard.
 */
package com.zero.xbzx.module.activitycenter.view;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zero.xbzx.App;
import com.zero.xbzx.R;
import com.zero.xbzx.api.money.model.LotteryGoods;
import com.zero.xbzx.api.money.model.LotteryUser;
import com.zero.xbzx.common.mvp.base.BasePresenter2;
import com.zero.xbzx.common.utils.CacheUtils;
import com.zero.xbzx.module.activitycenter.lottoview.LuckyMonkeyPanelView;
import com.zero.xbzx.module.activitycenter.presenter.LottoActivity;
import com.zero.xbzx.module.activitycenter.presenter.SignInActivity;
import com.zero.xbzx.module.money.dialog.GiftShareDialog;
import com.zero.xbzx.module.money.presenter.StudentCardBagListActivity;
import com.zero.xbzx.module.vipuser.presenter.StudentVipPaySuccessActivity;
import com.zero.xbzx.module.vipuser.presenter.SuperVipHomeActivity;
import com.zero.xbzx.common.utils.ToastUtils;
import com.zero.xbzx.ui.chatview.Constants;
import com.zero.xbzx.widget.AppDialog;

import java.util.List;

public class LottoPresenter extends BasePresenter2<LottoActivity> {
    /**
     * Bound to the looper of the thread that builds the presenter; the delayed prize display runs
     * there.
     */
    private Handler handler = new Handler();
    private TextView noticeText;
    private TextView chanceText;
    private TextView pointsText;
    private LuckyMonkeyPanelView panelView;
    private Dialog prizeDialog;
    private GiftShareDialog rulesDialog;
    public String rulesTitle;
    private int chanceCount;
    public int points;
    //是否可以抽奖
    private boolean drawable = true;

    /**
     * Set as the prize dialog's dismiss listener, so closing it by the action button, the close
     * icon or the back key all allow another draw.
     */
    private void onPrizeDialogDismiss(DialogInterface dialog) {
        drawable = true;
    }

    private void refreshAndShowPrize(LotteryUser lotteryUser, int angle) {
        updateUser(lotteryUser);
        showPrizeDialog(angle);
    }

    /**
     * The 600 ms wait lets the panel settle before the counters and the dialog change together.
     */
    private void delayShowPrize(LotteryUser lotteryUser, int angle, int position) {
        handler.postDelayed(() -> refreshAndShowPrize(lotteryUser, angle), 600);
    }

    /**
     * 显示中奖结果弹窗
     */
    private void showPrizeDialog(int angle) {
        if (activity == null) {
            return;
        }
        prizeDialog = new AppDialog(activity, R.style.prizeDialog);
        View inflate = LayoutInflater.from(activity).inflate(R.layout.layout_prize_dialog, null, false);
        ImageView ivClose = inflate.findViewById(R.id.iv_close);
        ImageView ivIcon = inflate.findViewById(R.id.ivIcon);
        TextView tvTitle = inflate.findViewById(R.id.tvTitle);
        TextView tvDesc = inflate.findViewById(R.id.tvDesc);
        TextView tvCheck = inflate.findViewById(R.id.tvCheck);
        // The list is the one cached by saveGoodsConfig, and angle is its index. Content is filled
        // only when exactly eight items are cached; otherwise the title, description and icon keep
        // the layout defaults and the button reads "去查看".
        List<LotteryGoods> goodsList = CacheUtils.getList(Constants.STUDENT_LOTTO_CONFIG, LotteryGoods.class);
        tvCheck.setText("去查看");
        if (goodsList != null && goodsList.size() == 8) {
            int type = goodsList.get(angle).getType();
            tvTitle.setText(goodsList.get(angle).getTitle());
            // Types 1 to 7 choose the description and icon, and types 5 and 6 also relabel the
            // button. Any other type keeps the layout's description and icon but still shows the
            // item title.
            switch (type) {
                case 1:
                    tvDesc.setText("可在星辰学堂APP“我的优惠券“中查看");
                    ivIcon.setImageResource(R.mipmap.ic_lotto_work_certificate);
                    break;
                case 2:
                    tvDesc.setText("有效期:30天");
                    ivIcon.setImageResource(R.mipmap.ic_lotto_time_card);
                    break;
                case 3:
                    tvDesc.setText("提问时可以选择指定老师,有效期:30天");
                    ivIcon.setImageResource(R.mipmap.ic_lotto_points);
                    break;
                case 4:
                    tvDesc.setText("可在“我的提问次卡“中查看");
                    ivIcon.setImageResource(R.mipmap.ic_lotto_cart);
                    break;
                case 5:
                    tvDesc.setText("可在星辰学堂APP我的「任务中心」处兑换商品");
                    tvCheck.setText("去兑换");
                    ivIcon.setImageResource(R.mipmap.ic_red_teacher_icon);
                    break;
                case 6:
                    tvDesc.setText("添加客服微信：demo_kefu01，领取奖品");
                    tvCheck.setText("联系客服");
                    ivIcon.setImageResource(R.mipmap.ic_cute_doll);
                    break;
                case 7:
                    tvDesc.setText("添加客服微信：demo_kefu01，领取奖品");
                    ivIcon.setImageResource(R.mipmap.ic_red_teacher_icon);
                    break;
            }
        }
        // Repeats the eight-item check before acting on the type, then dismisses in every case,
        // which re-enables drawing through onPrizeDialogDismiss.
        tvCheck.setOnClickListener(v -> {
            if (goodsList != null && goodsList.size() == 8) {
                handlePrizeAction(goodsList.get(angle).getType());
            }
            prizeDialog.dismiss();
        });
        ivClose.setOnClickListener(v -> prizeDialog.dismiss());
        prizeDialog.setContentView(inflate);
        prizeDialog.setCancelable(true);
        // The back key closes the dialog, but a tap outside it does not.
        prizeDialog.setCanceledOnTouchOutside(false);
        prizeDialog.show();
        // Attached after show(); it still fires on any later dismissal.
        prizeDialog.setOnDismissListener(this::onPrizeDialogDismiss);
    }

    /**
     * Types 1 and 3 open the card bag with tab index 1 or 0. Types 2, 4 and 5 open their own
     * screens, 6 and 7 copy the contact and show a toast, and any other type does nothing.
     */
    private void handlePrizeAction(int type) {
        if (activity == null) {
            return;
        }
        switch (type) {
            case 1:
            case 3:
                Intent intent = new Intent(activity, StudentCardBagListActivity.class);
                if (type == 1) {
                    intent.putExtra("card_type_index", 1);
                } else {
                    intent.putExtra("card_type_index", 0);
                }
                activity.startActivity(intent);
                break;
            // 超级VIP
            case 2:
                activity.startActivity(new Intent(activity, SuperVipHomeActivity.class));
                break;
            //学生VIP
            case 4:
                activity.startActivity(new Intent(activity, StudentVipPaySuccessActivity.class));
                break;
            //签到
            case 5:
                activity.startActivity(new Intent(activity, SignInActivity.class));
                break;

            //客服微信
            case 6:
            case 7:
                //复制客服微信
                ClipboardManager clipboardManager = (ClipboardManager) App.instance().getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setPrimaryClip(ClipData.newPlainText("Label", "demo_kefu01"));
                ToastUtils.show("客服微信已复制");
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_animal_rotation;
    }

    /**
     * Entries are joined with seven spaces, so ["a","b"] becomes "a       b". A null or empty list
     * leaves the previous text.
     */
    public void showNotice(List<String> strings) {
        if (strings != null && strings.size() > 0) {
            noticeText.setText(TextUtils.join("       ", strings));
        }
    }

    /**
     * 活动规则
     */
    public void showRulesDialog(String title) {
        if (activity == null) {
            return;
        }
        // The dialog is built only once. Later calls reuse it, so rulesTitle keeps the title from
        // the first call.
        if (rulesDialog == null) {
            rulesTitle = title;
            rulesDialog = new GiftShareDialog(getContext(), true, false);
            rulesDialog.attach(activity);
        }
        rulesDialog.show();
    }

    /**
     * Only an angle below 9 starts the spin and blocks further draws. The callback is set in every
     * case and replaces any earlier one, so the latest lotteryUser and angle drive the prize
     * display.
     */
    public void startDraw(int angle, LotteryUser lotteryUser) {
        if (angle < 9) {
            panelView.startLottery(angle);
            drawable = false;
        }
        panelView.setLottoCallBack(position -> delayShowPrize(lotteryUser, angle, position));
    }

    /**
     * A null user leaves all counters and texts unchanged. With count 3 the chance text reads
     * "剩余3次机会"; with count 0 and points 12 it reads "5积分抽1次", and the points line starts
     * "我的积分：12".
     */
    public void updateUser(LotteryUser lotteryUser) {
        if (lotteryUser != null) {
            chanceCount = lotteryUser.getCount();
            points = lotteryUser.getPoints();
            if (chanceCount > 0) {
                chanceText.setText("剩余" + chanceCount + "次机会");
            } else {
                chanceText.setText("5积分抽1次");
            }
            pointsText.setText("我的积分：" + points + "  |  5积分1次抽奖机会");

            lotteryUser.isShared();
        }
    }

    /**
     * A null or empty list leaves the cache as it was, but the panel is still refreshed.
     */
    public void saveGoodsConfig(List<LotteryGoods> lists) {
        if (lists != null && lists.size() > 0) {
            CacheUtils.putList(Constants.STUDENT_LOTTO_CONFIG, lists);
        }
        panelView.refreshItems();
    }

    public int getChanceCount() {
        return chanceCount;
    }

    /**
     * Returns false from a startDraw with an angle below 9 until the prize dialog is dismissed.
     */
    public boolean isDrawable() {
        return drawable;
    }

    public void initViews() {
        ImageView ivBack = findView(R.id.ivBack);
        noticeText = findView(R.id.tvNotice);
        panelView = findView(R.id.panelView1);
        TextView tvSign = findView(R.id.tvSign);
        TextView tvRule = findView(R.id.tvRule);
        pointsText = findView(R.id.tvMyPoints);
        chanceText = findView(R.id.tvChance);
        // Selecting the notice view lets it scroll when the layout gives it marquee ellipsizing.
        noticeText.setSelected(true);
    }

}
