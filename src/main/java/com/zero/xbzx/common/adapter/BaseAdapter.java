package com.zero.xbzx.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over one list of items: subclasses create and bind the holders, this class keeps the
 * list ({@link #getDataList()}, {@link #setDataList}, {@link #addDataList}, {@link #addData}, {@link #updateItem})
 * and tells the RecyclerView what changed.
 */
public abstract class BaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected final Context context;
    protected final LayoutInflater layoutInflater;
    private List<T> dataList = new ArrayList<>();

    public BaseAdapter(Context context) {
        this.context = context;
        this.layoutInflater = context == null ? null : LayoutInflater.from(context);
    }

    public Context getContext() {
        return context;
    }

    public LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }

    /** The adapter's own list; callers may change it in place and then notify. */
    public List<T> getDataList() {
        return dataList;
    }

    /** Replaces the items (null empties the list). */
    public void setDataList(List<T> list) {
        dataList = new ArrayList<>();
        if (list != null) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** Appends a page of items. */
    public void addDataList(List<T> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        int start = dataList.size();
        dataList.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public void addData(T item, int position) {
        int index = Math.max(0, Math.min(position, dataList.size()));
        dataList.add(index, item);
        notifyItemInserted(index);
    }

    /** Replaces the item at [position] and redraws that row. */
    public void updateItem(T item, int position) {
        if (position < 0 || position >= dataList.size()) {
            return;
        }
        dataList.set(position, item);
        notifyItemChanged(position);
    }

    public void removeItem(int position) {
        if (position < 0 || position >= dataList.size()) {
            return;
        }
        dataList.remove(position);
        notifyItemRemoved(position);
    }

    public T getData(int position) {
        return dataList.get(position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
