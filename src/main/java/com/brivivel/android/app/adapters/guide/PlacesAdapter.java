/*
 * RecyclerView adapter over one mixed row list. setItems fills it with places only, while
 * setPlacesGroups adds each group followed by its places; getItemViewType tells the two apart by
 * each entry's class. onCreateViewHolder picks the header layout or the speaker row layout.
 * onBindViewHolder finds views by id at each bind instead of caching them, and wires the bookmark
 * toggle and the tap for place rows.
 */
package com.brivivel.android.app.adapters.guide;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.android.app.model.features.items.Group;
import com.brivivel.android.app.model.features.items.Place;
import com.brivivel.android.app.utils.DataUtils;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.widget.controller.BookmarkController;
import com.brivivel.confg1yg6x.R;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * Places of a map feature: a flat list, or sections of places under their group's name. Each row
 * shows the group's pin, the name and address, and a bookmark toggle.
 */
public class PlacesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The view type numbers only need to differ; onCreateViewHolder and onBindViewHolder compare
     * against them.
     */
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_PLACE = 1;

    private final Context context;
    private final BookmarkController bookmarkController;
    /** Groups and places in display order. */
    private final List<Object> rows = new ArrayList<>();
    private Action1<Place> onItemClickListener;

    public PlacesAdapter(Context context, BookmarkController bookmarkController) {
        this.context = context;
        this.bookmarkController = bookmarkController;
    }

    public PlacesAdapter(Context context, BookmarkController bookmarkController, List<Place> places) {
        this(context, bookmarkController);
        setItems(places);
    }

    public void setOnItemClickListener(Action1<Place> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setItems(List<Place> places) {
        rows.clear();
        // Replaces all rows, including any group headers from an earlier setPlacesGroups call.
        rows.addAll(Utils.emptyIfNull(places));
        notifyDataSetChanged();
    }

    public void setPlacesGroups(List<Pair<Group, List<Place>>> groups) {
        rows.clear();
        // The groups list must not be null. Each pair adds its group row, then its places: two
        // groups of 3 and 2 places give 7 rows, with headers at 0 and 4.
        for (Pair<Group, List<Place>> group : groups) {
            rows.add(group.first);
            rows.addAll(group.second);
        }
        notifyDataSetChanged();
    }

    /**
     * Looks for at least one Place rather than using getItemCount, so a list of group rows alone
     * still counts as empty.
     */
    public boolean isEmpty() {
        for (Object row : rows) {
            if (row instanceof Place) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a Group, so every Place, gets TYPE_PLACE.
        return rows.get(position) instanceof Group ? TYPE_GROUP : TYPE_PLACE;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_GROUP) {
            // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.adapter_item_category_header, parent, false)) {
            };
        }
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.adapter_item_speaker, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final View view = holder.itemView;
        // Header rows show only the group's name and get no click listener.
        if (getItemViewType(position) == TYPE_GROUP) {
            ((TextView) view.findViewById(R.id.text_view)).setText(((Group) rows.get(position)).name);
            return;
        }
        final Place place = (Place) rows.get(position);
        // The place's group supplies the pin. A group icon id of 0 falls back to the drawable
        // DataUtils picks for that group.
        final Group group = place.getPlaceGroup(context);
        ((ImageView) view.findViewById(R.id.photo_image_view)).setImageResource(
                group.iconId != 0 ? group.iconId : DataUtils.getPinDrawableFromGroup(group));
        ((TextView) view.findViewById(R.id.name_text_view)).setText(place.name);
        Utils.setValueOrHide(place.address, (TextView) view.findViewById(R.id.position_text_view));
        // Null hides the second detail line of the shared row layout; places only use the address
        // line.
        Utils.setValueOrHide(null, (TextView) view.findViewById(R.id.company_text_view));
        final View bookmarkButton = view.findViewById(R.id.bookmark_button);
        // The row layout must contain bookmark_button and a controller must be given. After each
        // tap the state is read back from the controller.
        bookmarkButton.setSelected(bookmarkController.isBookmarked(place));
        bookmarkButton.setOnClickListener(v -> {
            bookmarkController.toggleBookmark(place);
            v.setSelected(bookmarkController.isBookmarked(place));
        });
        // The listener is read at tap time; with none set, taps do nothing.
        view.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.call(place);
            }
        });
    }
}
