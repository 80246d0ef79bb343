/*
 * Runs the daily sign-in screen. initViews records whether the screen was opened for an exchange,
 * then builds two lists: a four-column grid of daily rewards and a two-column grid of goods bought
 * with points. showSignInfo fills the points, streak, sign button, reward grid and two one-off
 * tasks, bind phone (type 17) and complete profile (type 18). updateRewardState greys a task
 * button once its reward is claimed. Tapping a goods item opens ConvertActivity with the item's
 * fields. In exchange mode the screen scrolls to the goods once and launches ConvertActivity for a
 * result.
 */
package com.zero.xbzx.module.activitycenter.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zero.xbzx.App;
import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.base.BasePresenter2;
import com.zero.xbzx.common.utils.DensityUtils;
import com.zero.xbzx.download.DialogUtils;
import com.zero.xbzx.module.activitycenter.adapter.StudentIntegralAdapter;
import com.zero.xbzx.module.activitycenter.adapter.StudentSignAdapter;
import com.zero.xbzx.module.activitycenter.presenter.ConvertActivity;
import com.zero.xbzx.module.activitycenter.presenter.SignInActivity;
import com.zero.xbzx.module.login.model.ConvertIntegralBean;
import com.zero.xbzx.module.login.model.SignInfo;
import com.zero.xbzx.module.login.model.UserInfo;
import com.zero.xbzx.module.login.model.StudentPrefs;
import com.zero.xbzx.module.login.model.UserPrefs;
import com.zero.xbzx.widget.RecycleViewDivider;
import com.zero.xbzx.widget.XGridLayoutManager;

import java.util.List;

