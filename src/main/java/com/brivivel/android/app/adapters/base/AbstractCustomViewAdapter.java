package com.brivivel.android.app.adapters.base;

import android.content.Context;
import android.widget.BaseAdapter;

import rx.functions.Action1;

/**
 * List adapter whose rows handle their own clicks (a list merged from several adapters has no
 * single item click listener). Subclasses call {@link #onItemClick(Object)} from a row.
 */
public abstract class AbstractCustomViewAdapter<T> extends BaseAdapter {

    protected final Context context;
    private Action1<T> onItemClickListener;

    public AbstractCustomViewAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(Action1<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    protected void onItemClick(T item) {
        if (onItemClickListener != null) {
            onItemClickListener.call(item);
        }
    }
}
