/*
 * Mention picker that returns its choice to the target fragment through onActivityResult and then
 * closes itself. Attendees are refreshed, falling back to the first cached update on error, and
 * then filtered to named, non-banned ones sorted by name ignoring case. Edits in the field drive a
 * switchMap that turns the text after the leading character into a case-insensitive substring
 * filter over that list. A result is sent on four events: a list tap, an exit tap, clearing the
 * field, or a trailing space with no match. The caller must set a target fragment, because every
 * one of these paths calls getTargetFragment().
 */
package com.brivivel.android.app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brivivel.android.app.adapters.MentionsAdapter;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.brivivel.confg1yg6x.R;
import com.jakewharton.rxbinding.widget.RxTextView;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class MentionsFragment extends BaseAppFragment implements AppStageInjectable {

    private static final String PARAM_TITLE = "MentionsFragment.PARAM_TITLE";
    private static final String PARAM_EDIT = "MentionsFragment.PARAM_EDIT";

    /**
     * Result extras: RESULT_TEXT is always set, RESULT_IS_ATTENEE and RESULT_ATTENDEE_ID are set
     * only when a list item is chosen, and RESULT_IS_EDITED is true when initial text was given.
     */
    public static final String RESULT_TEXT = "MentionsFragment.RESULT_TEXT";

    public static final String RESULT_IS_ATTENEE = "MentionsFragment.RESULT_IS_ATTENEE";

    public static final String RESULT_ATTENDEE_ID = "MentionsFragment.RESULT_ATTENDEE_ID";

    public static final String RESULT_IS_EDITED = "MentionsFragment.RESULT_IS_EDITED";

    EditText mentionEditText;
    ListView listView;
    @Inject
    ReactiveDataFacade dataFacade;

    public static MentionsFragment newInstance(String pageTitle) {
        return newInstance(pageTitle, null);
    }

    /**
     * Null or empty initText is not stored. newInstance("t", "") therefore reports
     * RESULT_IS_EDITED false, the same as newInstance("t").
     */
    public static MentionsFragment newInstance(String pageTitle, String initText) {
        Bundle args = new Bundle();
        args.putString(PARAM_TITLE, pageTitle);
        if (!TextUtils.isEmpty(initText)) {
            args.putString(PARAM_EDIT, initText);
        }
        MentionsFragment fragment = new MentionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_mentions;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // background updates for attendees
        final Observable<List<Attendee>> attendeeObservable = dataFacade.updateAttendeeAll()
                .onErrorResumeNext(error -> dataFacade.getAttendeeAllUpdates().first())
                // filter empty & banned
                .flatMap(attendees -> Observable.from(attendees)
                        .filter(attendee -> !TextUtils.isEmpty(attendee.badge.attrs.name)
                                && !attendee.isBanned())
                        .toSortedList((attendeeOne, attendeeTwo) -> attendeeOne.badge.attrs.name
                            .compareToIgnoreCase(attendeeTwo.badge.attrs.name)));

        // The "@" is set before subscribing. textChanges emits the current text on subscription,
        // so the first emission is "@", which gives a blank filter and the full list.
        mentionEditText.setText("@");

        // filter observable
        addOnDestroyViewSubscription(
            RxTextView.textChanges(mentionEditText).switchMap(sequence -> {
                // Empty text means the user deleted the leading character. An empty result is
                // returned, the fragment closes, and the returned observable emits nothing, so the
                // subscriber below does not run.
                if (sequence.length() == 0) {
                    Intent data = new Intent();
                    data.putExtra(RESULT_TEXT, "");
                    data.putExtra(RESULT_IS_EDITED, getArguments() != null
                            && getArguments().containsKey(PARAM_EDIT));
                    getTargetFragment().onActivityResult(getTargetRequestCode(),
                            Activity.RESULT_OK, data);
                    closeFragment();
                    return Observable.from(Collections.<List<Attendee>>emptyList());
                }
                // The first character is dropped whatever it is, then the rest is lowercased and
                // trimmed. For example, "@ Ann " becomes "ann".
                String filter = sequence.subSequence(1, sequence.length())
                        .toString()
                        .toLowerCase()
                        .trim();
                // A non-blank filter takes one emission of the attendee list and keeps names
                // containing the filter anywhere, so "an" matches "Joanne". A blank filter passes
                // every list emission through. Because of switchMap, each new edit drops the
                // previous query's pending results.
                if (!TextUtils.isEmpty(filter.trim())) {
                    return attendeeObservable.first().flatMap(attendees -> Observable.from(attendees))
                        .filter(attendee -> attendee.badge.attrs.name.toLowerCase().contains(filter))
                        .toList();
                } else {
                    return attendeeObservable;
                }
            }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(mentionAttendees -> {
                    // no match and the text ends with a space: return the typed text as the mention
                    if (mentionAttendees.isEmpty()
                            && mentionEditText.getText().toString().endsWith(" ")) {
                        // The filter is trimmed, so this path fires only when the trimmed text
                        // matches nobody. For example, "@zzz " returns "@zzz " as plain text.
                        Intent data = new Intent();
                        data.putExtra(RESULT_TEXT, mentionEditText.getText().toString());
                        data.putExtra(RESULT_IS_EDITED, getArguments() != null
                                && getArguments().containsKey(PARAM_EDIT));
                        getTargetFragment().onActivityResult(getTargetRequestCode(),
                                Activity.RESULT_OK, data);
                        closeFragment();
                    } else {
                        // A new adapter is created for every emitted list. This runs on the main
                        // thread because of observeOn above.
                        listView.setAdapter(MentionsAdapter.create(getActivity(),
                                mentionAttendees));
                    }
                }));
        // add initial mention text
        if (getArguments() != null && getArguments().containsKey(PARAM_EDIT)) {
            // The text is appended after the "@" and after subscribing, so it triggers an
            // immediate filtered emission. The Bundle is checked again here because newInstance
            // only stores non-empty text.
            mentionEditText.getText().append(getArguments().getString(PARAM_EDIT));
        }
        // focus the field with the cursor at the end
        mentionEditText.post(() -> {
            mentionEditText.requestFocus();
            mentionEditText.setSelection(mentionEditText.getText().length());
        });
    }

    @Override
    protected boolean shouldHideKeyboardOnPause() {
        return false;
    }

    /**
     * The item is read back from the list's adapter and cast to Attendee. The result carries its
     * safe name and its id.
     */
    public void onItemClick(int position) {
        Attendee attendee = (Attendee) listView.getItemAtPosition(position);
        Intent data = new Intent();
        data.putExtra(RESULT_TEXT, attendee.getSafeName());
        data.putExtra(RESULT_IS_ATTENEE, true);
        data.putExtra(RESULT_ATTENDEE_ID, attendee.getId());
        data.putExtra(RESULT_IS_EDITED, getArguments() != null
                && getArguments().containsKey(PARAM_EDIT));
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        closeFragment();
    }

    /**
     * Returns the raw field text, including the leading "@", without marking it as an attendee.
     */
    public void onExitClick() {
        Intent data = new Intent();
        data.putExtra(RESULT_TEXT, mentionEditText.getText().toString());
        data.putExtra(RESULT_IS_EDITED, getArguments() != null
                && getArguments().containsKey(PARAM_EDIT));
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        closeFragment();
    }

    @Override
    public String getTitle(Context ctx) {
        // Relies on the arguments Bundle created by newInstance.
        return getArguments().getString(PARAM_TITLE);
    }

    @Override
    public void injectMembers(AppStageComponent component) {
        component.inject(this);
    }
}
