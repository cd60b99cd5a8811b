/*
 * Shows an RSS feed as a list that a search query typed in the parent PagerFragment can filter.
 * onCreate builds a pipeline that starts a fetch for each signal on updateRequests, copies image
 * URLs out of the entry HTML and delivers the feed on the main thread. onViewCreated subscribes to
 * that pipeline together with the parent's query stream, filters the entries and hands the result
 * to the adapter. onRefresh is what starts a fetch, and onItemClick opens the detail screen.
 * onCreate has to run before onViewCreated, and the subscription has to exist before onRefresh
 * emits, because a PublishSubject drops values that arrive when nobody is subscribed.
 */
package com.brivivel.android.app.fragments.guide;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brivivel.android.app.adapters.guide.NewsAdapter;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.fragments.base.BaseQueryFragment;
import com.brivivel.android.app.keen.KeenHelper;
import com.brivivel.android.app.model.rss.RssFeed;
import com.brivivel.android.app.model.rss.RssFeedResponse;
import com.brivivel.android.app.rest.RssClient;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.brivivel.android.app.utils.FeaturesUtils;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.widget.ProgressLayout;
import com.brivivel.confg1yg6x.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import rx.Notification;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.internal.util.UtilityFunctions;
import rx.subjects.PublishSubject;

import timber.log.Timber;

public class NewsQueryFragment extends BaseQueryFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        AppStageInjectable {

    /**
     * Lazily captures the first quoted src value of an img tag. For example, in <img class="a"
     * src="x.png"> group 1 is x.png.
     */
    private static final Pattern FIND_IMAGE_SRC_PATTERN = Pattern.
            compile("<img.+?src=[\\\"'](.+?)[\\\"'].*?>");

    @Inject RssClient rssClient;
    /**
     * Set by the generated view binder, not by injection.
     */
    TextView mEmptyTextView;

    /**
     * Only built here. No request is made until something subscribes and updateRequests emits.
     */
    private Observable<RssFeed> mRssFeedObservable;
    /**
     * Keeps no past values, so an onNext sent before the subscription in onViewCreated is lost.
     */
    private PublishSubject<Void> updateRequests = PublishSubject.create();
    private String mFeedUrl;
    private String mIcon;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFeedUrl = getArguments().getString(PARAM_ARG);
        mIcon = getArguments().getString(PARAM_ICON);

        // switchMap drops the request still in flight when a new refresh arrives, so only the
        // newest fetch reaches the list.
        mRssFeedObservable = updateRequests.switchMap(new Func1<Void, Observable<RssFeed>>() {
            @Override
            public Observable<RssFeed> call(Void aVoid) {
                return rssClient.getRssFeed(mFeedUrl, 50)
                        .map(new Func1<RssFeedResponse, RssFeed>() {
                            @Override
                            public RssFeed call(RssFeedResponse response) {
                                return response.responseData.feed;
                            }
                        });
            }
        })
        .doOnNext(new Action1<RssFeed>() {
            @Override
            public void call(RssFeed rssFeed) {
                // Use the first <img> source in each entry's content as its image
                for (RssFeed.RssEntry entry : rssFeed.entries) {
                    Matcher matcher = FIND_IMAGE_SRC_PATTERN.matcher(entry.content);
                    // find scans for the first match anywhere in the content. An entry without an
                    // img tag keeps the imageURL it already had.
                    if (matcher.find()) {
                        entry.imageURL = matcher.group(1);
                    }
                }
            }
        })
        .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Timber.d("getParentFragment()" + getParentFragment());

        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout.setOnRefreshListener(this);

        // Offline, the error is shown and no first load is asked for; the subscription below still
        // starts, so a swipe refresh once the connection is back loads the feed.
        final boolean online = Utils.isNetworkAvailable(getActivity());
        if (!online) {
            progressLayout.switchState(ProgressLayout.State.ERROR,
                    getString(R.string.no_internet_connection));
            mEmptyTextView.setVisibility(View.GONE);
        } else {
            progressLayout.switchState(ProgressLayout.State.PROGRESS);
        }

        final int iconResource = FeaturesUtils.getIconResource(getActivity(), mIcon);
        final NewsAdapter adapter = new NewsAdapter(getActivity(), iconResource);
        listView.setAdapter(adapter);

