// Stand-in for CommonsWare cwac-merge's MergeAdapter (not served): the members this app calls.
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One list adapter made of several adapters and single views, shown one after another. Pieces set
 * inactive are skipped.
 */
public class MergeAdapter extends BaseAdapter {

    private final List<ListAdapter> pieces = new ArrayList<>();
    private final List<Boolean> active = new ArrayList<>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public void addAdapter(ListAdapter adapter) {
        pieces.add(adapter);
        active.add(true);
        adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    public void addView(View view) {
        addView(view, false);
    }

    public void addView(View view, boolean enabled) {
        addAdapter(new ViewAdapter(view, enabled));
    }

    public void setActive(View view, boolean isActive) {
        for (int i = 0; i < pieces.size(); i++) {
            ListAdapter piece = pieces.get(i);
            if (piece instanceof ViewAdapter && ((ViewAdapter) piece).view == view) {
                active.set(i, isActive);
            }
        }
        notifyDataSetChanged();
    }

    public void setActive(ListAdapter adapter, boolean isActive) {
        int index = pieces.indexOf(adapter);
        if (index >= 0) {
            active.set(index, isActive);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int i = 0; i < pieces.size(); i++) {
            if (active.get(i)) {
                count += pieces.get(i).getCount();
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        Slot slot = find(position);
        return slot == null ? null : slot.adapter.getItem(slot.position);
    }

    @Override
    public long getItemId(int position) {
        Slot slot = find(position);
        return slot == null ? -1 : slot.adapter.getItemId(slot.position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Slot slot = find(position);
        return slot == null ? null : slot.adapter.getView(slot.position, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (ListAdapter piece : pieces) {
            count += piece.getViewTypeCount();
        }
        return Math.max(count, 1);
    }

    @Override
    public int getItemViewType(int position) {
        int typeOffset = 0;
        int start = 0;
        for (int i = 0; i < pieces.size(); i++) {
            ListAdapter piece = pieces.get(i);
            if (active.get(i)) {
                int size = piece.getCount();
                if (position < start + size) {
                    int type = piece.getItemViewType(position - start);
                    return type < 0 ? type : typeOffset + type;
                }
                start += size;
            }
            typeOffset += piece.getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        Slot slot = find(position);
        return slot != null && slot.adapter.isEnabled(slot.position);
    }

    private Slot find(int position) {
        int start = 0;
        for (int i = 0; i < pieces.size(); i++) {
            if (!active.get(i)) {
                continue;
            }
            ListAdapter piece = pieces.get(i);
            int size = piece.getCount();
            if (position < start + size) {
                return new Slot(piece, position - start);
            }
            start += size;
        }
        return null;
    }

    private static class Slot {
        final ListAdapter adapter;
        final int position;

        Slot(ListAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }
    }

    private static class ViewAdapter extends BaseAdapter {
        final View view;
        final boolean enabled;

        ViewAdapter(View view, boolean enabled) {
            this.view = view;
            this.enabled = enabled;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return view;
        }

        @Override
        public int getItemViewType(int position) {
            return IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public boolean isEnabled(int position) {
            return enabled;
        }
    }
}
