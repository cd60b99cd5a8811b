/*
 * Shows one map feature: its places as pins on a MapView, with a MapListFragment for the same
 * feature below the map. The list child is added only when none is already in the container. The
 * map is filled once it is ready and again on every application config emission until the view is
 * destroyed. The static showPlaces redraws all pins from scratch and centres the camera on the
 * first place.
 */
package com.brivivel.android.app.fragments.maps;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.fragments.guide.MapListFragmentBuilder;
import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.android.app.model.features.guide.MapFeature;
import com.brivivel.android.app.model.features.items.Group;
import com.brivivel.android.app.model.features.items.Place;
import com.brivivel.android.app.utils.DataUtils;
import com.brivivel.confg1yg6x.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;

import java.util.ArrayList;
import java.util.List;

/**
 * A map feature: its places as pins on the map, and below it their list (MapListFragment).
 */
@FragmentWithArgs
public class MapFeatureFragment extends BaseAppFragment {

    @Arg
    String featureId;
    @Arg
    String title;

    protected MapView mapView;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_map_feature;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getBaseActivity().setupTitle(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After a recreation the child fragment manager restores the existing list, so adding it
        // again would stack a second copy.
        if (getChildFragmentManager().findFragmentById(R.id.list_container) == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.list_container, new MapListFragmentBuilder(featureId).build())
                    .commit();
        }
        mapView = (MapView) view.findViewById(R.id.map_view);
        // MapView needs lifecycle calls forwarded from its host; onCreate passes the saved state
        // on.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(map -> {
            map.getUiSettings().setMapToolbarEnabled(false);
            // Each new config clears and redraws the pins, so the map tracks config changes while
            // the view lives.
            addOnDestroyViewSubscription(getBaseActivity().getHoustonProvider().getApplicationConfig()
                    .subscribe(config -> showPlaces(getActivity(), map, placesOf(config.data.getFeatureById(featureId)))));
        });
    }

    /** The places of a map feature; none for another feature. */
    protected List<Place> placesOf(Feature feature) {
        // A feature id that resolves to anything other than a MapFeature, including null, yields
        // an empty list and so an empty map.
        return feature instanceof MapFeature ? ((MapFeature) feature).places : new ArrayList<>();
    }

    /** One pin per place, in its group's pin; the camera goes to the first place. */
    public static void showPlaces(Context context, GoogleMap map, List<Place> places) {
        // Clearing first keeps repeated calls from piling up duplicate markers.
        map.clear();
        for (Place place : places) {
            final Group group = place.getPlaceGroup(context);
            map.addMarker(new MarkerOptions()
                    .position(new LatLng(place.lat, place.lng))
                    .icon(BitmapDescriptorFactory.fromResource(
                            group.iconId != 0 ? group.iconId : DataUtils.getPinDrawableFromGroup(group))));
        }
        // Guards against get(0) on an empty list; with no places the camera stays where it is.
        if (!places.isEmpty()) {
            map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(places.get(0).lat, places.get(0).lng)));
        }
    }

    @Override
    public String getTitle(Context context) {
        return title;
    }
}
