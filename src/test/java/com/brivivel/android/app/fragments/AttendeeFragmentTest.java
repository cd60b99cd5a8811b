/*
 * Opens AttendeeFragment on events of the test backend and checks the list's order, the bookmark
 * toggle, the letter fast scroller and opening a profile. It also checks a pull-to-refresh that
 * ends after the list is left, the empty state with sign-up and the tag filter menu. Each test
 * changes the server data through server.state().update before opening the fragment.
 */
package com.brivivel.android.app.fragments;

import android.view.MotionEvent;
import android.view.View;

import com.brivivel.android.app.adapters.AttendeeAdapter;
import com.brivivel.android.app.fragments.guide.filter.AttendeeFilteredListFragment;
import com.brivivel.android.app.fragments.profiles.AttendeeProfileFragment;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing attendees. */
public class AttendeeFragmentTest extends PeopleTestBase {

    /** Adds a copy of attendee a4 to e1 with another id, name and ban state. */
    private static void addAttendee(String id, String name, boolean banned) {
        // The template is the fourth attendee of e1; its copy gets the new id, a rev made from a
        // fixed prefix plus the id's digits (a91 gives 0000000009 followed by 91), the ban flag
        // and the name.
        server.state().update(root -> {
            ArrayNode e1 = (ArrayNode) root.with("attendees").get("e1");
            ObjectNode copy = e1.get(3).deepCopy();
            copy.put("id", id).put("rev", "0000000009" + id.substring(1)).put("isBanned", banned);
            copy.with("badge").with("attrs").put("name", name);
            e1.add(copy);
        });
    }

    /** The text the section indicator shows. */
    private static String letter(View view) {
        // Depth-first search that returns the first TextView's text, or null when there is none.
        if (view instanceof android.widget.TextView) {
            return ((android.widget.TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            String text = letter(((android.view.ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    @Test
    public void listsNamedAttendeesByNameAndOpensAProfile() throws Exception {
        // Of the three added, the banned one and the nameless one are not listed, so five rows
        // remain.
        addAttendee("a91", "aaron banned", true);
        addAttendee("a92", "", false);
        addAttendee("a93", "bob lower", false);
        AttendeeFragment fragment = open("e1", AttendeeFragment.newInstance());
        waitUntil(() -> fragment.recyclerView.getAdapter().getItemCount() == 5);

        AttendeeAdapter adapter = (AttendeeAdapter) fragment.recyclerView.getAdapter();
        String[] names = new String[5];
        for (int i = 0; i < 5; i++) {
            names[i] = adapter.getItem(i).getSafeName();
        }
        // Sorting ignores case: bob lower falls between Ben Cole and Carla Diaz.
        assertEquals("[Anna Berg, Ben Cole, bob lower, Carla Diaz, Dan Evans]", java.util.Arrays.toString(names));
        assertEquals(View.VISIBLE, fragment.swipeLayout.getVisibility());


        // The first row is Anna Berg; its toggle must be selected and the briefcase must report
        // her as bookmarked.
        View toggle = fragment.recyclerView.findViewHolderForAdapterPosition(0).itemView
                .findViewById(com.brivivel.confg1yg6x.R.id.bookmark_button);
        toggle.performClick();
        assertTrue(toggle.isSelected() && stage("e1").briefcaseHelper().isBookmarked(adapter.getItem(0)));

        // dragging the letter scroller to the end shows the last name's letter
        View root = fragment.getView();
        // Laid out in a 480 by 320 box so the scroller has a height; touching at y 319, its
        // bottom, maps to the last name's letter, D for Dan Evans.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 320);
        fragment.fastScroller.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 319, 0));
        idle(10);
        assertEquals("D", letter(fragment.sectionIndicator));
        // The touch is released and the view laid out again.
        fragment.fastScroller.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 0, 0));
        root.layout(0, 0, 480, 320);

        // Row 1 is Ben Cole, whose profile opens with attendee id a2.
        fragment.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(10);
        assertTrue(shown() instanceof AttendeeProfileFragment);
        assertEquals("a2", shown().getArguments().getString("attendeeId"));
    }

    /** A pull's reload that ends after the list made way for a profile leaves the screen alive. */
    @Test
    public void reloadEndingAfterTheListIsLeft() throws Exception {
        // Collects uncaught exceptions on this thread so a late crash shows in the final check
        // instead of ending the run.
        java.util.List<Throwable> crashes = new java.util.ArrayList<>();
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        AttendeeFragment fragment = open("e1", AttendeeFragment.newInstance());
        waitUntil(() -> fragment.recyclerView.getAdapter().getItemCount() > 1);
        // The refresh listener is read from SwipeRefreshLayout's private field and called, the
        // same as a pull.
        java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(fragment.swipeLayout)).onRefresh();

        // The profile replaces the list while the pull's reload is still running.
        fragment.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(shown() instanceof AttendeeProfileFragment);
        // a later reload answers after the pull's one
        await(stage("e1").reactiveDataFacade().updateAttendeeAll(), 1);
        idle(200);
        Thread.currentThread().setUncaughtExceptionHandler(null);
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void withoutAttendeesOffersSignUp() throws Exception {
        // Event e3 has no attendees, so the list is hidden and the sign-up panel shows with the
        // no-profiles text.
        AttendeeFragment fragment = open("e3", AttendeeFragment.newInstance());
        waitUntil(() -> fragment.signUpContainer.getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, fragment.swipeLayout.getVisibility());
        assertEquals(activity.getString(com.brivivel.confg1yg6x.R.string.no_profiles),
                fragment.noProfilesTextView.getText().toString());
    }

    @Test
    public void filterMenuOpensTheListOfATag() throws Exception {
        // Tag t1 is added to the attendees at index 1 and 2 of e1, so the tag list has one entry
        // with two people.
        server.state().update(root -> {
            ObjectNode tag = root.objectNode().put("id", "t1").put("name", "Speakers");
            for (int i : new int[]{1, 2}) {
                ((ArrayNode) root.with("attendees").get("e1").get(i).with("badge").with("attrs").get("tags")).add(tag.deepCopy());
            }
        });
        AttendeeFragment fragment = open("e1", AttendeeFragment.newInstance());
        shadowOf(activity).clickMenuItem(com.brivivel.confg1yg6x.R.id.menu_filter);
        idle(10);
        AttendeeFilteredListFragment tags = (AttendeeFilteredListFragment) shown();
        android.widget.ListView list = (android.widget.ListView) tags.getView().findViewById(com.brivivel.confg1yg6x.R.id.list);
        waitUntil(() -> list.getAdapter().getCount() == 1);

        // Choosing the tag opens a filtered list of its two attendees, with Ben Cole first.
        list.performItemClick(list, 0, 0);
        idle(10);
        AttendeeFilteredListFragment tagged = (AttendeeFilteredListFragment) shown();
        android.support.v7.widget.RecyclerView people = (android.support.v7.widget.RecyclerView)
                tagged.getView().findViewById(com.brivivel.confg1yg6x.R.id.recycler_view);
        waitUntil(() -> people.getAdapter().getItemCount() == 2);
        assertEquals("Ben Cole", ((AttendeeAdapter) people.getAdapter()).getItem(0).getSafeName());
        // Runs the main looper's remaining work before the test ends.
        ShadowLooper.idleMainLooper();
    }
}