public class SignInPresenter extends BasePresenter2<SignInActivity> {
    private TextView pointsText;
    public TextView signText;
    private TextView persistText;
    private StudentSignAdapter signAdapter;
    private StudentIntegralAdapter integralAdapter;
    public Button taskButton1;
    public Button taskButton2;
    public String taskId1;
    public String taskId2;
    /**
     * Both exchange fields are set by initViews. They decide whether openConvert waits for a
     * result and whether scrollIfNeeded scrolls.
     */
    public boolean fromExchange;
    public int exchangeType;
    /**
     * 锚点view
     */
    public TextView anchorView;
    private NestedScrollView scrollView;
    /**
     * Becomes true when the scroll runs, so later scrollIfNeeded calls do nothing.
     */
    private boolean scrolledToReward;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign_in;
    }

    /**
     * bean must be non-null. The id and points are sent as strings built by concatenation, and the
     * other fields keep their own types.
     */
    private void openConvert(ConvertIntegralBean bean) {
        if (activity != null) {
            Intent intent = new Intent(activity, ConvertActivity.class);
            intent.putExtra("type", bean.getType());
            intent.putExtra("id", bean.getId() + "");
            intent.putExtra("points", bean.getPoints() + "");
            intent.putExtra("description", bean.getDescription());
            intent.putExtra("title", bean.getTitle());
            intent.putExtra("grade", bean.getGrade());
            intent.putExtra("imageUrl", bean.getGoodsUrl());
            if (fromExchange) {
                intent.putExtra("sign_in_exchange", true);
                intent.putExtra("sign_in_exchange_type", exchangeType);
                // Request code 1, plus the two sign-in extras, marks this launch as an exchange
                // started from sign-in.
                activity.startActivityForResult(intent, 1);
            } else {
                activity.startActivity(intent);
            }
        }
    }

    /**
     * The target is the anchor's window y minus 100 dp, which leaves the anchor 100 dp below the
     * top. For example, an anchor at y 1500 px at density 3 (300 px) scrolls to 1200.
     */
    private void scrollToReward() {
        scrolledToReward = true;
        int[] location = new int[2];
        anchorView.getLocationInWindow(location);
        scrollView.smoothScrollTo(0, location[1] - DensityUtils.dp2px(100F));
    }

    public void scrollIfNeeded() {
        if (fromExchange && !scrolledToReward) {
            // Posting to the anchor defers the location read until the view has been laid out.
            anchorView.post(this::scrollToReward);
        }
    }

    /**
     * Type 17 is the bind-phone task button and type 18 the profile task button, matching
     * showSignInfo. A null signInfo changes nothing, and the points update for any type.
     */
    public void updateRewardState(SignInfo.SignInfoBean signInfo, int type) {
        if (signInfo != null) {
            pointsText.setText(String.valueOf(signInfo.getPoints()));
            if (type == 17) {
                taskButton1.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#999999")));
                taskButton1.setText("已领取");
            }
            if (type == 18) {
                taskButton2.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#999999")));
                taskButton2.setText("已领取");
            }
        }
    }

    /**
     * signInfo must be non-null. Goods 2 and 0 hide the divider, and goods 1 keeps it with the
     * card hint. Any other value leaves the layout's default texts. The dialog is shown at once.
     */
    @SuppressLint("SetTextI18n")
    public void showSignSuccessDialog(SignInfo signInfo) {
        if (activity == null) {
            return;
        }
        // The text for each goods value is set below; both buttons only dismiss the dialog.
        View inflate = View.inflate(App.instance().getContext(), R.layout.layout_base_tips_dialog, null);
        Dialog tipDialog = DialogUtils.createDialog(activity, inflate, false);
        TextView tvTitle = inflate.findViewById(R.id.tvDialogTitle);
        tvTitle.setText("签到成功");
        TextView tvContent = inflate.findViewById(R.id.tvLeftContent);
        TextView tvRight = inflate.findViewById(R.id.tvRightContent);
        ImageView tvClose = inflate.findViewById(R.id.tvClose);
        View line = inflate.findViewById(R.id.dialogLine);
        TextView tvOK = inflate.findViewById(R.id.tvOK);
        tvOK.setText("我知道了");
        if (signInfo.getGoods() == 2) {
            tvContent.setText("恭喜你获得" + signInfo.getResult());
            tvRight.setText("【我的-超级VIP】");
            line.setVisibility(View.GONE);
        } else if (signInfo.getGoods() == 0) {
            tvContent.setText("恭喜你获得" + signInfo.getPoints() + "积分");
            line.setVisibility(View.GONE);
        } else if (signInfo.getGoods() == 1) {
            tvContent.setText("恭喜你获得" + signInfo.getResult());
            tvRight.setText("【我的-提问次卡】");
        }
        tvOK.setOnClickListener(v -> tipDialog.dismiss());
        tvClose.setOnClickListener(v -> tipDialog.dismiss());
        tipDialog.show();
    }

    /**
     * A null list keeps the current goods.
     */
    public void setConvertList(List<ConvertIntegralBean> list) {
        if (list != null) {
            integralAdapter.setDataList(list);
        }
    }

    @SuppressLint("SetTextI18n")
    public void showSignInfo(SignInfo signInfo) {
        if (signInfo.getSignInfo() != null) {
            if (signInfo.getSignInfo().isSigned()) {
                signText.setText("今日已签到");
                signText.setEnabled(false);
                signText.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#E9E9E9")));
            }
            pointsText.setText(signInfo.getSignInfo().getPoints() + "");
            String html = "已连续签到" + "<font color=\"#F18846\">" + signInfo.getSignInfo().getPersist() + "</font>" + "天";
            persistText.setText(Html.fromHtml(html));
        }

        // A null or empty list keeps the previous rewards.
        if (signInfo.getPointsInfos() != null && signInfo.getPointsInfos().size() != 0) {
            signAdapter.setDataList(signInfo.getPointsInfos());
        }

        // A saved phone hides the bind row, and a set province with a positive birthday hides the
        // profile row. The task loop below runs afterwards and shows a row again while its task is
        // still pending.
        RelativeLayout bindPhone = findView(R.id.layout_bind_phone);
        View bindPhoneLine = findView(R.id.line);
        String phone = UserPrefs.getPhone();
        if (!TextUtils.isEmpty(phone)) {
            bindPhone.setVisibility(View.GONE);
            bindPhoneLine.setVisibility(View.GONE);
        }
        RelativeLayout modifyInfo = findView(R.id.layout_modify_info);
        View modifyInfoLine = findView(R.id.line1);
        UserInfo userInfo = UserPrefs.getUserInfo();
        if (userInfo != null) {
            String province = userInfo.getProvince();
            long birthday = userInfo.getBirthday();
            if (!TextUtils.isEmpty(province) && birthday > 0) {
                modifyInfo.setVisibility(View.GONE);
                modifyInfoLine.setVisibility(View.GONE);
            }
        }

        if (signInfo.getTaskInfos() != null && !signInfo.getTaskInfos().isEmpty()) {
            // Each type 17 or 18 task turns its button green, shows "领取N积分" and stores the task id
            // for the claim. If a type repeats, the last entry wins.
            for (int i = 0; i < signInfo.getTaskInfos().size(); i++) {
                SignInfo.TaskInfosBean bean = signInfo.getTaskInfos().get(i);
                if (bean.getType() == 17) {
                    taskButton1.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#3aae1b")));
                    taskButton1.setText("领取" + bean.getPoints() + "积分");
                    taskId1 = bean.getId();
                    bindPhone.setVisibility(View.VISIBLE);
                    bindPhoneLine.setVisibility(View.VISIBLE);
                }
                if (bean.getType() == 18) {
                    taskButton2.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#3aae1b")));
                    taskButton2.setText("领取" + bean.getPoints() + "积分");
                    taskId2 = bean.getId();
                    modifyInfo.setVisibility(View.VISIBLE);
                    modifyInfoLine.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Unlike the other methods, this one has no null check on activity.
     */
    public void setLoadingVisible(boolean show) {
        activity.showLoading(show);
    }

    /**
     * Called from initViews, so activity must already be attached.
     */
    private void initRecyclers() {
        RecyclerView signRecyclerView = findView(R.id.recyclerView);
        signAdapter = new StudentSignAdapter(activity.getApplicationContext());
        GridLayoutManager layoutManager = new XGridLayoutManager(activity, 4);
        // The grid has 4 columns. Goods type 2 takes two cells, and so does the last item unless
        // its goods is 0, but never in the fourth column (the rule StudentSignAdapter sizes its
        // cells by). For example, items 0–5 at goods 0 and a last item at goods 1 give rows of 4
        // singles, then 2 singles plus one double.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // getData must return an item for every position below getItemCount, because the
                // span rule reads its goods value.
                SignInfo.PointsInfosBean infosBean = signAdapter.getData(position);
                if ((infosBean.getGoods() == 2 && (position + 1) % 4 != 0) || (infosBean.getGoods() != 0 && position == signAdapter.getItemCount() - 1 && (position + 1) % 4 != 0)) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        signRecyclerView.setLayoutManager(layoutManager);
        signRecyclerView.addItemDecoration(new RecycleViewDivider(2, ContextCompat.getColor(App.instance().getContext(), R.color.gray_e9e9e9), DensityUtils.dp2px(10F), 0, 0));
        signRecyclerView.setAdapter(signAdapter);

        RecyclerView recyclerView = findView(R.id.recyclerView1);
        integralAdapter = new StudentIntegralAdapter(activity.getApplicationContext());
        // A tap on a goods item goes to openConvert with that item.
        integralAdapter.setOnConvertClickListener(this::openConvert);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(integralAdapter);
    }

    public void initViews(boolean fromExchange, int exchangeType) {
        // The mode is stored before any view is bound, so openConvert and scrollIfNeeded see it.
        // The view fields bound here must exist before showSignInfo or updateRewardState is
        // called.
        this.fromExchange = fromExchange;
        this.exchangeType = exchangeType;
        TextView rule = findView(R.id.tvSignRule);
        pointsText = findView(R.id.tvPoints);
        signText = findView(R.id.btnSignNow);
        taskButton1 = findView(R.id.button);
        persistText = findView(R.id.tvSignDay);
        taskButton2 = findView(R.id.button1);
        anchorView = findView(R.id.anchorView);
        scrollView = findView(R.id.scrollView);
        initRecyclers();

        // The welfare center row is shown only when the student lotto preference is on.
        if (StudentPrefs.isStudentLotto()) {
            findView(R.id.rlWelfareCenter).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.rlWelfareCenter).setVisibility(View.GONE);
        }
    }
}
