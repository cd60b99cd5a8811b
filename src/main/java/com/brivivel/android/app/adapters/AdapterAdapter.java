package com.brivivel.android.app.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.brivivel.android.app.adapters.base.AbstractCustomViewAdapter;

/**
 * Shows a RecyclerView adapter's rows in a ListView. Row clicks stay with the wrapped adapter's
 * own listeners; a listener set here is passed the position of the clicked row.
 */
public class AdapterAdapter<VH extends RecyclerView.ViewHolder> extends AbstractCustomViewAdapter<Object> {

    private final RecyclerView.Adapter<VH> adapter;

    public AdapterAdapter(Context context, RecyclerView.Adapter<VH> adapter) {
        super(context);
        this.adapter = adapter;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return adapter.getItemCount();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    /**
     * Row views are not recycled: the wrapped adapter's view types need not fit a ListView's.
     */
    @Override
    public int getItemViewType(int position) {
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final VH holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }
}
