/*
 * Edits a note's title, text and tags, starting either from a stored note found by id or blank
 * with an optional first tag. The tag for a taggable id is looked up asynchronously across guide
 * items, attendees and events, and added when found. Title and text live in fields between view
 * lifetimes and are copied back in onDestroyView, so returning from AddTagFragment restores them.
 * AddTagFragment receives this fragment as its target and changes the tag list through
 * handleAddTag, editTag and removeTag, each of which redraws the chips. save writes the note
 * locally unless it is blank.
 */
package com.brivivel.android.app.fragments.note;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brivivel.android.app.dagger.annotations.BriefcaseEventId;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.data.Identifiable;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.model.briefcase.notes.NoteBriefcase;
import com.brivivel.android.app.model.briefcase.notes.NoteTag;
import com.brivivel.android.app.model.briefcase.notes.ObjectTag;
import com.brivivel.android.app.model.features.BookmarkableFeature;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.utils.rx.RxUtils;
import com.brivivel.confg1yg6x.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Writes a new note (title, text and tags), or edits a stored one. Tags are added and edited in
 * AddTagFragment, which hands them back through handleAddTag, editTag and removeTag.
 */
public class NewNoteFragment extends BaseAppFragment implements AppStageInjectable {

    private static final String PARAM_TAGGABLE_ID = "NewNoteFragment.PARAM_TAGGABLE_ID";
    private static final String PARAM_NOTE_ID = "NewNoteFragment.PARAM_NOTE_ID";

    @Inject
    @BriefcaseEventId
    String briefcaseEventId;
    @Inject
    ReactiveDataFacade dataFacade;

    EditText titleView;
    EditText textView;
    ViewGroup tagsLayout;

    /**
     * Working copy of the note's tags, edited in place and copied into the note only on save.
     */
    private final List<NoteTag> tags = new ArrayList<>();
    private NoteBriefcase note;
    /**
     * Editor contents kept while no view exists; loaded from the note in onCreate and written back
     * in onDestroyView.
     */
    private String title;
    private String text;

