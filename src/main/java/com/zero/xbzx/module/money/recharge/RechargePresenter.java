/*
 * Drives the recharge screen in two modes switched by isInviteMode, a plain grid of recharge
 * options and an invite page with reward tiers, rules and a scrolling marquee. Call initViews
 * first, since it looks up the views, builds both adapters and attaches the scroll listener.
 * refreshMode restyles the header, swaps the container content, wires the grid and asks the
 * activity to load pay configs. applyPayConfigs then fills the grid and, in invite mode, the
 * tiered list and rules. topConfig, set there, is the base for every reward amount later shown by
 * bindInviteTier, showMarquee and the hint methods, with defaultAmount as the fallback when it is
 * null.
 */
package com.zero.xbzx.module.money.recharge;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zero.xbzx.R;
import com.zero.xbzx.api.pay.model.AccountInfo;
import com.zero.xbzx.api.pay.model.PayConfig;
import com.zero.xbzx.api.pay.model.VipUser;
import com.zero.xbzx.common.mvp.base.BasePresenter2;
import com.zero.xbzx.common.statistics.EventTracker2;
import com.zero.xbzx.common.utils.DensityUtils;
import com.zero.xbzx.common.utils.ClickUtils;
import com.zero.xbzx.download.AmountFormatter;
import com.zero.xbzx.download.ColorTextUtils;
import com.zero.xbzx.module.login.model.UserPrefs;
import com.zero.xbzx.module.money.RechargeActivitySetAdapter;
import com.zero.xbzx.module.money.presenter.StudentRechargeActivity;
import com.zero.xbzx.module.studygroup.timing.TimingAlarm;
import com.zero.xbzx.ui.rollview.MarqueeTextView;
import com.zero.xbzx.widget.cardview.XLinearLayoutManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class RechargePresenter extends BasePresenter2<StudentRechargeActivity> {

    /**
     * Chooses what refreshMode, applyPayConfigs and bindInviteTier build; bindInviteTier does
     * nothing while it is false.
     */
    public boolean isInviteMode;

    /**
     * Fallback base amount whenever topConfig is null, so reward texts can be shown before any
     * type 2 config is known.
     */
    private int defaultAmount = 58800;
    // reward ratios for direct recharge and for 3, 5, 10 and 20 invites
    private float[] ratios = {0.05f, 0.10f, 0.25f, 0.40f, 1.0f};

    private TextView tvLabel;
    private ViewGroup layoutBalance;
    private TextView tvBalance;
    private ImageView ivVip;
    private TextView tvVip;
    private NestedScrollView scrollView;
    private RecyclerView rvConfigs;

    /**
     * Holds the type 2 configs after setTieredInvitePrice, sorted by actual amount in descending
     * order; showMarquee reads it to build reward strings.
     */
    public List<PayConfig> payConfigs;
    /**
     * The type 2 config with the highest actual amount seen by applyPayConfigs; it is never reset,
     * so later loads can only replace it with a higher one.
     */
    public PayConfig topConfig;

    private TextView ib_remind;
    private View header;
    private MarqueeTextView marqueeView;

    private View linBar;
    private View linTitle;
    private TextView top_tips;
    private TextView tv_setting;
    private ImageView tv_back;
    private TextView title;
    private TextView tv5;
    private View tv6;

    private ViewGroup layoutTier1;
    private ViewGroup layoutTier2;
    private ViewGroup layoutTier3;
    private ViewGroup layoutTier4;
    private TextView tvDirectReward;
    private TextView tvTier1Reward;
    private TextView tvTier1Amount;
    private TextView tvTier2Reward;
    private TextView tvTier2Amount;
    private TextView tvTier3Reward;
    private TextView tvTier3Amount;
    private TextView tvTier4Reward;
    private TextView tvTier4Amount;
    private View inner_cart;
    private View outer_cart;

    private TextView tv_buy;
    /**
     * Last count passed to bindInviteTier, exposed through getInviteCount.
     */
    private int inviteCount;

    private RechargeActivitySetAdapter adapter;
    private ViewGroup paddingViewContainer;
    private ViewGroup container;
    private LinearLayout rulesLayout;
    private TextView tvExpireText;
    private ImageView ivExpire;

    /**
     * Ensures event 82 is tracked only the first time this presenter enters invite mode.
     */
    private boolean isFirstLog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge_new;
    }

    /**
     * Sizes the padding view so it reaches 10dp below the bottom of the config list, measured as
     * the list's top plus its height; the list must already be laid out, which is why it is run
     * through post.
     */
    private void setPaddingTop() {
        ViewGroup.LayoutParams lp = paddingViewContainer.getLayoutParams();
        lp.height = rvConfigs.getHeight() + rvConfigs.getTop() + DensityUtils.dp2px(10.0f);
        paddingViewContainer.setLayoutParams(lp);
    }

    /**
     * Pushes include_m down by the header's measured height, and gives tv5 right padding of half
     * tv_setting's width; both depend on measured sizes, so callers post it.
     */
    private void setPaddingSize() {
        View v = findView(R.id.include_m);
        v.setPadding(0, header.getHeight(), 0, 0);
        tv5.setPadding(0, 0, tv_setting.getWidth() / 2, tv5.getPaddingBottom());
    }

    private void setPaddingSize2() {
        tv5.setPadding(0, 0, tv_setting.getWidth() / 2, tv5.getPaddingBottom());
    }

    /**
     * isFastClick drops rapid repeat taps. At 20 or more invites the top config is bought
     * directly; otherwise, or when no top config exists, the user is sent to invite.
     */
    private void onBuyClick(int count, View v) {
        if (ClickUtils.isFastClick()) return;
        if (activity != null) {
            if (count >= 20 && topConfig != null) {
                activity.recharge(topConfig);
                EventTracker2.track(99);
            } else {
                activity.invite();
                EventTracker2.track(83);
            }
        }
    }

    // stretches the progress bar up to the node of the reached tier and highlights the passed nodes
    private void resetView2(int count) {
        final ViewGroup.LayoutParams bluelp = inner_cart.getLayoutParams();
        if (count < 3) {
            int width = ((layoutTier1.getLeft() +
                    layoutTier1.getWidth() / 2) / 3) * count;
            if (width < (ib_remind.getWidth() - inner_cart.getLeft())) {
                bluelp.width = ib_remind.getWidth() - inner_cart.getLeft() + DensityUtils.dp2px(2.0f);
            } else {
                bluelp.width = width;
            }
        } else if (count < 5) {
            // Unlike the later tiers, this one scales from zero rather than from tier1's centre.
            // For example, with tier2 centred at 300px, count 4 gives 300 / 5 * 4 = 240.
            int width = ((layoutTier2.getLeft() +
                    layoutTier2.getWidth() / 2) / 5) * count;
            bluelp.width = width;
            layoutTier1.setBackgroundResource(R.drawable.bg_blue_circle);
        } else if (count < 10) {
            int width = (layoutTier3.getLeft() + layoutTier3.getWidth() / 2 - layoutTier2.getLeft() - layoutTier2.getWidth() / 2) / 5;
            bluelp.width = (layoutTier2.getLeft() + layoutTier2.getWidth() / 2) + (count + 5 - 10) * width;
            layoutTier1.setBackgroundResource(R.drawable.bg_blue_circle);
            layoutTier2.setBackgroundResource(R.drawable.bg_blue_circle);
        } else if (count < 20) {
            int width = (layoutTier4.getLeft() + layoutTier4.getWidth() / 2 - layoutTier3.getLeft() - layoutTier3.getWidth() / 2) / 10;
            bluelp.width = (layoutTier3.getLeft() + layoutTier3.getWidth() / 2) + (count + 10 - 20) * width;
            layoutTier1.setBackgroundResource(R.drawable.bg_blue_circle);
            layoutTier2.setBackgroundResource(R.drawable.bg_blue_circle);
            layoutTier3.setBackgroundResource(R.drawable.bg_blue_circle);
        } else {
            bluelp.width = outer_cart.getWidth();
            layoutTier1.setBackgroundResource(R.drawable.bg_blue_circle);
            layoutTier2.setBackgroundResource(R.drawable.bg_blue_circle);
            layoutTier3.setBackgroundResource(R.drawable.bg_blue_circle);
            layoutTier4.setBackgroundResource(R.drawable.bg_blue_circle);
        }
        inner_cart.setLayoutParams(bluelp);
    }

    @SuppressLint("SetTextI18n")
    private void setTieredInvitePrice(List<PayConfig> configs) {
        payConfigs = configs;
        if (configs != null && configs.size() > 0) {
            adapter.setDataList(configs);
            // Posting defers setPaddingTop until the list has laid out the new rows, so its height
            // reflects them.
            rvConfigs.post(new Runnable() {
                @Override
                public void run() {
                    setPaddingTop();
                }
            });
        }
    }

    /**
     * Picks the reward ratio for the tier the count is in: below 3 uses ratios[0], below 5
     * ratios[1], below 10 ratios[2], below 20 ratios[3], otherwise ratios[4]. That amount is
     * emphasised together with the "N人" label. Example: with no topConfig and count 4, 58800 *
     * 0.10 gives 5880 before formatting. The float product is cast to int, so fractions are
     * truncated.
     */
    private void topHintMsg(int count) {
        int amountCents = topConfig == null ? defaultAmount : topConfig.getActualAmount();
        String giftText;
        if (count < 3) {
            giftText = "已邀请" + count + "人注册，充值最高送"
                    + AmountFormatter.format((int) (amountCents * ratios[0])) + "学豆";
        } else if (count < 5) {
            giftText = "已邀请" + count + "人注册，充值最高送"
                    + AmountFormatter.format((int) (amountCents * ratios[1])) + "学豆";
        } else if (count < 10) {
            giftText = "已邀请" + count + "人注册，充值最高送"
                    + AmountFormatter.format((int) (amountCents * ratios[2])) + "学豆";
        } else if (count < 20) {
            giftText = "已邀请" + count + "人注册，充值最高送"
                    + AmountFormatter.format((int) (amountCents * ratios[3])) + "学豆";
        } else {
            giftText = "已邀请" + count + "人注册，充值最高送"
                    + AmountFormatter.format((int) (amountCents * ratios[4])) + "学豆";
        }
        final String fLabel = count + "人";
        String boldString;
        if (count < 3) {
            boldString = AmountFormatter.format((int) (amountCents * ratios[0]));
        } else if (count < 5) {
            boldString = AmountFormatter.format((int) (amountCents * ratios[1]));
        } else if (count < 10) {
            boldString = AmountFormatter.format((int) (amountCents * ratios[2]));
        } else if (count < 20) {
            boldString = AmountFormatter.format((int) (amountCents * ratios[3]));
        } else {
            boldString = AmountFormatter.format((int) (amountCents * ratios[4]));
        }
        ColorTextUtils.setSpanText(top_tips, giftText, DensityUtils.dp2px(20f), fLabel, boldString);
    }

    @SuppressLint("SetTextI18n")
    private void topTipMsg(int count) {
        int base = topConfig == null ? defaultAmount : topConfig.getActualAmount();
        if (count < 3) {
            ib_remind.setText("再邀" + (3 - count) + "人最高送"
                    + AmountFormatter.format((int) (base * ratios[1])) + "学豆");
        } else if (count < 5) {
            ib_remind.setText("再邀" + (5 - count) + "人最高送"
                    + AmountFormatter.format((int) (base * ratios[2])) + "学豆");
        } else if (count < 10) {
            ib_remind.setText("再邀" + (10 - count) + "人最高送"
                    + AmountFormatter.format((int) (base * ratios[3])) + "学豆");
        } else if (count < 20) {
            ib_remind.setText("再邀" + (20 - count) + "人最高送"
                    + AmountFormatter.format(base) + "学豆");
        } else {
            ib_remind.setText("买一赠一，立即充值");
        }
    }

    /**
     * resetView2 reads getLeft and getWidth of the tier nodes. Queuing it on ib_remind's message
     * queue lets pending layout run first, so those values are not read before the nodes are
     * measured.
     */
    private void reMeasureView(int count) {
        ib_remind.post(new Runnable() {
            @Override
            public void run() {
                resetView2(count);
            }
        });
    }

    private RechargeGridAdapter gridAdapter;

    /**
     * Sets the status bar spacer to the status bar height, looks up every view, and wires the
     * config adapter so its recharge and invite actions reach the activity and are tracked.
     * gridAdapter is created before refreshMode, which attaches it to the grid. In invite mode
     * refreshMode is not called here.
     */
    public void initViews() {
        header = findView(R.id.header);
        linBar = findView(R.id.lin_bar);

        int statusBarHeight = DensityUtils.getStatusBarHeight(activity);
        ViewGroup.LayoutParams layoutParams = linBar.getLayoutParams();
        layoutParams.height = statusBarHeight;
        linBar.setLayoutParams(layoutParams);

        tv_back = (ImageView) findView(R.id.tv_back);
        title = (TextView) findView(R.id.tv_title);
        linTitle = findView(R.id.linTitle);

        tv5 = (TextView) findView(R.id.tv5);
        tv5.setText("个人分销");
        tv_setting = (TextView) findView(R.id.tv_setting);
        tv6 = findView(R.id.tv6);
        tvBalance = (TextView) findView(R.id.tv_balance);
        ivExpire = (ImageView) findView(R.id.iv_expire);
        tvExpireText = (TextView) findView(R.id.tv_expire_text);
        ivVip = (ImageView) findView(R.id.iv_vip);
        LinearLayout top = (LinearLayout) findView(R.id.top);
        layoutBalance = (ViewGroup) findView(R.id.layout_balance);
        tvLabel = (TextView) findView(R.id.tv_label);
        marqueeView = (MarqueeTextView) findView(R.id.marqueeView);
        marqueeView.setItemWidth(-1);
        layoutTier1 = (ViewGroup) findView(R.id.layout_tier1);
        tvDirectReward = (TextView) findView(R.id.tv_direct_reward);
        tvTier1Reward = (TextView) findView(R.id.tv_tier1_reward);
        tvTier1Amount = (TextView) findView(R.id.tv_tier1_amount);
        tvTier2Reward = (TextView) findView(R.id.tv_tier2_reward);
        tvTier2Amount = (TextView) findView(R.id.tv_tier2_amount);
        layoutTier2 = (ViewGroup) findView(R.id.layout_tier2);
        layoutTier3 = (ViewGroup) findView(R.id.layout_tier3);
        tvTier3Reward = (TextView) findView(R.id.tv_tier3_reward);
        tvTier3Amount = (TextView) findView(R.id.tv_tier3_amount);
        layoutTier4 = (ViewGroup) findView(R.id.layout_tier4);
        tvTier4Reward = (TextView) findView(R.id.tv_tier4_reward);
        tvTier4Amount = (TextView) findView(R.id.tv_tier4_amount);
        ib_remind = (TextView) findView(R.id.tv_invite_tip);
        top_tips = (TextView) findView(R.id.top_tips);
        inner_cart = findView(R.id.inner_card);
        outer_cart = findView(R.id.outer_card);
        tv_buy = (TextView) findView(R.id.tv_buy);
        scrollView = (NestedScrollView) findView(R.id.scrollView);
        paddingViewContainer = (ViewGroup) findView(R.id.padding_view_container);
        container = (ViewGroup) findView(R.id.layout_container);
        rulesLayout = (LinearLayout) findView(R.id.layout_rules);

        adapter = new RechargeActivitySetAdapter(activity.getApplicationContext());
        adapter.setOnActionListener(new RechargeActivitySetAdapter.OnActionListener() {

            @Override
            public void onRecharge(PayConfig item) {
                // The event is tracked even when the item or the activity is null and nothing is
                // recharged.
                if (item != null && activity != null) {
                    activity.recharge(item);
                }
                EventTracker2.track(84);
            }

            @Override
            public void onInvite(PayConfig item) {
                if (activity != null) {
                    activity.invite();
                }
                EventTracker2.track(85);
            }
        });
        rvConfigs = (RecyclerView) findView(R.id.recyclerView);
        XLinearLayoutManager linearLayoutManager = new XLinearLayoutManager(activity.getApplicationContext());
        rvConfigs.setLayoutManager(linearLayoutManager);
        rvConfigs.setAdapter(adapter);

        // fades the title bar in while the invite page scrolls
        final NestedScrollView.OnScrollChangeListener onScrollChangeListener = new NestedScrollView.OnScrollChangeListener() {
            int alpha = 0;
            float rate = 0.0f;

            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX,
                    int oldScrollY) {
                if (isInviteMode) {
                    int height = header.getHeight() + linBar.getHeight();
                    if (scrollY <= height) {
                        rate = ((float) scrollY) / height;
                        alpha = (int) (rate * 255);
                        Log.e("al=", "=" + alpha);
                        int color = Color.argb(alpha, 31, 50, 146);
                        header.setBackgroundColor(color);
                        linBar.setBackgroundColor(color);
                    } else {
                        if (alpha < 255) {
                            ++alpha;
                            Log.e("执行次数", "=" + alpha);
                            alpha = 255;
                            int color = Color.argb(255, 31, 50, 146);
                            header.setBackgroundColor(color);
                            linBar.setBackgroundColor(color);
                        }
                    }
                }
            }
        };
        scrollView.setOnScrollChangeListener(onScrollChangeListener);
        gridAdapter = new RechargeGridAdapter();
        if (!isInviteMode)
            refreshMode();

    }

    public void clearSelection() {
        // Unmarks the currently selected grid item and refreshes the grid; it does nothing when
        // nothing is selected. gridAdapter exists only after initViews.
        PayConfig old = gridAdapter.getSelected();
        if (old != null) {
            old.isSelected = false;
            gridAdapter.notifyDataSetChanged();
        }
    }

    public AccountInfo accountInfo;

    /**
     * Notifies the activity before storing the new info, and only on the first bind or when the
     * amount has grown. Expiry text is parsed with the pattern yyyy-MM-dd HH:mm:ss and reformatted
     * as a Chinese date. If it is empty or unparsable, the expire icon is hidden. The visibility
     * of the text view itself is left to showExpireText.
     */
    public void bindAccount(AccountInfo accountInfo) {
        if (this.accountInfo == null || this.accountInfo.getAmount() < accountInfo.getAmount()) {
            activity.onBalanceChanged();
        }
        this.accountInfo = accountInfo;
        tvBalance.setText(AmountFormatter.format(accountInfo.getAmount()));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy年MM月dd日");
        try {
            if (!TextUtils.isEmpty(accountInfo.getExpireTime())) {
                ivExpire.setVisibility(View.VISIBLE);
                tvExpireText.setText("学豆有效期至" + simpleDateFormat2.format(simpleDateFormat.parse(accountInfo.getExpireTime()))
                        + "，续充可延长");
            } else {
                ivExpire.setVisibility(View.GONE);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            ivExpire.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the mode-dependent chrome: it clears the container, sets the status bar mode,
     * colours and titles, inflates the matching marquee layout into the container and adjusts
     * padding. Measurement-dependent padding is posted so it runs after layout. The grid and
     * tv_vip are looked up only after the container is refilled, and loadPayConfigs is requested
     * last, so its result arrives through applyPayConfigs into an attached grid.
     */
    public void refreshMode() {
        destroy();

        container.removeAllViews();
        if (isInviteMode) {
            if (activity != null) {
                activity.setStatusBarMode(false, 0);
            }
            header.setBackgroundColor(0);
            linBar.setBackgroundColor(0);

            tv_back.setColorFilter(Color.WHITE);
            title.setTextColor(Color.WHITE);

            tv_setting.setTextColor(Color.WHITE);
            tv5.setTextColor(Color.WHITE);
            tv6.setVisibility(View.GONE);
            tv_setting.setText("活动详细介绍");
            title.setText("充值福利");
            // Posted so header.getHeight() is measured before it is used as content padding.
            header.post(new Runnable() {
                @Override
                public void run() {
                    setPaddingSize();
                }
            });
            findView(R.id.layout_content).setPadding(0, 0, 0, 0);
            tvLabel.setVisibility(View.VISIBLE);
            layoutBalance.setVisibility(View.VISIBLE);
            View v = View.inflate(container.getContext(), R.layout.view_marquee, null);
            container.addView(v);
            if (!isFirstLog) {
                EventTracker2.track(82);
                isFirstLog = true;
            }
        } else {
            if (activity != null) {
                activity.setStatusBarMode(true, 0);
            }
            findView(R.id.layout_content).setPadding(0, DensityUtils.dp2px(80f), 0, 0);
            tv6.setVisibility(View.VISIBLE);
            tv_back.setColorFilter(Color.BLACK);
            title.setTextColor(Color.BLACK);

            tv_setting.setTextColor(Color.BLACK);
            tv5.setTextColor(Color.BLACK);

            title.setText("充值中心");
            tv_setting.setText("充值管理");
            tv5.post(new Runnable() {
                @Override
                public void run() {
                    setPaddingSize2();
                }
            });
            header.setBackgroundColor(Color.WHITE);
            linBar.setBackgroundColor(Color.WHITE);
            layoutBalance.setVisibility(View.GONE);
            tvLabel.setVisibility(View.GONE);
            View v = View.inflate(container.getContext(), R.layout.view_marquee_none, null);
            container.addView(v);
        }

        // tvVip is assigned only here, so updateVipHint must not run before refreshMode.
        RecyclerView grid = (RecyclerView) findView(R.id.grid);
        tvVip = (TextView) findView(R.id.tv_vip);
        grid.setLayoutManager(new GridLayoutManager(getContext(), 2));
        grid.setHasFixedSize(true);
        grid.setAdapter(gridAdapter);
        if (activity != null) {
            activity.loadPayConfigs();
        }
    }

    /**
     * Mutates the caller's list. The first item is marked selected, and then every type 2 config
     * is moved out of data into a separate list while topConfig tracks the highest actual amount
     * among them. Only the configs left behind reach the grid. Nothing happens when there is no
     * activity or when data is null or empty.
     */
    public void applyPayConfigs(List<PayConfig> data) {
        if (activity == null) {
            return;
        }
        if (data == null || data.size() <= 0) {
            return;
        }
        data.get(0).isSelected = true;
        List<PayConfig> configs = new ArrayList<>();
        Iterator<PayConfig> iterator = data.iterator();
        while (iterator.hasNext()) {
            PayConfig config = iterator.next();
            if (config.getType() == 2) {
                if (topConfig == null) {
                    topConfig = config;
                } else if (config.getActualAmount() > topConfig.getActualAmount()) {
                    topConfig = config;
                }
                iterator.remove();
                configs.add(config);

            }
        }
        // Invite mode builds four rule lines: the type 2 prices joined by "、", the direct-recharge
        // reward, the invite tier rewards and a fixed closing line. Every reward is topPrice times
        // a ratio.
        if (activity != null && isInviteMode) {
            int topPrice = topConfig == null ? defaultAmount : topConfig.getActualAmount();
            rulesLayout.removeAllViews();
            List<String> msgs = new ArrayList<>();
            StringBuilder buffer = new StringBuilder().append("充学豆送学豆，仅限");
            StringBuilder s1 = new StringBuilder().append("邀请3人注册最高送");
            for (int i = 0; i < configs.size(); ++i) {
                PayConfig item = configs.get(i);
                buffer.append(AmountFormatter.format(item.getActualAmount()));
                if (i < configs.size() - 1) {
                    buffer.append("、");
                }
            }
            buffer.append("元套餐");
            msgs.add(buffer.toString());

            msgs.add("直接充值，最高送" + AmountFormatter.format((int) (topPrice * ratios[0])) + "学豆");
            // Index 1 adds no label because s1 already opens with the 3-invite text. Each index
            // then appends its reward; with the default 58800 these are 5880, 14700, 23520 and
            // 58800 before formatting.
            for (int i = 1; i < ratios.length; i++) {
                switch (i) {
                    case 1:
                        break;
                    case 2:
                        s1.append("；邀请5人最高送");
                        break;
                    case 3:
                        s1.append("；邀请10人最高送");
                        break;
                    case 4:
                        s1.append("；邀请20人最高送");
                        break;
                }
                s1.append(AmountFormatter.format((int) (topPrice * ratios[i])));
            }
            msgs.add(s1.toString());
            msgs.add("活动结束时间：2021年3月16日24时");

            int size = msgs.size();
            for (int i = 0; i < size; i++) {
                final View v = View.inflate(activity, R.layout.item_activity_rule, null);
                final TextView tv_mess_num = (TextView) v.findViewById(R.id.tv_mess_num);
                final TextView tv_mess_content = (TextView) v.findViewById(R.id.tv_mess_content);
                tv_mess_num.setText((i + 1) + "、");
                tv_mess_content.setText(msgs.get(i));
                rulesLayout.addView(v);
            }
            // Sorts by actual amount, highest first, before handing the list to the tiered list
            // and to payConfigs.
            Collections.sort(configs, (o1, o2) -> {
                return Integer.compare(o2.getActualAmount(), o1.getActualAmount());
            });
            setTieredInvitePrice(configs);
        }


        gridAdapter.setDataList(data);
    }

    /**
     * The list gets 50 generated lines, each pairing a random number from 0 to 99, zero-padded
     * below 10, with a random reward. Rewards come from coins, which has five slots per config,
     * one for each ratio; the indexing assumes ratios has exactly five entries. This part is
     * skipped when payConfigs is empty. Each given string is replaced in place, in the caller's
     * list, by a success line showing its last four characters; shorter or null values are kept as
     * they are. Those lines and the two titles are then inserted at random positions, and
     * nextInt(size) never puts them after the last element unless the list is empty.
     */
    public void showMarquee(List<String> strings) {
        String price888 = topConfig == null ? "588" : AmountFormatter.format(topConfig.getActualAmount());
        List<String> list2 = new ArrayList<String>();
        findView(R.id.marqueeHeader).setVisibility(View.VISIBLE);
        String[] titles = {"助学金大放送，金额你来定！", "多邀多得，最高可得" + price888 + "学豆"};
        Random random = new Random();

        if (payConfigs != null && !payConfigs.isEmpty()) {
            String[] coins = new String[payConfigs.size() * 5];
            for (int j = 0; j < payConfigs.size(); ++j) {
                int pos = j * 5;
                for (int w = 0; w < ratios.length; w++) {
                    coins[pos + w] = AmountFormatter.format((int) (payConfigs.get(j).getActualAmount() * ratios[w])) + "学豆";
                }
            }
            for (int i = 0; i < 50; i++) {
                int random99 = random.nextInt(100);
                if (random99 < 10) {
                    list2.add("用户****0" + random99 + "获赠了" + coins[random.nextInt(coins.length)]);
                } else {
                    list2.add("用户****" + random99 + "获赠了" + coins[random.nextInt(coins.length)]);
                }
            }
        }
        if (strings != null && !strings.isEmpty()) {
            for (int i = 0; i < strings.size(); i++) {
                String phone = strings.get(i);
                phone = phone != null && phone.length() > 4 ? phone.substring(phone.length() - 4) : phone;
                strings.set(i, "手机尾号" + phone + "的好友注册成功!");
            }
            for (String item : strings) {
                list2.add(list2.isEmpty() ? 0 : random.nextInt(list2.size()), item);
            }
        }
        for (int i = 0; i < 2; i++) {
            list2.add(list2.isEmpty() ? 0 : random.nextInt(list2.size()), titles[i]);
        }

        marqueeView.setTextArraysAndClickListener(list2.toArray(new String[0]), view -> {
        });
    }

    /**
     * Fills the tier nodes for the given invite count. The direct, tier1 and tier4 texts are
     * always set; tier4 is the full base, since ratios[4] is 1.0. Tier2 text is set only from 3
     * invites, and both tier2 and tier3 from 5 invites. Below 3, tiers 2 and 3 are hidden; below
     * 5, only tier 3 is hidden. The header hint, the progress bar and the remaining-invites tip
     * follow, and the buy button captures this count for onBuyClick.
     */
    public void bindInviteTier(int count) {
        if (!isInviteMode) {
            return;
        }
        this.inviteCount = count;
        int base = topConfig == null ? defaultAmount : topConfig.getActualAmount();
        float baseAmount = base;
        tvDirectReward.setText(AmountFormatter.format((int) (ratios[0] * baseAmount)) + "学豆");
        String tier1Text = AmountFormatter.format((int) (ratios[1] * baseAmount));
        tvTier1Amount.setText(tier1Text);
        tvTier1Reward.setText(tier1Text + "学豆");
        String tier4Text = AmountFormatter.format(base);
        tvTier4Amount.setText(tier4Text);
        tvTier4Reward.setText(tier4Text + "学豆");
        if (count < 3) {
            layoutTier1.setVisibility(View.VISIBLE);
            tvTier1Reward.setVisibility(View.VISIBLE);
            layoutTier2.setVisibility(View.GONE);
            tvTier2Reward.setVisibility(View.GONE);
            layoutTier3.setVisibility(View.GONE);
            tvTier3Reward.setVisibility(View.GONE);
            layoutTier4.setVisibility(View.VISIBLE);
            tvTier4Reward.setVisibility(View.VISIBLE);
        } else if (count < 5) {
            layoutTier1.setVisibility(View.VISIBLE);
            tvTier1Reward.setVisibility(View.VISIBLE);
            layoutTier2.setVisibility(View.VISIBLE);
            tvTier2Reward.setVisibility(View.VISIBLE);
            String tier2Text = AmountFormatter.format((int) (baseAmount * ratios[2]));
            tvTier2Amount.setText(tier2Text);
            tvTier2Reward.setText(tier2Text + "学豆");
            layoutTier3.setVisibility(View.GONE);
            tvTier3Reward.setVisibility(View.GONE);
            layoutTier4.setVisibility(View.VISIBLE);
            tvTier4Reward.setVisibility(View.VISIBLE);
        } else {
            String tier2Text = AmountFormatter.format((int) (ratios[2] * baseAmount));
            tvTier2Amount.setText(tier2Text);
            tvTier2Reward.setText(tier2Text + "学豆");
            String tier3Text = AmountFormatter.format((int) (baseAmount * ratios[3]));
            tvTier3Amount.setText(tier3Text);
            tvTier3Reward.setText(tier3Text + "学豆");
            layoutTier1.setVisibility(View.VISIBLE);
            tvTier1Reward.setVisibility(View.VISIBLE);
            layoutTier2.setVisibility(View.VISIBLE);
            tvTier2Reward.setVisibility(View.VISIBLE);
            layoutTier3.setVisibility(View.VISIBLE);
            tvTier3Reward.setVisibility(View.VISIBLE);
            layoutTier4.setVisibility(View.VISIBLE);
            tvTier4Reward.setVisibility(View.VISIBLE);
        }
        topHintMsg(count);
        reMeasureView(count);
        topTipMsg(count);
        // The buy text is changed only at 20 or more and is never set back here if a later call
        // has a lower count.
        if (count >= 20) {
            tv_buy.setText("买一赠一，立即充值");
        }
        tv_buy.setOnClickListener(v -> onBuyClick(count, v));
    }

    public void showDistributeViews() {
        findView(R.id.linTitle).setVisibility(View.VISIBLE);
        findView(R.id.tv5).setVisibility(View.VISIBLE);
    }

    public void showExpireText() {
        tvExpireText.setVisibility(View.VISIBLE);
    }

    /**
     * The user counts as VIP only if a stored VIP user exists and TimingAlarm's elapsed time is
     * below its expire time. Non-VIPs see the icon. VIPs see the discount text, which is hidden
     * when the discount is zero or negative.
     */
    public void updateVipHint() {
        VipUser user = UserPrefs.getVipUser();
        boolean isVip = user != null && TimingAlarm.INSTANCE.getElapsedTime() < user.getExpireTime();
        if (!isVip) {
            ivVip.setVisibility(View.VISIBLE);
            tvVip.setVisibility(View.GONE);
        } else {
            ivVip.setVisibility(View.GONE);
            tvVip.setVisibility(user.getDiscount() <= 0 ? View.GONE : View.VISIBLE);
            tvVip.setText("您是超级VIP，充值学豆享受" + user.getDiscount() + "折优惠");
        }
    }

    public int getInviteCount() {
        return inviteCount;
    }

    /**
     * Delegates to the grid adapter, so this reflects the isSelected flags set by applyPayConfigs
     * and cleared by clearSelection.
     */
    public PayConfig getSelectedConfig() {
        return gridAdapter.getSelected();
    }

}
