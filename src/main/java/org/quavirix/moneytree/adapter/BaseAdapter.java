package org.quavirix.moneytree.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items; subclasses create and bind the holders.
 */
public abstract class BaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected List<T> datas = new ArrayList<>();

    /**
     * Appends rather than replaces.
     */
    public void addDatas(List<T> data) {
        datas.addAll(data);
        notifyDataSetChanged();
    }

    public T getItemData(int position) {
        return datas.get(position);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
}
