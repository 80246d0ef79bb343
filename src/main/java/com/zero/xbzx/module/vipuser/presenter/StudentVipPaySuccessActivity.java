/*
 * Shows the student's LearnCard items as a vertical list with an empty state, plus links to VIP
 * purchase, invitations and usage records. The cards come from the "learn_card" extra when it is
 * an ArrayList. Otherwise they come from PayApi's card list request, run on the io scheduler and
 * delivered on the main thread. The bus subscriber calls loadCards again on a refresh event, and
 * each new request disposes the one still pending. Tapping a card opens StudentVipActivity with
 * that card's time.
 */
package com.zero.xbzx.module.vipuser.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zero.xbzx.R;
import com.zero.xbzx.api.pay.PayApi;
import com.zero.xbzx.api.workcard.model.LearnCard;
import com.zero.xbzx.common.event.EventBus;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.statistics.EventTracker2;
import com.zero.xbzx.module.login.model.StudentPrefs;
import com.zero.xbzx.module.login.model.UserPrefs;
import com.zero.xbzx.module.evaluation.event.EventSubscriber;
import com.zero.xbzx.module.usercenter.presenter.InviteTeacherActivity;
import com.zero.xbzx.module.vipuser.adapter.CardSetingAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StudentVipPaySuccessActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout emptyView;
    /**
     * Extra key under which callers can pass a ready ArrayList of LearnCard.
     */
    public static String learnCardKey = "learn_card";
    private RecyclerView cardList;
    private CardSetingAdapter cardAdapter;
    private TextView recordText;
    private TextView countText;
    private Button startButton;

    /**
     * Pending card request; it is cleared once a response has been handled.
     */
    private Disposable requestDisposable;
    /**
     * Reloads the list whenever the subscribed event fires.
     */
    private EventSubscriber refreshListener = new EventSubscriber(this::loadCards);

    private void initList(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        cardList.setLayoutManager(layoutManager);
        cardAdapter = new CardSetingAdapter(this);
        cardList.setAdapter(cardAdapter);
        // Items report a Long time; openVipDetail ignores null.
        cardAdapter.setOnItemClickListener(l -> openVipDetail(l));
    }

    private void openVipDetail(Long time){
        if(time != null){
            String times = String.valueOf(time);
            Intent intent = new Intent(this, StudentVipActivity.class);
            // Passed as a long, which StudentVipActivity reads back with getLongExtra.
            intent.putExtra("time",time);
            startActivity(intent);
        }
    }

    /**
     * The result is cast unchecked to a list of LearnCard, and a null response leaves the list as
     * it is. The disposable is cleared here, on the success path only.
     */
    private void onCardListLoaded(ResultResponse response) throws Exception {
        if(response != null){
            showCards((List) response.getResult());
        }
        requestDisposable = null;
    }

    /**
     * Null and empty lists both show the empty view, and the adapter receives the list in either
     * case.
     */
    private void showCards(List<LearnCard> cards){
        if(cards != null && cards.size() != 0){
            cardList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }else{
            cardList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        cardAdapter.setData(cards);
        cardAdapter.notifyDataSetChanged();
    }

    public void loadCards(int payResult) {
        // Cancels any pending request so only the latest response updates the list.
        if (requestDisposable != null) {
            requestDisposable.dispose();
        }
        requestDisposable = RetrofitHelper.create(PayApi.class).mYCardList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCardListLoaded, e -> {
                    // Errors are only logged, so the list keeps whatever it showed before.
                    Logger.error("studentCode", "error msg:" + e.getMessage());
                });


    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_close) {
            finish();
        } else if (v.getId() == R.id.tv_join_vip) {
            Intent intent = new Intent(this, StudentVipActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.tv_countTime) {
            // The count extra of 1 goes to StudentVipActivity's setCount; this entry is hidden in
            // onCreate.
            Intent intent = new Intent(this, StudentVipActivity.class);
            intent.putExtra("count", 1);
            startActivity(intent);
        } else if (v.getId() == R.id.tv_invite_student) {
            Intent intent = new Intent(this, InviteTeacherActivity.class);
            intent.putExtra("invite_user_type", 3);
            startActivity(intent);
            EventTracker2.track(52);
        } else if (v.getId() == R.id.tv_invite_teache) {
            Intent intent = new Intent(this, InviteTeacherActivity.class);
            intent.putExtra("invite_user_type", 2);
            startActivity(intent);
            EventTracker2.track(53);
        } else if (v.getId() == R.id.tv_use_records) {
            startActivity(new Intent(this, OnceCardUseRecordActivity.class));
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_vip_pay_success);
        TextView titleText = findViewById(R.id.tv_center_title);
        cardList = findViewById(R.id.mRecyclerView);
        recordText = findViewById(R.id.tv_use_records);
        countText = findViewById(R.id.tv_countTime);
        ImageView backButton = findViewById(R.id.image_close);
        startButton = findViewById(R.id.tv_join_vip);
        emptyView = findViewById(R.id.ll_empty);
        StudentPrefs.refresh();
        RelativeLayout inviteTeacherLayout = findViewById(R.id.tv_invite_teache);
        RelativeLayout inviteTeacherLayout3 = findViewById(R.id.tv_invite_student);
        // Invitation entries are hidden with INVISIBLE, so they keep their space in the layout.
        if (!UserPrefs.isInviteStudentOn()) {
            inviteTeacherLayout3.setVisibility(View.INVISIBLE);
        }
        if (!UserPrefs.isInviteTeacherOn()) {
            inviteTeacherLayout.setVisibility(View.INVISIBLE);
        }
        inviteTeacherLayout.setOnClickListener(this);
        inviteTeacherLayout3.setOnClickListener(this);
        startButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        recordText.setOnClickListener(this);
        countText.setOnClickListener(this);
        titleText.setText("提问次卡");
        recordText.setText("使用记录");
        countText.setVisibility(View.GONE);
        initList();
        // 若已传入卡片列表则直接展示，否则从接口加载
        Serializable serializableCardExtra = getIntent().getSerializableExtra(learnCardKey);
        if (serializableCardExtra instanceof ArrayList) {
            @SuppressWarnings("unchecked") ArrayList<LearnCard> cards = (ArrayList<LearnCard>) serializableCardExtra;
            this.showCards(cards);
        } else {
            loadCards(0);
        }
        EventBus.getInstance().register(refreshListener);
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(refreshListener);
        super.onDestroy();
        // Disposing here stops a pending response from reaching the adapter after the screen is
        // destroyed.
        if(requestDisposable != null){
            requestDisposable.dispose();
        }
    }

}