        // combineLatest emits nothing until both the feed and the parent's query stream have
        // produced a value. After that, each new feed or query is paired with the latest value of
        // the other.
        addOnDestroyViewSubscription(Observable.combineLatest(
                mRssFeedObservable
                        .doOnEach(new Action1<Notification<? super RssFeed>>() {
                            // doOnEach also runs on errors, so the progress view and the refresh
                            // spinner are cleared whether the fetch succeeds or fails.
                            @Override
                            public void call(Notification<? super RssFeed> notification) {
                                progressLayout.switchState(ProgressLayout.State.CONTENT);
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        })
                        .doOnError(new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Timber.e(throwable, "Error while loading News from %s", mFeedUrl);
                                Utils.showAlert(getActivity(),
                                        getString(R.string.incorrect_news_feed_url));
                            }
                        }).retry(),
                ((PagerFragment) getParentFragment()).searchObs.
                        doOnNext(new Action1<String>() {
                            @Override
                            public void call(String query) {
                                // A null query clears the message. Otherwise the no-results text
                                // names the query, ready for the case where the filter keeps
                                // nothing.
                                if (query == null) {
                                    mEmptyTextView.setText("");
                                } else {
                                    mEmptyTextView.setText(getString(
                                            R.string.no_results_found_for_s, query));
                                }
                            }
                        }),
                new Func2<RssFeed, String, Observable<List<RssFeed.RssEntry>>>() {
                    @Override
                    public Observable<List<RssFeed.RssEntry>> call(final RssFeed feed, final String query) {
                        // Returns an Observable rather than a list, which the flatMap below
                        // flattens. An empty query keeps every entry. Otherwise an entry stays if
                        // its title or snippet contains the query, ignoring case, so "Rain" keeps
                        // a title "heavy rain today".
                        if (feed != null && feed.entries != null && !feed.entries.isEmpty()) {
                            return Observable.from(feed.entries)
                                    .filter(new Func1<RssFeed.RssEntry, Boolean>() {
                                        @Override
                                        public Boolean call(RssFeed.RssEntry rssEntry) {
                                            return TextUtils.isEmpty(query) ||
                                                    rssEntry.title.toLowerCase().contains
                                                            (query.toLowerCase())||
                                                    rssEntry.contentSnippet.toLowerCase().contains
                                                            (query.toLowerCase());

                                        }
                                    }).toList();
                        }

                        // A missing or empty feed yields a null list, which the subscriber treats
                        // differently from an empty filter result.
                        return Observable.just(null);
                    }
                })
                .flatMap(UtilityFunctions.identity())
                .subscribe(new Action1<List<RssFeed.RssEntry>>() {
                    @Override
                    public void call(List<RssFeed.RssEntry> feed) {
                        adapter.swap(feed);
                        // null means no feed entries, so no no-results text is shown. An empty
                        // list means the query matched nothing, so the message is shown.
                        if (feed == null) {
                            mEmptyTextView.setVisibility(View.GONE);
                        } else {
                            mEmptyTextView.setVisibility(feed.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    }
                }));

        // Runs after the subscription exists, so this first signal reaches the pipeline.
        if (online) onRefresh();
    }

    @Override
    public void onRefresh() {
        // Hides the stale no-results text while the new fetch runs. The null sent next is only a
        // trigger value for the Void subject.
        mEmptyTextView.setVisibility(View.GONE);
        updateRequests.onNext(null);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the entry from the adapter at the clicked position. The date becomes the locale's
        // date and time joined by a space, or stays empty when publishedDate is null.
        RssFeed.RssEntry entry = (RssFeed.RssEntry) parent.getAdapter().getItem(position);
        String date = "";
        if (entry.publishedDate != null) {
            date = String.format("%s %s",
                    DateFormat.getDateFormat(getBaseActivity()).format(entry.publishedDate),
                    DateFormat.getTimeFormat(getBaseActivity()).format(entry.publishedDate));
        }
        getBaseActivity().switchContent(
                NewsDetailsFragment.newInstance(getArguments().getString(PARAM_FEATURE_NAME),
                entry.title, entry.link, date, entry.content));
    }

    @Override
    public void onQuerySelected(KeenHelper keenHelper, String id) {
        // The selected id is passed as both the first and the fourth argument.
        keenHelper.reportObjectDetails(id,
                getArguments().getString(PARAM_TYPE),
                getArguments().getString(PARAM_ID),
                id, "feature");
    }

    @Override
    public void injectMembers(AppStageComponent component) {
        // Fills the @Inject fields, including rssClient, which the fetch inside switchMap uses.
        component.inject(this);
    }
}
