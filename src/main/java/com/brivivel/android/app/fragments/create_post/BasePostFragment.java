/*
 * Keeps the composer text, mention spans included, across view recreation: onDestroyView stores
 * the Editable and onViewCreated puts it back. A watcher notices a single typed '@', records where
 * it is, and opens the mentions picker with this fragment as its target. The picker's result
 * replaces that '@' with the picked text, and for an attendee adds a MentionSpan with the attendee
 * id and a colour. The view fields are set by the ButterKnife binder.
 */
package com.brivivel.android.app.fragments.create_post;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.brivivel.android.app.fragments.MentionsFragment;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.brivivel.android.app.utils.MentionsHelper;
import com.brivivel.android.app.widget.ProgressLayout;
import com.brivivel.confg1yg6x.R;

import java.util.List;

import javax.inject.Inject;

import rx.Subscription;

/**
 * Base of the post composer: the text with its mentions, the photo preview and the social network
 * boxes. Typing "@" opens the attendee picker; the picked name goes into the text as a mention.
 */
public abstract class BasePostFragment extends BaseAppFragment implements AppStageInjectable {

    /**
     * Request code that onActivityResult uses to recognize the picker's result.
     */
    static final int REQUEST_MENTION = 7301;

    Uri photoUri;
    EditText messageText;
    /** twitter, facebook, linkedin */
    List<CheckBox> socialCheckBoxes;
    ImageView photoPreview;
    ProgressLayout progressLayout;
    protected boolean canSend = true;

    @Inject
    ReactiveDataFacade settingsProvider;

    /** the text (with its mention marks) while the view is gone, e.g. under the picker */
    private Editable mDraft;
    /**
     * Index of the '@' waiting for a mention; -1 when none is pending.
     */
    private int mMentionStart = -1;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_create_post;
    }

    /**
     * addSubscription goes through the view-scoped registration and subscribeTo through the
     * fragment-scoped one; pick by whether the work touches views.
     */
    protected void addSubscription(Subscription subscription) {
        addOnDestroyViewSubscription(subscription);
    }

    protected void subscribeTo(Subscription subscription) {
        addOnDestroySubscription(subscription);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The draft is kept here, marks included; the saved view state would lose the marks.
        messageText.setSaveEnabled(false);
        // Null on the first creation; after a restore the cursor is put at the end.
        if (mDraft != null) {
            messageText.setText(mDraft);
            messageText.setSelection(messageText.length());
        }
        // The watcher is added after the draft is restored, so an '@' already in the draft does
        // not open the picker.
        messageText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count == 1 matches a single inserted character, so pasting text that contains
                // '@' does not open the picker.
                if (count == 1 && s.charAt(start) == '@') {
                    openMentions(start);
                }
            }

            @Override public void afterTextChanged(Editable s) { }
        });
    }

    @Override
    public void onDestroyView() {
        if (messageText != null) {
            // Keeps the Editable returned by getText, spans included, for the next onViewCreated.
            mDraft = messageText.getText();
        }
        super.onDestroyView();
    }

    void openMentions(int start) {
        mMentionStart = start;
        MentionsFragment fragment = MentionsFragment.newInstance(getString(R.string.mention));
        // The target and REQUEST_MENTION let the picker's result come back to onActivityResult
        // here.
        fragment.setTargetFragment(this, REQUEST_MENTION);
        getBaseActivity().switchContent(fragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MENTION && resultCode == Activity.RESULT_OK && data != null) {
            // The picker may have replaced this view, so the edit then goes to the stored draft,
            // which onViewCreated restores later.
            Editable text = messageText != null ? messageText.getText() : mDraft;
            int start = mMentionStart;
            // Cleared before the checks so that a stale position is never used again.
            mMentionStart = -1;
            // The '@' must still be at the stored index; if the user deleted it or the text got
            // shorter, nothing is inserted.
            if (text == null || start < 0 || start >= text.length() || text.charAt(start) != '@') return;
            String result = data.getStringExtra(MentionsFragment.RESULT_TEXT);
            // A missing result counts as empty, so the '@' is simply removed.
            if (result == null) result = "";
            // For example, "Hi @" with start 3 and result "Ann Lee" becomes "Hi Ann Lee", and the
            // span below covers indices 3 to 10.
            text.replace(start, start + 1, result);
            // An empty result would give a zero-length span, so only a non-empty attendee pick
            // gets one.
            if (data.getBooleanExtra(MentionsFragment.RESULT_IS_ATTENEE, false) && !result.isEmpty()) {
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the name out of the
                // mention.
                text.setSpan(new MentionsHelper.MentionSpan(
                                data.getStringExtra(MentionsFragment.RESULT_ATTENDEE_ID),
                                ContextCompat.getColor(getActivity(), R.color.brivivel_blue)),
                        start, start + result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
