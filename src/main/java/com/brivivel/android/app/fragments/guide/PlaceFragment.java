/*
 * Shows one Place passed as a Parcelable argument: its name as the title and in a text view, its
 * group's name, and its HTML description in a WebView. getPlace reads the argument afresh on each
 * call instead of caching it.
 */
package com.brivivel.android.app.fragments.guide;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.model.features.items.Group;
import com.brivivel.android.app.model.features.items.Place;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.confg1yg6x.R;

/**
 * One place of a map feature: its name, its group and its description.
 */
public class PlaceFragment extends BaseAppFragment {

    private static final String PARAM_PLACE = "PlaceFragment.PARAM_PLACE";

    public static PlaceFragment newInstance(Place place) {
        final PlaceFragment fragment = new PlaceFragment();
        final Bundle args = new Bundle();
        args.putParcelable(PARAM_PLACE, place);
        fragment.setArguments(args);
        return fragment;
    }

    private Place getPlace() {
        return getArguments().getParcelable(PARAM_PLACE);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_place;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Place place = getPlace();
        ((TextView) view.findViewById(R.id.title_text_view)).setText(place.name);
        final Group group = place.getPlaceGroup(getActivity());
        // A null group is turned into a null name before setValueOrHide is called.
        Utils.setValueOrHide(group != null ? group.name : null, (TextView) view.findViewById(R.id.group_text_view));
        final WebView description = (WebView) view.findViewById(R.id.web_view);
        // A null, empty or whitespace-only description hides the WebView entirely instead of
        // loading a blank page.
        if (place.description == null || place.description.trim().isEmpty()) {
            description.setVisibility(View.GONE);
        } else {
            description.loadDataWithBaseURL(null, place.description, "text/html", "utf-8", null);
        }
    }

    @Override
    public String getTitle(Context context) {
        return getPlace().name;
    }
}
