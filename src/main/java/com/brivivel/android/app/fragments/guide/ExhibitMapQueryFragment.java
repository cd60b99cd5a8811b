package com.brivivel.android.app.fragments.guide;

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
 * One exhibit map: the map picture above the list of its booths.
 */
public class ExhibitMapQueryFragment extends BaseQueryFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout.setEnabled(false);

        final ImageView mapImage = new ImageView(getActivity());
        mapImage.setId(R.id.map_image_view);
        mapImage.setAdjustViewBounds(true);
        Picasso.with(getActivity()).load(getArguments().getString(PARAM_ARG))
                .placeholder(R.drawable.wide_guide_placeholder).into(mapImage);
        listView.addHeaderView(mapImage, null, false);

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);

        addOnDestroyViewSubscription(getBaseActivity().getHoustonProvider().getApplicationConfig()
                .subscribe(config -> {
                    final List<String> booths = new ArrayList<>();
                    final ExhibitMapFeature feature =
                            (ExhibitMapFeature) config.data.getFeatureById(getArguments().getString(PARAM_FEATURE_ID));
                    if (feature != null) {
                        for (ExhibitMapFeature.ExhibitMap map : feature.maps) {
                            if (map.id.equals(getArguments().getString(PARAM_ID))) {
                                for (Booth booth : map.booths) {
                                    booths.add(getString(R.string.booth_s, booth.name));
                                }
                            }
                        }
                    }
                    adapter.clear();
                    adapter.addAll(booths);
                    progressLayout.switchState(ProgressLayout.State.CONTENT);
                }));
    }

    @Override
    public void onQuerySelected(KeenHelper keenHelper, String id) {
        keenHelper.reportObjectDetails(id, getArguments().getString(PARAM_TYPE),
                getArguments().getString(PARAM_ID), id, "feature");
    }
}
