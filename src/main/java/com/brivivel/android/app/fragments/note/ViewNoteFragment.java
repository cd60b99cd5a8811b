/*
 * Shows one stored note with its title, text and tags, reading it from the briefcase stream so
 * later changes redraw the screen. Each briefcase emission is searched for the last visible note
 * with the given id. The menu works only once a note is found: edit opens NewNoteFragment for it,
 * and delete asks for confirmation and then marks it hidden and saves it locally. Object tags open
 * the list of notes for their object.
 */
package com.brivivel.android.app.fragments.note;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.model.briefcase.notes.NoteBriefcase;
import com.brivivel.android.app.model.briefcase.notes.NoteTag;
import com.brivivel.android.app.model.briefcase.notes.ObjectTag;
import com.brivivel.confg1yg6x.R;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Shows one note with its tags. The menu edits it (NewNoteFragment) or deletes it after
 * confirmation; a tap on an object tag lists the notes tagged with that object.
 */
public class ViewNoteFragment extends BaseAppFragment {

    private static final String PARAM_NOTE_ID = "ViewNoteFragment.PARAM_NOTE_ID";

    /**
     * Null until the stream finds the note, or again after the note disappears; the menu actions
     * check it.
     */
    private NoteBriefcase note;

    public static ViewNoteFragment newInstance(String noteId) {
        Bundle args = new Bundle();
        args.putString(PARAM_NOTE_ID, noteId);
        ViewNoteFragment fragment = new ViewNoteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_view_note;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final String noteId = getArguments().getString(PARAM_NOTE_ID);
        // For each briefcase list, lastOrDefault picks the last matching note with attrs, or null
        // when there is none. That way a missing note yields null instead of an error.
        addOnDestroyViewSubscription(getBaseActivity().getBriefcaseHelper().getBriefcaseObservable()
                .flatMap(briefcases -> Observable.from(briefcases)
                        .ofType(NoteBriefcase.class)
                        .filter(nb -> nb.id.equals(noteId) && nb.attrs != null)
                        .lastOrDefault(null))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(nb -> {
                    note = nb;
                    // On null, the views keep their previous contents; only the field is cleared.
                    if (nb != null) {
                        show(view, nb);
                    }
                }));
    }

    private void show(View view, NoteBriefcase nb) {
        TextView titleView = (TextView) view.findViewById(R.id.title_text_view);
        titleView.setText(nb.attrs.title);
        // An empty title hides its view rather than leaving a blank line.
        titleView.setVisibility(TextUtils.isEmpty(nb.attrs.title) ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.text_view)).setText(nb.attrs.text);
        ViewGroup tagsLayout = (ViewGroup) view.findViewById(R.id.tags_layout);
        // Clearing first matters because show runs again on every briefcase emission.
        tagsLayout.removeAllViews();
        if (nb.attrs.tags != null) {
            for (NoteTag tag : nb.attrs.tags) {
                TextView tagView = (TextView) LayoutInflater.from(getActivity())
                        .inflate(R.layout.view_note_tag, tagsLayout, false);
                tagView.setText(tag.getTitle());
                // Only object tags that carry an object are clickable; plain tags are just labels.
                if (tag instanceof ObjectTag && ((ObjectTag) tag).object != null) {
                    String objectId = ((ObjectTag) tag).object.getId();
                    tagView.setOnClickListener(v -> getBaseActivity()
                            .switchContent(NotesFragment.newInstance(objectId)));
                }
                tagsLayout.addView(tagView);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.view_note, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both actions need a loaded note, so before one is found the items fall through to the
        // default handling.
        if (note != null && item.getItemId() == R.id.menu_edit_note) {
            getBaseActivity().switchContent(NewNoteFragment.newInstanceForNote(note.id));
            return true;
        } else if (note != null && item.getItemId() == R.id.menu_delete_note) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.confirm_deletion)
                    .setMessage(R.string.delete_note_alert)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(R.string.delete, (dialog, which) -> delete())
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Hides the note (the deletion syncs like any other change) and closes the screen. */
    void delete() {
        // The note is not removed but flagged hidden with a fresh timestamp and saved locally.
        note.hidden.status = true;
        note.timestamp = System.currentTimeMillis();
        getBaseActivity().getBriefcaseHelper().saveLocal(note);
        closeFragment();
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.note);
    }
}
