/*
 * Shows About sections as title rows in a RecyclerView and passes a tapped section to the
 * listener. setItems replaces the list and redraws it; null becomes an empty list, so the count is
 * zero.
 */
package com.brivivel.android.app.adapters.guide;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivivel.android.app.model.features.items.AboutSection;
import com.brivivel.confg1yg6x.R;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * Sections of an About feature, one title per row.
 */
public class AboutAdapter extends RecyclerView.Adapter<AboutAdapter.SectionViewHolder> {

    /**
     * Starts empty so the count is 0 before the first setItems.
     */
    private List<AboutSection> sections = new ArrayList<>();
    private Action1<AboutSection> onItemClickListener;

    public void setItems(List<AboutSection> sections) {
        this.sections = sections != null ? sections : new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(Action1<AboutSection> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates from the parent's context, since the adapter keeps no context of its own.
        return new SectionViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_item_about_section, parent, false));
    }

    @Override
    public void onBindViewHolder(SectionViewHolder holder, int position) {
        final AboutSection section = sections.get(position);
        holder.titleTextView.setText(section.title);
        // Set on every bind so that a recycled row reports its current section. The listener is
        // read at tap time, so one set after binding still applies, and a missing one is ignored.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.call(section);
            }
        });
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        final TextView titleTextView;

        public SectionViewHolder(View itemView) {
            super(itemView);
            titleTextView = (TextView) itemView.findViewById(R.id.title_text_view);
        }
    }
}
