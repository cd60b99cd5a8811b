/*
 * Wraps an inner RecyclerView adapter and puts a fixed list of header views before its rows,
 * shifting every inner position by the number of headers. Change events from the inner adapter are
 * forwarded with that shift, and view types keep headers apart from inner rows. Binding passes
 * only inner positions on, so headers are shown as given and never bound.
 */
package com.brivivel.android.app.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Shows fixed header views above the rows of another adapter; header i sits at position i.
 */
public class HeaderViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header i gets view type Integer.MIN_VALUE + i, so inner view types must stay out of that
     * range. A unique type per header makes each holder wrap exactly one header view.
     */
    private static final int HEADER_TYPE = Integer.MIN_VALUE;

    private final List<View> headers;
    private final RecyclerView.Adapter<VH> inner;

    public HeaderViewAdapter(List<View> headers, RecyclerView.Adapter<VH> inner) {
        this.headers = headers;
        this.inner = inner;
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() {
                notifyDataSetChanged();
            }

            @Override public void onItemRangeChanged(int positionStart, int itemCount) {
                // With two headers, an inner change at position 3 is reported at 5.
                notifyItemRangeChanged(positionStart + headers.size(), itemCount);
            }

            @Override public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + headers.size(), itemCount);
            }

            @Override public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + headers.size(), itemCount);
            }

            @Override public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // A move is reported as a full refresh rather than a shifted move.
                notifyDataSetChanged();
            }
        });
    }

    @Override public int getItemViewType(int position) {
        return position < headers.size() ? HEADER_TYPE + position : inner.getItemViewType(position - headers.size());
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= HEADER_TYPE && viewType < HEADER_TYPE + headers.size()) {
            return new RecyclerView.ViewHolder(headers.get(viewType - HEADER_TYPE)) { };
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position >= headers.size()) {
            inner.onBindViewHolder((VH) holder, position - headers.size());
        }
    }

    @Override public int getItemCount() {
        return headers.size() + inner.getItemCount();
    }

    @Override public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        inner.onAttachedToRecyclerView(recyclerView);
    }
}
