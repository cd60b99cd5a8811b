/*
 * Adds a SearchView to the options menu whenever search is enabled and available. Typing and
 * submitting push the text into a BehaviorSubject; collapsing the box pushes null and then a
 * closed signal. Subclasses subscribe to the two public observables, and setLoading adds or
 * removes the box by invalidating the menu. setHasOptionsMenu in onCreate is needed for
 * onCreateOptionsMenu to be called at all.
 */
package com.brivivel.android.app.fragments.base;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.brivivel.confg1yg6x.R;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/**
 * A fragment with a search box in the toolbar. {@link #searchObs} gives the typed query (null
 * before any), {@link #mSearchClosedObservable} fires when the box is closed.
 */
public abstract class SearchableFragment extends BaseAppFragment {

    /**
     * A BehaviorSubject hands the latest query to each new subscriber, and starts with null.
     */
    private final BehaviorSubject<String> mQueries = BehaviorSubject.create((String) null);
    /**
     * A PublishSubject only reaches subscribers present at the time, so a close before subscribing
     * is missed.
     */
    private final PublishSubject<Void> mClosed = PublishSubject.create();

    /**
     * asObservable lets outside code listen without being able to push queries.
     */
    public final Observable<String> searchObs = mQueries.asObservable();
    protected final Observable<Void> mSearchClosedObservable = mClosed.asObservable();

    private boolean mSearchAvailable = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Subclasses override this to false to leave the box out entirely.
     */
    protected boolean isSearchEnabled() {
        return true;
    }

    /** Shows the search box only while {@code searchable} content is loaded. */
    protected void setLoading(boolean searchable) {
        mSearchAvailable = searchable;
        // With no activity the flag is still stored, and it takes effect the next time the menu is
        // built.
        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (!isSearchEnabled() || !mSearchAvailable) {
            return;
        }
        // A new, empty SearchView is made each time the menu is built, while mQueries still holds
        // the last query unless the box was collapsed.
        SearchView searchView = new SearchView(getActivity());
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Both submit and change push, so submitting after typing "abc" sends "abc" twice.
                mQueries.onNext(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mQueries.onNext(newText);
                return true;
            }
        });
        MenuItem item = menu.add(Menu.NONE, R.id.action_search, Menu.NONE, R.string.search);
        MenuItemCompat.setActionView(item, searchView);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM
                | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                // Null goes out before the closed signal, so a subscriber to
                // mSearchClosedObservable already finds the query reset.
                mQueries.onNext(null);
                mClosed.onNext(null);
                return true;
            }
        });
    }
}