    /**
     * A new note; with a taggable id (an item, attendee or event id) it starts tagged with it.
     */
    public static NewNoteFragment newInstanceFromFeatureItem(String taggableId) {
        Bundle args = new Bundle();
        args.putString(PARAM_TAGGABLE_ID, taggableId);
        NewNoteFragment fragment = new NewNoteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** Edits the stored note with this id. */
    public static NewNoteFragment newInstanceForNote(String noteId) {
        Bundle args = new Bundle();
        args.putString(PARAM_NOTE_ID, noteId);
        NewNoteFragment fragment = new NewNoteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        String noteId = getArguments().getString(PARAM_NOTE_ID);
        String taggableId = getArguments().getString(PARAM_TAGGABLE_ID);
        // A note id takes priority; a taggable id is used only when no note id was given.
        if (noteId != null) {
            for (NoteBriefcase nb : getBaseActivity().getBriefcaseHelper().getBriefcasesByType(NoteBriefcase.class)) {
                // The loop does not stop at a match, so if several briefcases share the id the
                // last one with attrs wins. With no match, note stays null and save creates a new
                // note.
                if (noteId.equals(nb.id) && nb.attrs != null) {
                    note = nb;
                    title = nb.attrs.title;
                    text = nb.attrs.text;
                    tags.addAll(Utils.emptyIfNull(nb.attrs.tags));
                }
            }
        } else if (taggableId != null) {
            // The tag arrives after the view may already be shown; handleAddTag redraws the chips,
            // and an error or no match leaves the tag list empty.
            addOnDestroySubscription(findTag(taggableId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::handleAddTag, e -> Utils.userError(getActivity(), e,
                            getString(R.string.error), "Can not find the tagged item")));
        }
    }

    /**
     * The tag of the guide item, attendee or event with this id, looked up in that order.
     */
    private Observable<NoteTag> findTag(String taggableId) {
        // first() makes each source emit one snapshot and complete, which concat needs before it
        // moves on to the next source.
        Observable<Object> guideItems = getBaseActivity().getHoustonProvider().getApplicationConfig()
                .first()
                .flatMapIterable(config -> Utils.emptyIfNull(config.data.features))
                .ofType(BookmarkableFeature.class)
                .flatMapIterable(feature -> (List<Object>) Utils.emptyIfNull(feature.getBookmarkableItems()));
        Observable<Object> attendees = dataFacade.getAttendeeAllUpdates()
                .first()
                .flatMapIterable(list -> (List<Object>) (List) list);
        Observable<Object> events = dataFacade.getEventTuplesListUpdates()
                .first()
                .flatMapIterable(list -> (List<Object>) (List) list);
        // Sources are searched in order and takeFirst stops at the first id match. If nothing
        // matches, the stream completes empty and no tag is added.
        return Observable.concat(guideItems, attendees, events)
                .takeFirst(item -> taggableId.equals(item instanceof Identifiable ? ((Identifiable) item).getId()
                        : item instanceof ReactiveDataFacade.EventCardTuple ? ((ReactiveDataFacade.EventCardTuple) item).first.id
                        : null))
                .map(item -> Utils.getItemAsTag(briefcaseEventId, item))
                .filter(RxUtils.notNull);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_new_note;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = (EditText) view.findViewById(R.id.note_title);
        textView = (EditText) view.findViewById(R.id.note_text);
        tagsLayout = (ViewGroup) view.findViewById(R.id.tags_layout);
        view.findViewById(R.id.add_tag_button).setOnClickListener(v -> openAddTag(null));
        titleView.setText(title);
        textView.setText(text);
        showTags();
    }

    @Override
    public void onDestroyView() {
        // Saves the typed text before the views go away, because onViewCreated refills the fields
        // from these values.
        title = titleView.getText().toString();
        text = textView.getText().toString();
        super.onDestroyView();
    }

    private void showTags() {
        // The async tag lookup can call handleAddTag before any view exists; the new tag then
        // shows once onViewCreated calls showTags.
        if (tagsLayout == null) {
            return;
        }
        tagsLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (NoteTag tag : tags) {
            TextView tagView = (TextView) inflater.inflate(R.layout.view_note_tag, tagsLayout, false);
            tagView.setText(tag.getTitle());
            // A chip reopens the tag editor with its title, which editTag and removeTag later use
            // to find it.
            tagView.setOnClickListener(v -> openAddTag(tag.getTitle()));
            tagsLayout.addView(tagView);
        }
    }

    private void openAddTag(String initialTagTitle) {
        // Titles cover every tag, while ids come only from object tags that have an object, so the
        // two lists can differ in length.
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        for (NoteTag tag : tags) {
            titles.add(tag.getTitle());
            if (tag instanceof ObjectTag && ((ObjectTag) tag).object != null) {
                ids.add(((ObjectTag) tag).object.getId());
            }
        }
        AddTagFragment fragment = AddTagFragment.newInstance(ids, titles, initialTagTitle);
        // Gives AddTagFragment this fragment as its target, through which it calls back into the
        // tag methods.
        fragment.setTargetFragment(this, 0);
        getBaseActivity().switchContent(fragment);
    }

    public void handleAddTag(NoteTag tag) {
        tags.add(tag);
        showTags();
    }

    public void editTag(String oldTitle, NoteTag tag) {
        // Tags are matched by title, so if two tags share a title only the first one is replaced
        // or removed. An unknown title changes nothing but still redraws.
        int index = indexOf(oldTitle);
        if (index != -1) {
            tags.set(index, tag);
        }
        showTags();
    }

    public void removeTag(String title) {
        int index = indexOf(title);
        if (index != -1) {
            tags.remove(index);
        }
        showTags();
    }

    private int indexOf(String title) {
        for (int i = 0; i < tags.size(); i++) {
            if (TextUtils.equals(tags.get(i).getTitle(), title)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.new_note, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save_note) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Stores the note (a blank one is dropped) and closes the screen. */
    public void save() {
        String title = titleView.getText().toString().trim();
        String text = textView.getText().toString().trim();
        // Whitespace is trimmed first, so a note of only spaces with no tags counts as blank and
        // is not saved, though the screen still closes.
        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(text) || !tags.isEmpty()) {
            if (note == null) {
                // A new note gets text and tags from the constructor, while title is set below for
                // both paths. The timestamp is refreshed only for an edited note.
                note = new NoteBriefcase(briefcaseEventId, text, new ArrayList<>(tags));
            } else {
                note.attrs.text = text;
                note.attrs.tags = new ArrayList<>(tags);
                note.timestamp = System.currentTimeMillis();
            }
            note.attrs.title = title;
            getBaseActivity().getBriefcaseHelper().saveLocal(note);
        }
        closeFragment();
    }

    @Override
    public String getTitle(Context context) {
        // Picks the title from the arguments, not from whether the note was found, so an unknown
        // note id still reads as editing.
        return context.getString(getArguments().getString(PARAM_NOTE_ID) == null ? R.string.add_note
                : R.string.edit_note);
    }

    @Override
    public void injectMembers(AppStageComponent appStageComponent) {
        appStageComponent.inject(this);
    }
}
