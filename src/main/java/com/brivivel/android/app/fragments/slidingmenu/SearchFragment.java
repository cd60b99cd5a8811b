/*
 * Shows in-app search results for the queries emitted by the inherited searchObs stream and
 * reports settled queries through KeenHelper. onViewCreated sets up three subscriptions, each
 * passed to addOnDestroyViewSubscription. The first leaves the screen when search closes. The
 * second turns each query into a list adapter from SearchEngine. The third reports queries that
 * stay unchanged for two seconds. Clicking a result goes through handleObjectClick, which reports
 * the object and opens its detail fragment.
 */
package com.brivivel.android.app.fragments.slidingmenu;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivivel.android.app.activities.GuideActivity;
import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.data.GuideItem;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.fragments.base.SearchableFragment;
import com.brivivel.android.app.keen.KeenHelper;
import com.brivivel.android.app.model.features.items.Place;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.brivivel.android.app.utils.SearchEngine;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.widget.controller.BookmarkController;
import com.brivivel.android.app.widget.controller.SessionReminderController;
import com.brivivel.confg1yg6x.R;
import com.commonsware.cwac.merge.MergeAdapter;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

/**
 * Fragment that searches the app's content and shows the results in a list.
 */
public class SearchFragment extends SearchableFragment implements AppStageInjectable {

    /**
     * These stay null until injectMembers runs, and onViewCreated needs them for the SearchEngine,
     * the click handler and the reporting.
     */
    @Inject ReactiveDataFacade dataFacade;
    @Inject BookmarkController bookmarkController;
    @Inject SessionReminderController sessionReminderController;
    @Inject KeenHelper keenHelper;

    /**
     * SearchFragment$$ViewBinder sets these from R.id.list and R.id.empty_text and sets them back
     * to null on unbind.
     */
    ListView listView;
    TextView emptyTextView;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_search;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // take(1) acts on the first close event only. Inside GuideActivity it returns to the start
        // fragment, and any other activity is finished.
        addOnDestroyViewSubscription(mSearchClosedObservable.take(1)
                .subscribe(x -> {
                    if (getBaseActivity() instanceof GuideActivity) {
                        ((GuideActivity) getBaseActivity()).onStartFragmentClick();
                    } else {
                        getBaseActivity().finish();
                    }
                }));

        // The list shows emptyTextView whenever its adapter is null or empty, so the text set
        // below acts as the no-results message.
        listView.setEmptyView(emptyTextView);

        final SearchEngine engine = new SearchEngine(
                getBaseActivity(),
                dataFacade,
                bookmarkController,
                sessionReminderController);
        engine.setOnSearchableObjectClickListener(
                (itemType, searchableObject) -> SearchFragment.handleObjectClick(itemType, searchableObject, keenHelper, getBaseActivity()));

        // A null query blanks the empty text. Any other query sets the formatted no-results text,
        // e.g. "museum". switchMap drops the previous search when a new query arrives, so an older
        // result cannot replace a newer one. Empty queries give a null adapter, and the rest are
        // lowercased before searching. Results are delivered on the main thread because they touch
        // views.
        addOnDestroyViewSubscription(searchObs
                .doOnNext((query) -> {
                    if (query == null) emptyTextView.setText("");
                    else emptyTextView.setText(getString(R.string.no_results_found_for_s, query));
                })
                .switchMap(query -> TextUtils.isEmpty(query)
                        ? Observable.just((MergeAdapter) null)
                        : engine.search(query.toLowerCase()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(adapter -> {
                            // A null adapter clears the list, leaving only the empty view visible.
                            listView.setAdapter(adapter);
                        },
                        error -> Utils.userError(getActivity(), error,
                                getString(R.string.error), "Fail")));

        // The number of seconds without a new query before that query is reported.
        final int app_search_report_timeout = 2;
        // debounce waits for a 2 s pause, filter drops null and empty queries, and
        // distinctUntilChanged skips a query equal to the last one reported. Typing "mu", "mus"
        // and "museum" quickly reports only "museum".
        addOnDestroyViewSubscription(
                searchObs
                        .debounce(app_search_report_timeout, TimeUnit.SECONDS)
                        .filter(query -> !TextUtils.isEmpty(query))
                        .distinctUntilChanged()
                        .subscribe(query -> {
                                    Timber.d("app search report for \"%s\"", query);
                                    keenHelper.reportAppSearch(query);
                                },
                                error -> Timber.e(error,
                                        "some error during listening for app search"))
        );
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Expanding the search action view whenever the menu is prepared keeps the search field
        // open.
        MenuItemCompat.expandActionView(menu.findItem(R.id.action_search));
    }

    /**
     * Static, so it relies only on its arguments. The click lambda passes the fragment's
     * keenHelper and the current activity.
     */
    private static void handleObjectClick(String itemType,
            Object searchableObject,
            KeenHelper keenHelper,
            BaseAppActivity activity) {

        final BaseAppFragment targetFragment = Utils
                .getItemDetailsFragment(itemType, searchableObject);
        // When Utils returns no fragment, the click does nothing: nothing is reported and there is
        // no navigation.
        if (targetFragment != null) {

            // Only GuideItem and Place results are reported, labelled "search". Other objects
            // still open their fragment without a report.
            if (searchableObject instanceof GuideItem) {
                final GuideItem guideItem = (GuideItem) searchableObject;
                keenHelper.reportObjectDetails(
                        guideItem.getFeatureId(), guideItem.getType(), guideItem.getId(), null,
                        "search");

            } else if (searchableObject instanceof Place) {
                final Place place = (Place) searchableObject;
                keenHelper.reportObjectDetails(place.featureId, place.type, place.id, null,
                        "search");
            }

            activity.switchContent(targetFragment);
        }
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.search);
    }

    @Override
    public void injectMembers(AppStageComponent appC) {
        appC.inject(this);
    }
}
