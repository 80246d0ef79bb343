/*
 * Wraps a RecyclerView in a FrameLayout with a centred spinner and a centred text block, and
 * switches between them from load results. The spinner is visible from construction until
 * setStateCode, showContent or hideLoading hides it. A success sets contentShown, after which
 * refreshEmpty, driven by the adapter observer, shows the empty text whenever the adapter has no
 * items. A failure shows its retry text only when the list is empty. Tapping that text calls
 * resetState and then the reload listener, which brings the spinner back until the next state
 * arrives.
 */
package com.zero.xbzx.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zero.xbzx.common.okhttp.result.ResultCode;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A RecyclerView with its load states: a spinner while loading, the list (or an empty text when the adapter has
 * no items) after a successful load ({@link #setStateCode} 200 / {@link #showContent}), and an error text that
 * calls the reload listener when tapped after a failed one. State codes are the server's ResultCode codes
 * (200 success, -1 no connection, others failures). Views are built in code.
 */
public class IEmptyRecyclerView extends FrameLayout {
    private static final int SUCCESS = ResultCode.Success.code();
    private static final int CONNECT_ERROR = ResultCode.ConnectError.code();

    private final RecyclerView recycler;
    private final ProgressBar loadingView;
    private final LinearLayout stateLayout;
    private final TextView stateText;
    private final TextView hintText;
    private CharSequence emptyText = "暂无数据";
    /**
     * 0 means no result yet; it is the starting value and the one resetState restores.
     */
    private int stateCode = 0;
    /**
     * Gates refreshEmpty, so adapter changes toggle the empty text only after a success and can
     * neither hide a failure text nor show the empty text while loading.
     */
    private boolean contentShown;
    private Function0<Unit> reloadListener;

    /**
     * Full changes, inserts and removals can change the item count; moves and in-place item
     * changes keep it, so they need no refresh.
     */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            refreshEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            refreshEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            refreshEmpty();
        }
    };

    public IEmptyRecyclerView(Context context) {
        this(context, null);
    }

    public IEmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recycler = new RecyclerView(context);
        recycler.setOverScrollMode(OVER_SCROLL_NEVER);
        addView(recycler, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        loadingView = new ProgressBar(context);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        stateLayout = new LinearLayout(context);
        stateLayout.setOrientation(LinearLayout.VERTICAL);
        stateLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        stateText = new TextView(context);
        stateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        stateText.setTextColor(Color.parseColor("#999999"));
        stateText.setGravity(Gravity.CENTER);
        hintText = new TextView(context);
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        hintText.setTextColor(Color.parseColor("#BBBBBB"));
        hintText.setGravity(Gravity.CENTER);
        hintText.setVisibility(GONE);
        stateLayout.addView(stateText);
        stateLayout.addView(hintText);
        stateLayout.setVisibility(GONE);
        stateLayout.setOnClickListener(v -> onStateClick());
        addView(stateLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public RecyclerView getRecycler() {
        return recycler;
    }

    public RecyclerView.Adapter getAdapter() {
        return recycler.getAdapter();
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        // The observer moves from the old adapter to the new one, so a replaced adapter stops
        // driving the empty text.
        RecyclerView.Adapter old = recycler.getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(observer);
        }
        recycler.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        // Re-checks at once, since the new adapter may already hold items or none.
        refreshEmpty();
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return recycler.getLayoutManager();
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recycler.setLayoutManager(layoutManager);
    }

    public void addDivider(RecyclerView.ItemDecoration decoration) {
        recycler.addItemDecoration(decoration);
    }

    public void setReloadClickListener(Function0<Unit> listener) {
        reloadListener = listener;
    }

    public void setEmptyText(CharSequence text) {
        emptyText = text;
        // Takes effect at once only after a success; otherwise the stored text is used at the next
        // empty refresh.
        refreshEmpty();
    }

    /** A second, smaller line under the empty text. */
    public void setSmallHintText(CharSequence text) {
        hintText.setText(text);
        // Null or empty text hides the line, so it takes no height under the main text.
        hintText.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    public int getStateCode() {
        return stateCode;
    }

    /** 200 shows the list (or the empty text); any other code shows the failure text, tap to reload. */
    public void setStateCode(int code) {
        stateCode = code;
        loadingView.setVisibility(GONE);
        if (code == SUCCESS) {
            showContent();
            return;
        }
        // Cleared before the failure text is set, so a later adapter notification cannot swap it
        // for the empty text.
        contentShown = false;
        stateText.setText(code == CONNECT_ERROR ? "网络连接失败，点击重试" : "加载失败，点击重试");
        // If a refresh fails on a list that already shows 20 items, the failure text stays hidden
        // and the old items remain; it appears only over an empty list.
        stateLayout.setVisibility(getItemCount() == 0 ? VISIBLE : GONE);
    }

    /** Shows the list; while the adapter has no items the empty text stands in its place. */
    public void showContent() {
        // Recording success makes a tap on the visible empty text do nothing in onStateClick.
        stateCode = SUCCESS;
        contentShown = true;
        loadingView.setVisibility(GONE);
        refreshEmpty();
    }

    public void hideLoading() {
        loadingView.setVisibility(GONE);
    }

    /** Back to the loading state, as before the first load. */
    public void resetState() {
        stateCode = 0;
        contentShown = false;
        stateLayout.setVisibility(GONE);
        // The spinner returns but the list keeps its current items; only the text block is hidden.
        loadingView.setVisibility(VISIBLE);
    }

    private void onStateClick() {
        // Taps on the empty text after a success, or with no listener set, are ignored.
        if (stateCode == SUCCESS || reloadListener == null) {
            return;
        }
        // Resetting first lets the listener call setStateCode synchronously and have its state be
        // the one that remains.
        resetState();
        reloadListener.invoke();
    }

    private int getItemCount() {
        RecyclerView.Adapter adapter = recycler.getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private void refreshEmpty() {
        if (!contentShown) {
            return;
        }
        boolean empty = getItemCount() == 0;
        if (empty) {
            // Only the empty case writes the text; otherwise the block is hidden and its text is
            // left as it was.
            stateText.setText(emptyText);
        }
        stateLayout.setVisibility(empty ? VISIBLE : GONE);
    }
}
