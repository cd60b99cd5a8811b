/*
 * Full-screen Google map of every place from all MapFeature entries in the config, with featureId
 * and title arriving as arguments through the FragmentArgs annotations. Once the map is ready,
 * each config emission gathers the places anew and hands them to MapFeatureFragment.showPlaces.
 */
package com.brivivel.android.app.fragments.guide;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.model.features.guide.MapFeature;
import com.brivivel.android.app.fragments.maps.MapFeatureFragment;
import com.brivivel.android.app.model.features.items.Place;
import com.brivivel.confg1yg6x.R;
import com.google.android.gms.maps.MapView;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;

import java.util.ArrayList;
import java.util.List;

/**
 * The venue map on the whole screen, with the places of every map feature of the stage.
 */
@FragmentWithArgs
public class InteractiveMapFeatureFragment extends BaseAppFragment {

    @Arg
    String featureId;
    @Arg
    String title;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_interactive_map;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getBaseActivity().setupTitle(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final MapView mapView = (MapView) view.findViewById(R.id.map_view);
        // MapView needs the fragment's lifecycle calls forwarded to it, starting with onCreate and
        // the saved state.
        mapView.onCreate(savedInstanceState);
        // The config is subscribed to only after the map is ready, so showPlaces always gets a
        // map. The subscription ends with the view.
        mapView.getMapAsync(map -> addOnDestroyViewSubscription(getBaseActivity().getHoustonProvider()
                .getApplicationConfig()
                .subscribe(config -> {
                    final List<Place> places = new ArrayList<>();
                    for (MapFeature feature : config.data.getFeaturesByClass(MapFeature.class)) {
                        // Places are appended feature by feature with no de-duplication, so a
                        // place listed in two features is passed twice.
                        places.addAll(feature.places);
                    }
                    MapFeatureFragment.showPlaces(getActivity(), map, places);
                })));
    }

    @Override
    public String getTitle(Context context) {
        return title;
    }
}
