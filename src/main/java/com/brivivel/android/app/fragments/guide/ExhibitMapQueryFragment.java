/*
 * Builds the exhibit map screen at runtime on top of BaseQueryFragment's list. The map image is
 * added as a non-selectable header, and a plain ArrayAdapter holds the booth labels. Each config
 * the provider emits is scanned for maps whose id matches PARAM_ID. Every match adds its image and
 * booths, then the list is replaced and the progress layout shows the content. The title stays
 * null until a config arrives in which the map matches with no feature id given.
 */
package com.brivivel.android.app.fragments.guide;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.brivivel.android.app.fragments.base.BaseQueryFragment;
import com.brivivel.android.app.keen.KeenHelper;
import com.brivivel.android.app.model.features.guide.page.ExhibitMapFeature;
import com.brivivel.android.app.model.features.items.Booth;
import com.brivivel.android.app.widget.ProgressLayout;
import com.brivivel.confg1yg6x.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * One exhibit map: the map picture above the list of its booths. The map is found by its id
 * (PARAM_ID) in the config's exhibit maps, within the feature PARAM_FEATURE_ID when that is given.
 */
public class ExhibitMapQueryFragment extends BaseQueryFragment {

    /**
     * Set only when the map was opened without a feature id; until then getTitle returns null.
     */
    private String mapTitle;

    /** The map with this id on its own, its feature looked up in the config. */
    public static ExhibitMapQueryFragment newInstance(String mapId) {
        final Bundle args = new Bundle();
        args.putString(PARAM_ID, mapId);
        final ExhibitMapQueryFragment fragment = new ExhibitMapQueryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle(Context context) {
        return mapTitle;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pull-to-refresh is off; new data comes only from config emissions.
        swipeRefreshLayout.setEnabled(false);

        final ImageView mapImage = new ImageView(getActivity());
        mapImage.setId(R.id.map_image_view);
        mapImage.setAdjustViewBounds(true);
        // The header is added before setAdapter, since ListView before API 19 rejects headers
        // added afterwards.
        listView.addHeaderView(mapImage, null, false);

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);

        // The subscription is tied to the view's lifetime. No observeOn is applied, so the
        // callback runs on whatever thread the provider emits on.
        addOnDestroyViewSubscription(getBaseActivity().getHoustonProvider().getApplicationConfig()
                .subscribe(config -> {
                    final List<String> booths = new ArrayList<>();
                    final String featureId = getArguments().getString(PARAM_FEATURE_ID);
                    for (ExhibitMapFeature feature : config.data.getFeaturesByClass(ExhibitMapFeature.class)) {
                        for (ExhibitMapFeature.ExhibitMap map : feature.maps) {
                            // Example: with featureId null, a map with id M matches in any
                            // feature; with featureId F, it matches only inside feature F. If
                            // several maps match, all their booths are added and each image load
                            // targets the same view.
                            if ((featureId == null || featureId.equals(feature.id))
                                    && map.id.equals(getArguments().getString(PARAM_ID))) {
                                Picasso.with(getActivity()).load(map.arg)
                                        .placeholder(R.drawable.wide_guide_placeholder).into(mapImage);
                                for (Booth booth : map.booths) {
                                    booths.add(getString(R.string.booth_s, booth.name));
                                }
                                if (featureId == null) {
                                    // opened on its own (from a booth): the screen takes the map's title
                                    mapTitle = map.title;
                                    getBaseActivity().setupTitle(this);
                                }
                            }
                        }
                    }
                    // The list is rebuilt on every config, so booths from an earlier emission do
                    // not pile up.
                    adapter.clear();
                    adapter.addAll(booths);
                    progressLayout.switchState(ProgressLayout.State.CONTENT);
                }));
    }

    @Override
    public void onQuerySelected(KeenHelper keenHelper, String id) {
        // Reports the selected id with the type from PARAM_TYPE and the map id from PARAM_ID,
        // tagged as coming from a feature.
        keenHelper.reportObjectDetails(id, getArguments().getString(PARAM_TYPE),
                getArguments().getString(PARAM_ID), id, "feature");
    }
}
