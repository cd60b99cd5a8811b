package com.brivivel.android.app.adapters.guide;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.android.app.model.features.items.FileItem;
import com.brivivel.confg1yg6x.R;

/**
 * Rows of an item's documents (adapter_item_document): an icon and the file's name.
 */
public class DocumentsAdapter {

    private DocumentsAdapter() {
    }

    public static void bindDocumentView(DocumentViewHolder holder, FileItem file, Context context) {
        holder.mTitleTextView.setText(TextUtils.isEmpty(file.title) ? file.url : file.title);
        holder.mIconImageView.setImageResource(R.drawable.ic_document);
    }

    /**
     * Bound to a row with ButterKnife.bind(holder, rowView).
     */
    public static class DocumentViewHolder {
        ImageView mIconImageView;
        TextView mTitleTextView;
    }
}
