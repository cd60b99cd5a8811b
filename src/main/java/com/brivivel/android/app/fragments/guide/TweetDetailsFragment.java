/*
 * Loads one tweet by id with twitter4j and shows it through TwitterAdapter.bind on the fragment's
 * own view. The progress layout starts in its loading state and the lookup runs on the IO
 * scheduler. On the main thread, the result switches the layout to content and an error switches
 * it to a message.
 */
package com.brivivel.android.app.fragments.guide;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.brivivel.android.app.adapters.guide.TwitterAdapter;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.utils.TwitterUtils;
import com.brivivel.android.app.utils.rx.RxUtils;
import com.brivivel.android.app.widget.ProgressLayout;
import com.brivivel.confg1yg6x.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import timber.log.Timber;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * One tweet, loaded by its id: the author, the text and its time.
 */
public class TweetDetailsFragment extends BaseAppFragment {

    private static final String PARAM_FEATURE_NAME = "TweetDetailsFragment.PARAM_FEATURE_NAME";
    private static final String PARAM_TWEET_ID = "TweetDetailsFragment.PARAM_TWEET_ID";

    public static TweetDetailsFragment newInstance(String featureName, String tweetId) {
        Bundle args = new Bundle();
        args.putString(PARAM_FEATURE_NAME, featureName);
        args.putString(PARAM_TWEET_ID, tweetId);
        TweetDetailsFragment fragment = new TweetDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_tweet_details;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ProgressLayout progressLayout = (ProgressLayout) view.findViewById(R.id.progress_layout);
        progressLayout.switchState(ProgressLayout.State.PROGRESS);

        final Twitter twitter = TwitterUtils.newTwitter(getActivity());
        // The id is stored as a string and parsed here. A missing or non-numeric id throws
        // NumberFormatException during view creation, before any request starts.
        final long tweetId = Long.parseLong(getArguments().getString(PARAM_TWEET_ID));
        // TwitterException is wrapped so the callable can throw it, and the error branch below
        // receives the wrapper.
        addOnDestroyViewSubscription(RxUtils.async(() -> {
            try {
                return twitter.showStatus(tweetId);
            } catch (TwitterException e) {
                throw new RuntimeException(e);
            }
        }, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Status status) -> {
                    // Reuses the adapter's static binding to fill this fragment's whole view.
                    TwitterAdapter.bind(getActivity(), view, status);
                    progressLayout.switchState(ProgressLayout.State.CONTENT);
                }, e -> {
                    Timber.e(e, "tweet %d", tweetId);
                    progressLayout.switchState(ProgressLayout.State.ERROR, getString(R.string.tweet_not_loaded));
                }));
    }

    @Override
    public String getTitle(Context context) {
        // The toolbar shows the feature name passed in, not anything from the tweet.
        return getArguments().getString(PARAM_FEATURE_NAME);
    }
}
