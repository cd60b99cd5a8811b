/*
 * Composes a tweet in an EditText seeded from an argument, and posts it through twitter4j when the
 * toolbar's send action is tapped. A text watcher keeps a count of remaining characters against
 * MAX_LENGTH. postTweet trims and checks the text, then runs updateStatus on the IO scheduler and
 * handles the result on the main thread. On success it pops the back stack; on failure it shows an
 * alert.
 */
package com.brivivel.android.app.fragments.guide;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.utils.TwitterUtils;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.utils.rx.RxUtils;
import com.brivivel.confg1yg6x.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import timber.log.Timber;
import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * Writes and posts a tweet, starting from the given text; after posting it goes back.
 */
public class NewTweetFragment extends BaseAppFragment {

    private static final String PARAM_INITIAL_TEXT = "NewTweetFragment.PARAM_INITIAL_TEXT";
    /**
     * Checked against the trimmed text when posting, while the live counter uses the untrimmed
     * length.
     */
    private static final int MAX_LENGTH = 140;

    private EditText mEditText;

    public static NewTweetFragment newInstance(String initialText) {
        Bundle args = new Bundle();
        args.putString(PARAM_INITIAL_TEXT, initialText);
        NewTweetFragment fragment = new NewTweetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the options menu callbacks below are never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_new_tweet;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEditText = (EditText) view.findViewById(R.id.tweet_edit_text);
        final TextView charsLeft = (TextView) view.findViewById(R.id.chars_left_text_view);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The count goes negative past the limit; for example, 150 characters shows -10.
                charsLeft.setText(getString(R.string.tweet_chars_left, MAX_LENGTH - s.length()));
            }
        });
        // Seeding only on first creation leaves the user's edits to the EditText's own saved state
        // after a rotation.
        if (savedInstanceState == null) {
            mEditText.setText(getArguments().getString(PARAM_INITIAL_TEXT));
            mEditText.setSelection(mEditText.length());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        final MenuItem item = menu.add(Menu.NONE, R.id.action_send_tweet, Menu.NONE, R.string.tweet);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_send_tweet) {
            postTweet();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void postTweet() {
        final String text = mEditText.getText().toString().trim();
        // Example: 141 characters after trimming is rejected with an error showing -1, and
        // whitespace-only text trims to empty and shows 140.
        if (TextUtils.isEmpty(text) || text.length() > MAX_LENGTH) {
            mEditText.setError(getString(R.string.tweet_chars_left, MAX_LENGTH - text.length()));
            return;
        }
        Utils.hideKeyboard(getActivity(), mEditText);
        final Twitter twitter = TwitterUtils.newTwitter(getActivity());
        // The checked TwitterException is wrapped so the lambda can throw it, and it reaches the
        // error handler below.
        addOnDestroyViewSubscription(RxUtils.async(() -> {
            try {
                return twitter.updateStatus(text);
            } catch (TwitterException e) {
                throw new RuntimeException(e);
            }
        }, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(status -> {
                    Toast.makeText(getActivity(), R.string.tweet_sent, Toast.LENGTH_SHORT).show();
                    // Returns to the previous screen once the post succeeds.
                    getFragmentManager().popBackStack();
                }, e -> {
                    Timber.e(e, "tweet not posted");
                    // The cause is logged, while the user sees only a generic message.
                    Utils.showAlert(getActivity(), getString(R.string.tweet_not_sent));
                }));
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.new_tweet);
    }
}
