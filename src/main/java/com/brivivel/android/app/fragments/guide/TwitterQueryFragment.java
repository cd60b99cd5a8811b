/*
 * Shows Twitter search results in a paged, pull-to-refresh list, or a user's timeline when the
 * query starts with "@", and lets the user start composing a tweet. In onViewCreated a refresh
 * trigger restarts tweetChunks, which runs one search per scroll-to-end signal, pages backwards by
 * the smallest tweet id seen and gathers all pages into one list. That list is combined with the
 * parent PagerFragment's search text, filtered case-insensitively and swapped into the adapter.
 * The searchInProgress flag is set by the scroll listener and cleared when each search terminates.
 * The new-tweet menu item checks the profile login and the Twitter connection, running the login
 * flow or a connect dialog before it opens NewTweetFragment.
 */
package com.brivivel.android.app.fragments.guide;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.androidsocialnetworks.lib.SocialNetworkManager;
import com.androidsocialnetworks.lib.listener.OnLoginCompleteListener;
import com.brivivel.android.app.adapters.guide.TwitterAdapter;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.fragments.base.BaseQueryFragment;
import com.brivivel.android.app.keen.KeenHelper;
import com.brivivel.android.app.model.profile.Profile;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.utils.AppMetadataHelper;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.brivivel.android.app.utils.FlowUtils;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.utils.rx.RxUtils;
import com.brivivel.android.app.utils.rx.SocialManagerUtils;
import com.brivivel.android.app.widget.ProgressLayout;
import com.brivivel.confg1yg6x.R;
import com.jakewharton.rxbinding.support.v4.widget.RxSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import butterknife.Bind;
import butterknife.OnItemClick;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.internal.util.UtilityFunctions;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

import timber.log.Timber;

