/*
 * Tests the map features from news-features.json through NewsTestBase, reading both halves of a
 * map screen. Markers come from the GoogleMap behind the fragment's MapView, and list rows come
 * from the RecyclerView of the MapListFragment that the screen adds as a child. Each feature id
 * selects a differently configured feature, so the two list tests compare how sorting shapes the
 * list. placesList must run before rows, because it waits for the adapter and forces a layout;
 * without that the RecyclerView has no child views to read.
 */
package com.brivivel.android.app.news;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.brivivel.android.app.fragments.guide.InteractiveMapFeatureFragmentBuilder;
import com.brivivel.android.app.fragments.guide.MapListFragment;
import com.brivivel.android.app.fragments.guide.PlaceFragment;
import com.brivivel.android.app.fragments.maps.MapFeatureFragment;
import com.brivivel.android.app.fragments.maps.MapFeatureFragmentBuilder;
import com.brivivel.confg1yg6x.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A map feature shows its places on the map and in the list (flat or grouped as its sorting
 * says); a tap opens the place; an interactive map feature shows its map.
 */
public class MapFeatureTest extends NewsTestBase {

    @Test
    public void manualSortingListsPlacesFlatAndPinsThem() throws Exception {
        MapFeatureFragment fragment = show(MapFeatureFragmentBuilder.newMapFeatureFragment("f-maps", "Places"));
        RecyclerView list = placesList(fragment);

        // With manual sorting the list is flat: three place rows and no group headers.
        assertEquals(java.util.Arrays.asList("Harbour Hall", "Dock Cafe", "Quay Hotel"), rows(list));
        assertEquals(3, markers(fragment).size());
        // The first marker sits at the first place's latitude, compared within 1e-9.
        assertEquals(52.3702, markers(fragment).get(0).getPosition().latitude, 1e-9);
        assertEquals("Places", activity.getSupportActionBar().getTitle());

        // Row 1 is the second place, and tapping it opens that place's screen in the same
        // activity.
        click(list.getChildAt(1));
        waitUntil(() -> current() instanceof PlaceFragment);
        assertEquals("Dock Cafe", ((TextView) current().getView().findViewById(R.id.title_text_view)).getText().toString());
    }

    @Test
    public void otherSortingGroupsPlacesWithUncategorizedLast() throws Exception {
        MapFeatureFragment fragment = show(MapFeatureFragmentBuilder.newMapFeatureFragment("f-maps-grouped", "Around"));

        // Grouped rows interleave headers and places, and places without a category come last
        // under the app's uncategorized string.
        assertEquals(java.util.Arrays.asList("Food", "Pier Bistro", "Hotels", "Bay Inn",
                app().getString(R.string.place_group_uncategorized), "Town Hall"), rows(placesList(fragment)));
    }

    @Test
    public void interactiveMapShowsEveryPlace() throws Exception {
        show(new InteractiveMapFeatureFragmentBuilder("f-venue", "Venue map").build());
        MapView mapView = (MapView) current().getView().findViewById(R.id.map_view);
        // Markers are added after the map loads, so their count is polled; six is every place of
        // this feature.
        waitUntil(() -> map(mapView).getMarkers().size() == 6);
        assertEquals("Venue map", activity.getSupportActionBar().getTitle());
    }

    private RecyclerView placesList(MapFeatureFragment fragment) throws Exception {
        waitUntil(() -> fragment.getChildFragmentManager().findFragmentById(R.id.list_container) != null
                && fragment.getChildFragmentManager().findFragmentById(R.id.list_container).getView() != null);
        MapListFragment mapList = (MapListFragment) fragment.getChildFragmentManager().findFragmentById(R.id.list_container);
        RecyclerView list = (RecyclerView) mapList.getView().findViewById(R.id.recycler_view);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        // RecyclerView creates its child views only during layout, so measure and layout are
        // called by hand; a 1000 by 4000 box holds the short lists these tests read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.name_text_view);
            // Place rows have name_text_view, and group headers lack it, so a header is read from
            // text_view instead.
            rows.add((name != null ? name : (TextView) list.getChildAt(i).findViewById(R.id.text_view)).getText().toString());
        }
        return rows;
    }

    private List<Marker> markers(MapFeatureFragment fragment) {
        return map((MapView) fragment.getView().findViewById(R.id.map_view)).getMarkers();
    }

    /**
     * Works only when getMapAsync calls back before it returns. The array holds the value the
     * lambda sets, and the assert fails at once if the callback was deferred.
     */
    private static GoogleMap map(MapView view) {
        GoogleMap[] map = new GoogleMap[1];
        view.getMapAsync(m -> map[0] = m);
        assertTrue(map[0] != null);
        return map[0];
    }
}
