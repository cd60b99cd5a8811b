/*
 * Lets the user pick a tag for a note, typed as free text or chosen from suggestions drawn from
 * the event's data, and reports it to the NewNoteFragment set as target fragment. Each change of
 * the trimmed text runs search, which gathers checked-in events, attendees and the item lists of
 * configured features into one sectioned MergeAdapter, leaving out ids already tagged. The
 * keyboard Done key, the menu action and a tap on a suggestion all reach handleDoneClick, which
 * adds or edits the tag and closes the fragment. A non-null initial title in the arguments
 * switches the screen from adding to editing.
 */
package com.brivivel.android.app.fragments.note;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.adapters.AdapterAdapter;
import com.brivivel.android.app.adapters.AttendeeAdapter;
import com.brivivel.android.app.adapters.EventCardAdapter;
import com.brivivel.android.app.adapters.base.AbstractCustomViewAdapter;
import com.brivivel.android.app.adapters.guide.ExhibitorsAdapter;
import com.brivivel.android.app.adapters.guide.PlacesAdapter;
import com.brivivel.android.app.adapters.guide.SpeakersAdapter;
import com.brivivel.android.app.adapters.guide.SponsorsAdapter;
import com.brivivel.android.app.adapters.guide.schedule.PersonalScheduleAdapter;
import com.brivivel.android.app.dagger.annotations.BriefcaseEventId;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.model.briefcase.notes.NoteTag;
import com.brivivel.android.app.model.briefcase.notes.Taggable;
import com.brivivel.android.app.model.briefcase.notes.TextTag;
import com.brivivel.android.app.model.features.HasItems;
import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.android.app.model.features.guide.MapFeature;
import com.brivivel.android.app.model.features.guide.ScheduleFeature;
import com.brivivel.android.app.model.features.guide.list.ExhibitorsFeature;
import com.brivivel.android.app.model.features.guide.list.SpeakersFeature;
import com.brivivel.android.app.model.features.guide.list.SponsorsFeature;
import com.brivivel.android.app.model.features.items.SearchableItem;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.utils.rx.RxUtils;
import com.brivivel.android.app.widget.controller.BookmarkController;
import com.brivivel.android.app.widget.controller.SessionReminderController;
import com.brivivel.confg1yg6x.R;
import com.commonsware.cwac.merge.MergeAdapter;
import com.jakewharton.rxbinding.widget.RxTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.internal.util.UtilityFunctions;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class AddTagFragment extends BaseAppFragment implements AppStageInjectable {

    /**
     * Argument keys: the titles of the note's current tags, their ids, and the title of the tag
     * being edited, which is null when adding.
     */
    private static final String PARAM_EXISTING_TAGS = "AddTagFragment.PARAM_EXISTING_TAGS";
    private static final String PARAM_EXISTING_TAGS_IDS = "AddTagFragment.PARAM_EXISTING_TAGS_IDS";
    private static final String PARAM_TAG_TITLE = "AddTagFragment.PARAM_TAG_TITLE";

    /**
     * Set by AddTagFragment$$ViewBinder when the view is bound, and set to null again on unbind.
     */
    EditText mTagView;
    ListView mListView;
    View mEmptyView;
    TextView mEmptyTextView;

    @Inject ReactiveDataFacade mDataFacade;
    @Inject @BriefcaseEventId String mBriefcaseEventId;
    @Inject BookmarkController mBookmarkController;
    @Inject SessionReminderController mSessionReminderController;

    /**
     * Runs the delayed keyboard request on the looper of the thread that constructed the fragment;
     * onPause drops anything still queued.
     */
    private Handler mHandler = new Handler();

    /**
     * Start empty but are replaced by the argument lists in onViewCreated. The suggestion filters
     * and handleDoneClick call contains on them, so newInstance must be given non-null lists.
     */
    private List<String> mExistingTags = new ArrayList<>();
    private List<String> mExistingTagsIDS = new ArrayList<>();

    /**
     * Opens the screen in add mode, because the tag title argument is null.
     */
    public static AddTagFragment newInstance(ArrayList<String> existingTagsIDS, ArrayList<String> existingTags) {
        return newInstance(existingTagsIDS, existingTags, null);
    }

    /**
     * A non-null initialTagTitle opens the screen in edit mode. That title is prefilled and later
     * handed to editTag or removeTag as the tag to replace.
     */
    public static AddTagFragment newInstance(ArrayList<String> existingTagsIDS, ArrayList<String> existingTags, String initialTagTitle) {
        Bundle args = new Bundle();
        args.putStringArrayList(PARAM_EXISTING_TAGS_IDS, existingTagsIDS);
        args.putStringArrayList(PARAM_EXISTING_TAGS, existingTags);
        args.putString(PARAM_TAG_TITLE, initialTagTitle);

        AddTagFragment fragment = new AddTagFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Picks the add or edit title with the same null check on the initial tag title that every
     * mode decision here uses.
     */
    @Override
    public String getTitle(Context context) {
        if (getInitialTagTitle() == null) {
            return context.getString(R.string.add_tag);
        } else {
            return context.getString(R.string.edit_tag);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_add_note_tag;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The id 1 must match case 1 in onOptionsItemSelected.
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.add_note)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case 1: {
                // The trimmed text decides the action. Non-empty text becomes a TextTag, so "
                // work " is saved as "work". Blank text while editing removes the original tag.
                // Blank text while adding does nothing and leaves the fragment open.
                if (!TextUtils.isEmpty(mTagView.getText().toString().trim())) {
                    handleDoneClick(new TextTag(mTagView.getText().toString().trim()));
                } else {
                    // tag was removed
                    if (getInitialTagTitle() != null) {
                        ((NewNoteFragment) getTargetFragment()).removeTag(getInitialTagTitle());
                        closeFragment();
                    }
                }


                // The item counts as handled even when nothing was done, so it does not fall
                // through to the superclass.
                handled = true;
            }
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * A null tag is ignored and the fragment stays open. getTargetFragment must be a
     * NewNoteFragment, or the casts below fail.
     */
    private void handleDoneClick(NoteTag addTag) {
        if (addTag != null) {

            // In edit mode the new tag replaces the original title, with no duplicate check. In
            // add mode, non-text tags need no check here because search already drops items whose
            // ids are in the existing-id list.
            if (getInitialTagTitle() != null) {
                ((NewNoteFragment) getTargetFragment()).editTag(getInitialTagTitle(), addTag);
            } else {
                // a text tag whose title is already among the existing tags is not added again
                if (addTag.getType().equals(TextTag.TYPE)) {
                    if (!mExistingTags.contains(addTag.getTitle())) {
                        ((NewNoteFragment) getTargetFragment()).handleAddTag(addTag);
                    }
                } else {
                    ((NewNoteFragment) getTargetFragment()).handleAddTag(addTag);
                }
            }
            // Closes in every non-null case, including a duplicate text tag that was not added.
            closeFragment();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Rebuilds the options menu now that the view exists; the text-change stream below repeats
        // this on every keystroke.
        getBaseActivity().supportInvalidateOptionsMenu();

        // The ListView shows mEmptyView whenever its adapter is null or empty, which is how both
        // empty-state messages set below become visible.
        mListView.setEmptyView(mEmptyView);

        mExistingTags = getArguments().getStringArrayList(PARAM_EXISTING_TAGS);
        mExistingTagsIDS = getArguments().getStringArrayList(PARAM_EXISTING_TAGS_IDS);

        // show the keyboard after a short delay
        mHandler.postDelayed(() -> {
            // By the time the 50 ms delay ends, unbind may have nulled mTagView or the fragment
            // may have left its activity. Both are therefore checked before asking the input
            // method to show.
            if (mTagView != null && getBaseActivity() != null) {
                mTagView.requestFocus();
                InputMethodManager inputMethodManager =
                        (InputMethodManager) getBaseActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(mTagView, 0);
            }
        }, 50);

        // support Done action on keyboard
        mTagView.setImeActionLabel(getString(R.string.done), EditorInfo.IME_ACTION_DONE);
        mTagView.setOnEditorActionListener((v, actionId, event) -> {
            boolean actionProcessed = false;
            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                    || actionId == EditorInfo.IME_ACTION_DONE) {
                // A hardware Enter comes here for its key down and again for its key up; only the
                // down hands the tag over.
                if ((event == null || event.getAction() == KeyEvent.ACTION_DOWN)
                        && !TextUtils.isEmpty(mTagView.getText().toString().trim())) {
                    handleDoneClick(new TextTag(mTagView.getText().toString().trim()));
                }
                // The action is consumed even when the text is blank, so an Enter or Done on an
                // empty field changes nothing.
                actionProcessed = true;
            }
            return actionProcessed;
        });

        // Starts with a null value so the start-typing hint is set before any text event arrives,
        // then emits the trimmed text on each change.
        Observable<String> searchObservable = Observable.<String>just(null)
                .concatWith(RxTextView.textChanges(mTagView)
                        .doOnNext(s -> getBaseActivity().supportInvalidateOptionsMenu())
                        .map(v -> v.toString().trim()));

        // switchMap drops the previous search when a newer query arrives, so a slow search cannot
        // overwrite newer suggestions. Results are moved to the main thread because part of search
        // runs on the computation scheduler. An error shows a message and ends the stream, after
        // which no more suggestions appear.
        addOnDestroyViewSubscription(searchObservable
                .switchMap(query -> {
                    // A blank query maps to a null adapter, which clears the list and shows the
                    // start-typing hint. Other queries are searched in lower case, so "Anna"
                    // searches for "anna".
                    if (TextUtils.isEmpty(query)) {
                        return Observable.<MergeAdapter>just(null);
                    } else {
                        return search(query.toLowerCase());
                    }
                })

                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(mergeAdapter -> {
                    if (mergeAdapter == null) {
                        mEmptyTextView.setText(R.string.start_typing_to_see_suggestions);
                    } else if (mergeAdapter.isEmpty()) {
                        // A result with no rows shows the no-suggestions text with its first "+"
                        // character drawn as an icon: the add icon in add mode, the edit icon in
                        // edit mode. The span runs from that character's index to one past it.
                        String message = getString(R.string.add_tag_no_suggestions);

                        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(message);

                        int icon = getInitialTagTitle() == null ? R.drawable.ic_add_tag_empty_add :
                                R.drawable.ic_add_tag_empty_edit;

                        stringBuilder.setSpan(new ImageSpan(getActivity(), icon),
                                message.indexOf("+"), message.indexOf("+") + 1,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mEmptyTextView.setText(stringBuilder);
                    }
                    // The adapter is set in every case, so a null or empty adapter brings up the
                    // empty view configured earlier.
                    mListView.setAdapter(mergeAdapter);
                }, throwable -> Utils.userError(getActivity(), throwable, getString(R.string.error), "Fail")));

        // Prefilling in edit mode goes through the text-change stream just as typing does, so
        // suggestions for the original title are searched. The cursor is then placed after the
        // title's last character.
        if (getInitialTagTitle() != null) {
            mTagView.setText(getInitialTagTitle());
            mTagView.setSelection(getInitialTagTitle().length());
        }
    }

    @Override
    protected boolean shouldHideKeyboardOnPause() {
        return false;
    }

    /**
     * Builds all sections once for the given query and emits a single MergeAdapter, which is empty
     * when nothing matches. Sections come in concat order: events, then people, then features in
     * the order set below. Each source takes first() so it completes after one value, because
     * toList cannot emit until all three sources complete.
     */
    public Observable<MergeAdapter> search(String query) {
        Timber.d("search: " + query);
        final BaseAppActivity activity = getBaseActivity();

        // The configuration is read once, and the feature work is moved to the computation
        // scheduler.
        final Observable<Pair<String, AbstractCustomViewAdapter>>
                featuresObservable = getBaseActivity().getHoustonProvider().getApplicationConfig()
                .first()
                .observeOn(Schedulers.computation())
                .flatMap(appStageConfig -> {
                    // The list is copied before sorting so the configuration's own list is not
                    // reordered. A null feature list behaves as empty.
                    final List<Feature> features =
                            appStageConfig.data.features != null ?
                                    new ArrayList<>(appStageConfig.data.features) :
                                    new ArrayList<>();

                    // Ranks feature types to order their sections; a type's position in this list
                    // is its sort key.
                    final List<String> featureOrder = Arrays.asList(
                            "feature-people",
                            "feature-schedule",
                            "feature-speakers",
                            "feature-sponsors",
                            "feature-staff",
                            "feature-companies",
                            "feature-exhibitors",
                            "feature-about",
                            "feature-maps",
                            "feature-news"
                    );

                    Collections.sort(features, Utils.compareBy(feature -> {
                        // Types not in the list get Integer.MAX_VALUE, so a "feature-news" section
                        // (index 9) comes before any unlisted type, and "feature-speakers" (2)
                        // comes before "feature-maps" (8).
                        int index = featureOrder.indexOf(feature.type);
                        return (index == -1 ? Integer.MAX_VALUE : index);
                    }));

                    // Only features implementing HasItems can give suggestions. Each inner stream
                    // is built from an in-memory list, so flatMap emits the pairs in sorted
                    // feature order.
                    return Observable
                            .from(features)
                            .filter(feature -> feature instanceof HasItems)
                            .flatMap(feature -> {
                                Observable<Pair<String, AbstractCustomViewAdapter>> adapterObservable;
                                // Speakers, sponsors, exhibitors and map places follow one
                                // pattern. The feature is both the name source and the item
                                // source, and its list is wrapped in AdapterAdapter with clicks
                                // sent to handleObjectClick.
                                if (feature instanceof SpeakersFeature) {
                                    SpeakersFeature speakersFeature = (SpeakersFeature) feature;
                                    adapterObservable = getAdaptersForFeature(
                                            speakersFeature,
                                            speakersFeature,
                                            speakers -> {
                                                SpeakersAdapter adapter = new SpeakersAdapter(activity, mBookmarkController, speakers);
                                                adapter.setOnItemClickListener(speaker -> handleObjectClick(speaker));
                                                return new AdapterAdapter<>(activity, adapter);
                                            },
                                            query
                                    );
                                } else if (feature instanceof SponsorsFeature) {
                                    SponsorsFeature sponsorsFeature = (SponsorsFeature) feature;
                                    adapterObservable = getAdaptersForFeature(
                                            sponsorsFeature,
                                            sponsorsFeature,
                                            sponsors -> {
                                                SponsorsAdapter adapter = new SponsorsAdapter(activity, mBookmarkController, sponsors);
                                                adapter.setOnItemClickListener(sponsor -> handleObjectClick(sponsor));
                                                return new AdapterAdapter<>(activity, adapter);
                                            },
                                            query
                                    );
                                } else if (feature instanceof ExhibitorsFeature) {
                                    ExhibitorsFeature exhibitorsFeature = (ExhibitorsFeature) feature;
                                    adapterObservable = getAdaptersForFeature(
                                            exhibitorsFeature,
                                            exhibitorsFeature,
                                            exhibitors -> {
                                                ExhibitorsAdapter adapter = new ExhibitorsAdapter(activity, mBookmarkController, exhibitors);
                                                adapter.setOnItemClickListener(exhibitor -> handleObjectClick(exhibitor));
                                                return new AdapterAdapter<>(activity, adapter);
                                            },
                                            query
                                    );
                                } else if (feature instanceof MapFeature) {
                                    MapFeature mapFeature = (MapFeature) feature;
                                    adapterObservable = getAdaptersForFeature(
                                            mapFeature,
                                            mapFeature,
                                            places -> {
                                                PlacesAdapter adapter = new PlacesAdapter(activity, mBookmarkController, places);
                                                adapter.setOnItemClickListener(place -> handleObjectClick(place));
                                                return new AdapterAdapter<>(activity, adapter);
                                            },
                                            query
                                    );
                                } else if (feature instanceof ScheduleFeature) {
                                    ScheduleFeature scheduleFeature = (ScheduleFeature) feature;
                                    // Sessions come from getBookmarkableItems rather than from the
                                    // feature's item list. The adapter takes them through setItems
                                    // and hides its headers in this list.
                                    adapterObservable = getAdaptersForFeature(
                                            scheduleFeature,
                                            scheduleFeature::getBookmarkableItems,
                                            sessionsWhichCanBeTagged -> {
                                                PersonalScheduleAdapter adapter = new PersonalScheduleAdapter(activity, mSessionReminderController);
                                                adapter.setShowHeaders(false);
                                                adapter.setSessionClickListener((session, position) -> handleObjectClick(session));
                                                adapter.setItems(sessionsWhichCanBeTagged);
                                                return new AdapterAdapter<>(activity, adapter);
                                            },
                                            query
                                    );
                                } else {
                                    // Any other HasItems feature adds no section.
                                    adapterObservable = Observable.empty();
                                }
                                return adapterObservable;
                            })
                            .filter(RxUtils.notNull);
                });

        // Yields a section even when no event passes the filters; the merge loop then skips it
        // because its adapter is empty.
        final Observable<Pair<String, AbstractCustomViewAdapter>> eventsObservable = mDataFacade.getEventTuplesListUpdates()
                .first()
                .flatMapIterable(UtilityFunctions.identity())
                .filter(tuple -> tuple.first.attendee != null && tuple.first.attendee.checkedIn) // events the user has checked in to
                .filter(tuple -> Utils.match(query, tuple)) // of these, the ones that match the query
                .filter(tuple -> !mExistingTagsIDS.contains(tuple.first.id)) // of these, the ones that are not already tagged
                .toSortedList((tuple1, tuple2) -> tuple1.second.startDate.compareTo(tuple2.second.startDate)) // sort by the card's start date
                .map(tuples -> {
                    // The event adapter goes into the pair directly, unlike the other sources,
                    // which are wrapped in AdapterAdapter.
                    EventCardAdapter adapter = new EventCardAdapter(activity, tuples);
                    adapter.setOnItemClickListener(tuple -> handleObjectClick(tuple));
                    return Pair.create(activity.getString(R.string.events), adapter);
                });

        // Attendees keep the order the data facade gives them. They are matched and filtered by id
        // like the other sources.
        final Observable<Pair<String, AbstractCustomViewAdapter>> attendeesObservable = mDataFacade.getAttendeeAllUpdates()
                .first()
                .flatMapIterable(UtilityFunctions.identity())
                .filter(attendee -> Utils.match(query, attendee))
                .filter(attendee -> !mExistingTagsIDS.contains(attendee.id))
                .toList()
                .map(attendees -> {
                    AttendeeAdapter adapter = new AttendeeAdapter(getBaseActivity(), mBookmarkController, attendees);
                    adapter.setOnItemClickListener(attendee -> handleObjectClick(attendee));
                    return Pair.create(getBaseActivity().getString(R.string.people),
                            new AdapterAdapter<>(getActivity(), adapter));
                });

        // Captured here and used inside map below to inflate one header for each non-empty
        // section.
        final LayoutInflater inflater = LayoutInflater.from(getBaseActivity());

        return Observable.concat(eventsObservable, attendeesObservable, featuresObservable)
                .toList()
                .map(adapterPairs -> {
                    // suggestions hide the bookmark controls of their rows
                    final MergeAdapter mergedAdapter = new MergeAdapter() {
                        // A row may carry a bookmark_button or, failing that, a bookmark_layout.
                        // The first one found is made invisible, so it keeps its space in the row,
                        // and is disabled so it takes no input.
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            if (view != null) {
                                View bookmarkButton = view.findViewById(R.id.bookmark_button);
                                if (bookmarkButton != null) {
                                    bookmarkButton.setVisibility(View.INVISIBLE);
                                    bookmarkButton.setEnabled(false);
                                } else {
                                    bookmarkButton = view.findViewById(R.id.bookmark_layout);
                                    if (bookmarkButton != null) {
                                        bookmarkButton.setVisibility(View.INVISIBLE);
                                        bookmarkButton.setEnabled(false);
                                    }
                                }
                            }
                            return view;
                        }
                    };
                    // For example, pairs for events with 0 rows, people with 3 and speakers with 2
                    // give a header and 3 rows for people, then a header and 2 rows for speakers.
                    for (Pair<String, AbstractCustomViewAdapter> pair : adapterPairs) {
                        if (!pair.second.isEmpty()) {
                            // The header is inflated with no parent, so its title view is given
                            // list layout params explicitly: full width, and height of its
                            // content.
                            View view = inflater.inflate(R.layout.adapter_item_category_header, null, false);
                            TextView titleView = (TextView) view.findViewById(R.id.text_view);
                            titleView.setText(pair.first);
                            titleView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            mergedAdapter.addView(view);
                            // The listener is set again here so that every section, the event
                            // adapter included, sends taps to handleObjectClick.
                            pair.second.setOnItemClickListener(o -> handleObjectClick(o));
                            mergedAdapter.addAdapter(pair.second);
                        }
                    }
                    return mergedAdapter;
                });
    }

    /**
     * Shared by the feature branches: the name comes from feature and the items from hasItems,
     * which lets the schedule branch supply a method reference. Null items emit nothing, so that
     * feature gets no section. Otherwise, matching items whose ids are not already tagged go to
     * adapterSupplier as one list, and an empty list still produces a pair.
     */
    private <I extends SearchableItem & Taggable> Observable<Pair<String, AbstractCustomViewAdapter>>
    getAdaptersForFeature(Feature feature, HasItems<I> hasItems,
                          Func1<List<I>, AbstractCustomViewAdapter> adapterSupplier,
                          String query) {
        final String name = feature.name;
        final List<I> items = hasItems.getItems();

        return (items == null ?
                Observable.empty() :
                Observable.from(items)
                        .filter(i -> Utils.match(query, i))
                        .filter(item -> !mExistingTagsIDS.contains(item.getId()))
                        .toList()
                        .map(list -> {
                            final AbstractCustomViewAdapter adapter = adapterSupplier.call(list);
                            adapter.setOnItemClickListener(o -> handleObjectClick(o));
                            return Pair.create(name, adapter);
                        })
        );
    }

    /**
     * Every suggestion tap ends here. The object is turned into a tag for the current briefcase
     * event and passed to handleDoneClick, which ignores a null result.
     */
    private void handleObjectClick(Object object) {

        NoteTag tag = Utils.getItemAsTag(mBriefcaseEventId, object);

        handleDoneClick(tag);

    }

    /**
     * Read from the arguments on each call. Null means add mode; anything else means edit mode,
     * with this title as the tag to replace.
     */
    public String getInitialTagTitle() {
        return getArguments().getString(PARAM_TAG_TITLE);
    }

    @Override
    public void onPause() {
        // Drops the pending keyboard request so it cannot run after the fragment is paused.
        mHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void injectMembers(AppStageComponent appStageComponent) {
        appStageComponent.inject(this);
    }
}