import twitter4j.Paging;
import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterQueryFragment extends BaseQueryFragment implements
        OnLoginCompleteListener,
        AppStageInjectable {

    @Inject
    FlowUtils flowUtils;

    @Inject
    ReactiveDataFacade dataFacade;

    @Inject
    AppMetadataHelper metadataHelper;

    @Bind(R.id.empty_text)
    TextView mEmptyTextView;

    private static final int ID_NEW_TWEET = 1;

    private Twitter mTwitter;

    private String mQuery;

    SocialNetworkManager mSocialNetworkManager;

    /**
     * Set by the scroll listener when it emits a page request and reset by search when the request
     * completes or fails, so repeated onScroll callbacks at the list end produce a single request.
     */
    AtomicBoolean searchInProgress = new AtomicBoolean(false);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Searches use this client, built from string resources with a consumer key, a consumer
        // secret and a fixed access token, not from the user's social login.
        ConfigurationBuilder cb = new ConfigurationBuilder();
        cb.setOAuthConsumerKey(getString(R.string.twitter_key))
                .setOAuthConsumerSecret(getString(R.string.twitter_secret));

        mTwitter = new TwitterFactory(cb.build()).getInstance();

        AccessToken accessToken = new AccessToken(getString(R.string.twitter_access_token), getString(R.string.twitter_access_secret));
        mTwitter.setOAuthAccessToken(accessToken);

        // The fragment must be created with arguments holding PARAM_ARG; a null query would make
        // search fail at startsWith.
        mQuery = getArguments().getString(PARAM_ARG);

        mSocialNetworkManager = SocialManagerUtils.initializeSocialManager(this);
        // Registering here sends the results of a Twitter login to onLoginSuccess and onError.
        mSocialNetworkManager.setOnInitializationCompleteListener(() -> {
            mSocialNetworkManager.getTwitterSocialNetwork().setOnLoginCompleteListener(this);
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The progress state stays until the subscription below delivers its first result or an
        // error.
        progressLayout.switchState(ProgressLayout.State.PROGRESS);

        final TwitterAdapter adapter = new TwitterAdapter(getActivity(), new ArrayList<>());
        listView.setAdapter(adapter);

        // startWith(null) starts the first load at once without a swipe. Each swipe hides the
        // empty text and, through switchMap below, drops the old paging chain and starts a new one
        // from the newest tweets.
        final Observable<Void> pullToRefreshTrigger = RxSwipeRefreshLayout.refreshes(swipeRefreshLayout)
                .startWith((Void) null)
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnNext(aVoid -> mEmptyTextView.setVisibility(View.GONE));

        // Carries scroll signals into tweetChunks; as a PublishSubject it drops any signal sent
        // while no chain is subscribed.
        final PublishSubject<Void> onScrollTrigger = PublishSubject.create();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // requests the next page once the end of the list is reached
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: with 20 items and rows 12 to 19 visible (firstVisibleItem 12,
                // visibleItemCount 8), 12 + 8 >= 20, so the end is reached. compareAndSet lets
                // only the first such callback through until searchInProgress is reset, and
                // isAdded stops emissions after the fragment is detached.
                if (TwitterQueryFragment.this.isAdded()
                        && totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount
                        && searchInProgress.compareAndSet(false, true)) {
                    onScrollTrigger.onNext(null);
                }
            }
        });

        // combineLatest filters the latest gathered tweets again whenever the parent's search text
        // changes, and applies the current text to each new page. Nothing is shown until both
        // sources have emitted. The cast requires the parent fragment to be a PagerFragment.
        final Observable<Observable<List<Status>>> observable = Observable.combineLatest(
                pullToRefreshTrigger.switchMap(v -> tweetChunks(mQuery, onScrollTrigger)),
                ((PagerFragment) getParentFragment()).searchObs
                    .doOnNext(s -> {
                        // Null search text clears the empty message; any other text puts that text
                        // into the "no results" message.
                        if (s == null) {
                            mEmptyTextView.setText("");
                        } else {
                            mEmptyTextView.setText(getString(R.string.no_results_found_for_s, s));
                        }
                    }),
                (List<Status> statuses, String s) -> {
                    // Example: search text "Cat" keeps a tweet reading "my cat" because both sides
                    // are lowercased, and empty text keeps every tweet. A null or empty tweet list
                    // maps to null, which the subscriber treats as "nothing loaded" rather than
                    // "no matches".
                    if (statuses != null && !statuses.isEmpty()) {
                        return Observable.from(statuses)
                                .filter(status -> TextUtils.isEmpty(s) ||
                                        status.getText().toLowerCase().contains(s.toLowerCase()))
                                .toList();

                    } else {
                        return Observable.just((List<Status>) null);
                    }
                });

        // Each combined value is an Observable of one list, flattened here and delivered on the
        // main thread because the handler updates views.
        addSubscription(
                observable.flatMap(UtilityFunctions.identity()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(statuses -> {
                    progressLayout.switchState(ProgressLayout.State.CONTENT);
                    swipeRefreshLayout.setRefreshing(false);

                    adapter.swap(statuses);

                    // Null hides the empty text, while an empty list left after filtering shows
                    // the "no results" message.
                    if (statuses == null) {
                        mEmptyTextView.setVisibility(View.GONE);
                    } else {
                        mEmptyTextView.setVisibility(statuses.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                }, e -> {
                    // After this error the subscription has ended, so the error state and its
                    // message stay on screen.
                    progressLayout.switchState(ProgressLayout.State.ERROR, getString(R.string.no_internet_connection));
                    mEmptyTextView.setVisibility(View.GONE);
                    Timber.e(e, "twitter search");
                }));
    }

    /**
     * Each page is requested with the smallest id seen so far in this chain, and each emitted list
     * is the growing total of all pages loaded so far.
     */
    private Observable<List<Status>> tweetChunks(String query, Observable<Void> scrollTrigger) {
        // Starts with null so that the first request asks for the newest tweets with no max id.
        final BehaviorSubject<Long> pagingSubject = BehaviorSubject.create((Long) null);

        // zip pairs each new max id with one scroll signal, and the first pair is (null, the
        // startWith signal). Example: if the first page's smallest id is 1000, pagingSubject emits
        // 1000 and the next scroll signal yields search(query, 1000), which asks for ids up to
        // 999. An empty page emits no new id, so later scroll signals queue in zip with no id to
        // pair.
        Observable<Observable<List<Status>>> observable = Observable.zip(pagingSubject, scrollTrigger.startWith((Void) null),
                (Long maxId, Void aVoid) -> search(query, maxId).doOnNext(statuses -> {
                    if (statuses != null && !statuses.isEmpty()) {
                        Status min = Collections.min(statuses, Utils.compareBy(Status::getId));
                        pagingSubject.onNext(min.getId());
                    }
                }));

        // Every emission of this chain is this same list, growing page by page; a refresh starts a
        // new chain with a new list.
        final List<Status> result = new ArrayList<>();

        // concatMap runs the searches one at a time in request order, so pages are appended in the
        // order they were asked for.
        return observable.concatMap(UtilityFunctions.identity()).map(statuses -> {
            result.addAll(statuses);
            return result;
        });
    }

    /**
     * Runs the request on the io scheduler and clears searchInProgress when it completes or
     * errors, which lets the scroll listener emit again.
     */
    public Observable<List<Status>> search(final String query, final Long maxId) {
        return RxUtils.async(() -> {
            try {
                List<Status> statuses;
                // A leading "@" loads that user's timeline, so "@news" loads user "news"; any
                // other text runs a full search. Both ask for 50 tweets per page.
                if (query.startsWith("@")) {
                    String user = query.substring(1);

                    Paging paging = new Paging();
                    paging.setCount(50);
                    // The max id bound includes its own tweet, so subtracting 1 leaves out the
                    // oldest tweet already loaded.
                    if (maxId != null) paging.setMaxId(maxId - 1);


                    statuses = mTwitter.getUserTimeline(user, paging);
                } else {
                    Query twitterQuery = new Query(query);
                    twitterQuery.setCount(50);
                    if (maxId != null) twitterQuery.setMaxId(maxId - 1);
                    QueryResult result = mTwitter.search(twitterQuery);
                    statuses = result.getTweets();
                }

                return statuses;
            } catch (Exception e) {
                // Wrapping lets checked twitter4j exceptions leave the lambda as unchecked ones.
                throw new RuntimeException(e);
            }
        }, Schedulers.io()).doOnTerminate(() -> searchInProgress.set(false));
    }

    @OnItemClick(R.id.list)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item at the clicked position is cast to Status, and its id together with the feature
        // name argument opens the details screen.
        Status tweet = (Status) parent.getAdapter().getItem(position);

        getBaseActivity().switchContent(TweetDetailsFragment.newInstance(
                getArguments().getString(PARAM_FEATURE_NAME),
                String.valueOf(tweet.getId())));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        final MenuItem newTweetItem = menu.add(Menu.NONE, ID_NEW_TWEET, Menu.NONE, getString(R.string.new_tweet));
        newTweetItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean done = true;
        switch (item.getItemId()) {
            case ID_NEW_TWEET:
                onNewTweetClicked();
                break;
            default:
                done = super.onOptionsItemSelected(item);
        }
        return done;
    }

    private void onNewTweetClicked() {
        final Observable<Boolean> authObs;

        // A profile login is required unless isSingle is true and isSocial is false; in that case
        // the flow goes straight to the Twitter connection check.
        if (!metadataHelper.isSingle() || metadataHelper.isSocial()) {
            authObs = dataFacade.getProfileUpdates()
                    .map(profile -> profile != null)
                    .onErrorReturn(throwable -> {
                        return false;
                    });
        } else {
            authObs = Observable.just(true);
        }

        // If not logged in, the login flow runs. If logged in and Twitter is connected, the
        // composer opens with the query plus a trailing space. If logged in but not connected, the
        // user is asked to connect.
        addSubscription(authObs.observeOn(AndroidSchedulers.mainThread())
                .subscribe(loggedIn -> {
                    if (!loggedIn) {
                        login();
                    } else {
                        if (mSocialNetworkManager.getTwitterSocialNetwork().isConnected()) {
                            getBaseActivity().switchContent(NewTweetFragment.newInstance(mQuery + " "));
                        } else {
                            connectTwitter();
                        }
                    }
                })
        );

    }

    private void connectTwitter() {
        // Registering this fragment again means a successful connect from the dialog opens the
        // composer through onLoginSuccess.
        mSocialNetworkManager.getTwitterSocialNetwork().setOnLoginCompleteListener(this);

        new AlertDialog.Builder(getBaseActivity())
                .setTitle(R.string.connect_twitter)
                .setMessage(R.string.please_connect_twitter_to_post_tweets)
                .setPositiveButton(R.string.connect, (dialog1, which) -> {
                    mSocialNetworkManager.getTwitterSocialNetwork().requestLogin();
                })
                .setNegativeButton(android.R.string.cancel, (dialog1, which) -> {
                    dialog1.dismiss();
                })
                .create().show();
    }

    private void login() {
        // Runs after the login flow and reads the connection state from a newly initialized
        // manager, then opens the composer or asks the user to connect.
        Action0 onFinally = () -> {
            SocialNetworkManager socialNetworkManager = SocialManagerUtils.initializeSocialManager(this);

            if (socialNetworkManager.getTwitterSocialNetwork().isConnected()) {
                getBaseActivity().switchContent(NewTweetFragment.newInstance(mQuery + " "));
            } else {
                connectTwitter();
            }
        };

        subscribe(flowUtils.loginedAction(onFinally, getBaseActivity()));
    }

    @Override
    public void onQuerySelected(KeenHelper keenHelper, String id) {
        keenHelper.reportObjectDetails(id,
                getArguments().getString(PARAM_TYPE),
                getArguments().getString(PARAM_ID),
                id,
                "feature");
    }

    @Override
    public void onLoginSuccess(int i) {
        // A login result can arrive when the fragment has no activity, and then navigation is
        // skipped.
        if (getBaseActivity() != null) {
            getBaseActivity().switchContent(NewTweetFragment.newInstance(mQuery + " "));
        }
    }

    @Override
    public void onError(int i, String s, String s2, Object o) {

    }

    @Override
    public void injectMembers(AppStageComponent component) {
        component.inject(this);
    }
}
