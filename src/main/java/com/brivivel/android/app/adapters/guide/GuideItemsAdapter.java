/*
 * Base RecyclerView adapter for guide lists. Subclasses create their holder in onCreateViewHolder
 * and fill picture and text in bindItem, while onBindViewHolder here adds the bookmark toggle and
 * the row tap at each position. The static helpers bindBookmarkButton and loadImage are also
 * called directly, for example by SpeakersAdapter.bindSpeakerView. Rows inflate
 * adapter_item_speaker unless a subclass overrides inflateRow.
 */
package com.brivivel.android.app.adapters.guide;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.android.app.data.Bookmarkable;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.widget.controller.BookmarkController;
import com.brivivel.confg1yg6x.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Rows of a guide list (speakers, sponsors, exhibitors): picture, name, two detail lines and a
 * bookmark toggle. A tap on a row goes to the item click listener.
 */
public abstract class GuideItemsAdapter<T extends Bookmarkable, VH extends GuideItemsAdapter.ItemViewHolder>
        extends RecyclerView.Adapter<VH> {

    protected final Context context;
    protected final BookmarkController bookmarkController;
    protected List<T> items;
    private Action1<T> onItemClickListener;

    public GuideItemsAdapter(Context context, BookmarkController bookmarkController, List<T> items) {
        this.context = context;
        this.bookmarkController = bookmarkController;
        // A null list becomes an empty one, so getItemCount can call size() without a check.
        this.items = items != null ? items : new ArrayList<>();
    }

    public void setOnItemClickListener(Action1<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setItems(List<T> items) {
        this.items = items != null ? items : new ArrayList<>();
        // The old list is dropped rather than merged, and every row is rebound.
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected View inflateRow(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_speaker, parent, false);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        final T item = getItem(position);
        bindItem(holder, item);
        // After a toggle, notifyItemChanged rebinds the row at the position this bind was made
        // for, so its toggle state is read again from the controller.
        bindBookmarkButton(holder.bookmarkButton, item, bookmarkController, () -> notifyItemChanged(position));
        // The listener is read at tap time, so one set after binding still gets the tap; with none
        // set the tap is ignored.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.call(item);
            }
        });
    }

    protected abstract void bindItem(VH holder, T item);

    /**
     * The toggle shows the item's bookmark state; a tap flips it and then runs onChanged.
     */
    public static void bindBookmarkButton(View button, Bookmarkable item, BookmarkController controller,
                                          Action0 onChanged) {
        // A layout without bookmark_button, or a null controller, leaves the button untouched.
        // SpeakersAdapter.bindItem passes null here, and the base onBindViewHolder then binds the
        // toggle with the real controller.
        if (button == null || controller == null) {
            return;
        }
        // The selection comes from the controller on every bind, so a recycled view shows this
        // item's state and not the previous item's.
        button.setSelected(controller.isBookmarked(item));
        button.setOnClickListener(v -> {
            controller.toggleBookmark(item);
            // The state is read back from the controller rather than flipped locally, so the view
            // matches whatever toggleBookmark stored.
            v.setSelected(controller.isBookmarked(item));
            if (onChanged != null) {
                onChanged.call();
            }
        });
    }

    /**
     * Loads the picture at url, or shows the placeholder when there is none.
     */
    public static void loadImage(Context context, String url, int placeholderResId, ImageView imageView) {
        // TextUtils.isEmpty treats null and "" alike; in both cases Picasso is not called.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(placeholderResId);
        } else {
            Picasso.with(context).load(url).placeholder(placeholderResId).into(imageView);
        }
    }

    /**
     * Looks up the row views once by id. A view missing from the layout stays null, which
     * bindBookmarkButton tolerates for the toggle.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final ImageView photoImageView;
        public final TextView nameTextView;
        public final TextView positionTextView;
        public final TextView companyTextView;
        public final View bookmarkButton;

        public ItemViewHolder(View itemView) {
            super(itemView);
            photoImageView = (ImageView) itemView.findViewById(R.id.photo_image_view);
            nameTextView = (TextView) itemView.findViewById(R.id.name_text_view);
            positionTextView = (TextView) itemView.findViewById(R.id.position_text_view);
            companyTextView = (TextView) itemView.findViewById(R.id.company_text_view);
            bookmarkButton = itemView.findViewById(R.id.bookmark_button);
        }

        /**
         * Fills the two detail lines, hiding an empty one.
         */
        public void setDetails(String position, String company) {
            Utils.setValueOrHide(position, positionTextView);
            Utils.setValueOrHide(company, companyTextView);
        }
    }
}
