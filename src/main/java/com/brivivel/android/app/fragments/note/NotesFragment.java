/*
 * Shows a list of notes drawn from the briefcase observable. It keeps only NoteBriefcase items
 * that are not hidden and, when the fragment was created with a taggable ID, only notes carrying
 * an ObjectTag for that ID. The list is sorted newest first. Pulling either refresh layout starts
 * a sync. A click or long click feeds a selection mode that swaps in a contextual toolbar for
 * sharing or deleting the chosen notes. mActionMode, mNotesAdapter's selection and
 * mShareActionProvider are kept in step by toggleMode and onListItemSelect.
 */
package com.brivivel.android.app.fragments.note;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.View;

import com.brivivel.android.app.adapters.NotesAdapter;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.model.briefcase.notes.NoteBriefcase;
import com.brivivel.android.app.model.briefcase.notes.NoteTag;
import com.brivivel.android.app.model.briefcase.notes.ObjectTag;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.confg1yg6x.R;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class NotesFragment extends BaseAppFragment {

    private static final String PARAM_TAGGABLE_ID = "NotesFragment.PARAM_TAGGABLE_ID";

    /**
     * These view fields are package-private because NotesFragment$$ViewBinder assigns them in bind
     * and clears them in unbind.
     */
    StickyListHeadersListView listView;
    View emptyView;
    Toolbar toolbar;
    SwipeRefreshLayout swipeRefreshLayout1;
    SwipeRefreshLayout swipeRefreshLayout2;

    private NotesAdapter mNotesAdapter;
    private ShareActionProvider mShareActionProvider;
    /**
     * True while the contextual toolbar is shown. Only toggleMode changes it.
     */
    private boolean mActionMode = false;

    public static NotesFragment newInstance() {
       // A null taggable ID means every visible note is listed and no footer is added.
       return newInstance(null);
    }

    public static NotesFragment newInstance(String taggableID) {
        Bundle args = new Bundle();
        args.putString(PARAM_TAGGABLE_ID, taggableID);

        NotesFragment notesFragment = new NotesFragment();
        notesFragment.setArguments(args);

        return notesFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getBaseActivity().setupTitle(this);
        setHasOptionsMenu(true);
    }

    @Override
    public boolean isNotificationMenuVisible() {
        return true;
    }

    @Override
    public boolean hideSystemToolbar() {
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_notes;
    }

    public void onNewNoteClick() {
        getBaseActivity().switchContent(NewNoteFragment.newInstanceFromFeatureItem(getTaggableID()));
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.notes);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // In social mode the toolbar becomes the support action bar. Otherwise its navigation icon
        // is removed, and resetToolbar repeats that rule each time it runs.
        if (getBaseActivity().mAppMetadataHelper.isSocial()) {
            getBaseActivity().setSupportActionBar(toolbar);
        } else {
            toolbar.setNavigationIcon(null);
        }
        getBaseActivity().setupTitle(this);

        resetToolbar();

        // materialize turns completion and error into ordinary notifications. Both spinners
        // therefore stop however the sync ends, and no error reaches this subscriber, which has no
        // error handler. Both layouts are reset because either one may have started the refresh.
        SwipeRefreshLayout.OnRefreshListener onRefreshListener = () ->
                getBaseActivity().getBriefcaseHelper().sync().materialize().observeOn(AndroidSchedulers.mainThread()).subscribe(
                        notification -> { swipeRefreshLayout1.setRefreshing(false); swipeRefreshLayout2.setRefreshing(false);}
                );
        swipeRefreshLayout1.setColorSchemeResources(R.color.appearance_light_blue, R.color.appearance_green,
                R.color.appearance_yellow, R.color.appearance_red);
        swipeRefreshLayout2.setColorSchemeResources(R.color.appearance_light_blue, R.color.appearance_green,
                R.color.appearance_yellow, R.color.appearance_red);
        swipeRefreshLayout1.setOnRefreshListener(onRefreshListener);
        swipeRefreshLayout2.setOnRefreshListener(onRefreshListener);

        addOnDestroyViewSubscription(getBaseActivity().getBriefcaseHelper().getBriefcaseObservable()
                .flatMap(notesBriefcases ->

                        Observable.from(notesBriefcases)
                                .ofType(NoteBriefcase.class)
                                .filter(briefcase -> briefcase.hidden != null && !briefcase.hidden.status)
                                .filter(briefcase -> {
                                    // With no taggable ID every visible note passes. Otherwise a
                                    // note passes only if at least one of its ObjectTags points to
                                    // an object whose ID equals the taggable ID.
                                    if (getTaggableID() == null) {
                                        return true;
                                    }

                                    // When filtering by a taggable ID, a note with null or empty
                                    // tags is left out.
                                    if (briefcase.attrs.tags == null || briefcase.attrs.tags.isEmpty()) {
                                        return false;
                                    }

                                    for (NoteTag tag : briefcase.attrs.tags) {
                                        // Only tags whose type string is ObjectTag.TYPE are cast
                                        // and compared; tags of any other type are skipped.
                                        if (tag.getType().equals(ObjectTag.TYPE)) {
                                            if (((ObjectTag) tag).object.getId().equals(getTaggableID())) {
                                                return true;
                                            }
                                        }
                                    }
                                    return false;
                                })

                                .toSortedList((nb1, nb2) -> {
                                    // The comparator is reversed so larger timestamps sort first.
                                    // For timestamps 5 and 9 it returns 1, so 9 comes before 5.
                                    if (nb1.timestamp < nb2.timestamp) {
                                        return 1;
                                    } else if (nb1.timestamp > nb2.timestamp) {
                                        return -1;
                                    }
                                    return 0;
                                })

        ).observeOn(AndroidSchedulers.mainThread()).subscribe(notesBriefcases -> {
            // The empty view is swipeRefreshLayout2 rather than emptyView, so an empty list can
            // still be pulled to refresh.
            listView.setEmptyView(swipeRefreshLayout2);
            // Each emission builds a new adapter, so any selection held by the previous adapter is
            // dropped.
            mNotesAdapter = new NotesAdapter(getActivity(), notesBriefcases);
            // The bottom line is hidden only in the unfiltered list.
            mNotesAdapter.setHideBottomLine(getTaggableID() == null);
            mNotesAdapter.setOnNoteClickListener(new NotesAdapter.OnNoteClickListener() {
                @Override
                public void onNoteItemClick(int position) {
                    NotesFragment.this.onNoteItemClick(position);
                }

                @Override
                public void onNoteItemLongClick(int position) {
                    NotesFragment.this.onNoteItemLongClick(position);
                }
            });

            // The footer-count check keeps later emissions from adding a second footer. The footer
            // opens the unfiltered notes list.
            if (getTaggableID() != null && listView.getFooterViewsCount() == 0) {
                View footerView = getBaseActivity().getLayoutInflater().inflate(R.layout.footer_see_all_your_notes, null);
                footerView.setOnClickListener(v -> getBaseActivity().switchContent(NotesFragment.newInstance()));
                listView.addFooterView(footerView);
            }

            // The normal mode has no dividers; toggleMode sets a 1dp divider while in selection
            // mode.
            listView.setDividerHeight(0);
            listView.setAdapter(mNotesAdapter);
        }));
    }

    @Override
    public void onDestroyView() {
        // The adapter is detached before the base class tears the view down.
        listView.setAdapter(null);
        super.onDestroyView();
    }

    public void onNoteItemClick(int position) {
        // Outside selection mode a click opens the note. Inside it, the click toggles that row's
        // selection instead.
        if (!mActionMode) {
            getBaseActivity().switchContent(ViewNoteFragment.newInstance(
                    ((NoteBriefcase) mNotesAdapter.getItem(position)).id
            ));
        } else {
            onListItemSelect(position);
        }
    }

    /**
     * A long click always toggles selection, which is how selection mode is first entered.
     */
    public void onNoteItemLongClick(int position) {
        onListItemSelect(position);
    }

    /**
     * Selection mode is entered when the adapter has selected items and the mode is off. It is
     * exited when forceExit is set, or when the selection is empty while the mode is on. Otherwise
     * nothing changes. For example, the first long press gives a count of 1 with the mode off, so
     * the mode is entered; deselecting the last row gives 0 with the mode on, so it is exited.
     */
    private void toggleMode(boolean forceExit) {
        boolean hasSelectedItems = mNotesAdapter.getSelectedCount() > 0;
        if (hasSelectedItems && !mActionMode) {
            // If item is selected then, set actionbar in ActionMode
            listView.getWrappedList().setFooterDividersEnabled(true);
            listView.setDividerHeight(Utils.dipToPixels(getActivity(), 1));
            listView.setDivider(getResources().getDrawable(R.drawable.notes_selection_divider));

            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.notes_context);
            // Tapping the navigation icon always leaves selection mode.
            toolbar.setNavigationOnClickListener(v -> toggleMode(true));

            toolbar.setOnMenuItemClickListener(item -> {
                boolean handled = true;
                if (item.getItemId() == R.id.menu_delete) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.confirm_deletion);
                    builder.setMessage(R.string.delete_notes_alert);
                    // Cancel calls toggleMode(false) while items are still selected and the mode
                    // is on. Neither branch runs, so the selection and the contextual toolbar stay
                    // as they were.
                    builder.setNegativeButton(android.R.string.cancel, (dialogInterface, j) -> toggleMode(false));
                    builder.setPositiveButton(R.string.delete, (dialog, which) -> {
                        // deleteNotes must run before toggleMode(true), because exiting calls
                        // removeSelection and deleteNotes reads the selection.
                        deleteNotes(); // delete notes and finish actionmode
                        toggleMode(true);
                    });
                    builder.show();
                } else if (item.getItemId() == android.R.id.home) {
                    toggleMode(true);
                } else {
                    handled = false;
                }

                return handled;
            });

            // The share provider comes from the menu just inflated. onListItemSelect checks it for
            // null before using it.
            mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(toolbar.getMenu().findItem(R.id.menu_share));

            mActionMode = true;

        } else if (forceExit || (!hasSelectedItems && mActionMode)) {
            // if item is not selected then, set actionbar in normal mode
            getBaseActivity().invalidateOptionsMenu();

            resetToolbar();
            // The menu is cleared after resetToolbar, so the toolbar is left without the
            // contextual items.
            toolbar.getMenu().clear();

            mActionMode = false;
            // Clearing the adapter's selection makes a later entry into selection mode start from
            // an empty selection.
            mNotesAdapter.removeSelection();
            mShareActionProvider = null;
            listView.setDividerHeight(Utils.dipToPixels(getActivity(), 0));
            listView.setDivider(null);
        }
    }

    /**
     * Sets the default toolbar and title, and drops the navigation icon unless in social mode.
     */
    private void resetToolbar() {
        Utils.setupDefaultToolbar(getBaseActivity(), toolbar);
        toolbar.setTitle(getTitle(getBaseActivity()));
        if (!getBaseActivity().mAppMetadataHelper.isSocial()) {
            toolbar.setNavigationIcon(null);
        }
    }

    private void onListItemSelect(int position) {
        // The selection is toggled first so that toggleMode sees the new count when it decides
        // whether to enter or leave the mode.
        mNotesAdapter.toggleSelection(position);

        toggleMode(false);

        if (mActionMode) {
            // The title shows the number of selected items, for example 3 after three rows are
            // picked.
            toolbar.setTitle(getString(R.string.selected_items, mNotesAdapter.getSelectedCount()));

            if (mShareActionProvider != null) {
                List<NoteBriefcase> list = mNotesAdapter.getItems();
                SparseBooleanArray selected = mNotesAdapter.getSelectedIds();

                List<NoteBriefcase> selectedNotes = new ArrayList<>();

                // Each list index is looked up in the SparseBooleanArray, which returns false for
                // indices that were never selected.
                for (int i = 0; i < list.size(); i++) {
                    if (selected.get(i)) {
                        NoteBriefcase nb = list.get(i);
                        selectedNotes.add(nb);
                    }
                }

                // The share intent is rebuilt on every selection change, so it always holds the
                // plain text of the current selection.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, Utils.buildNotesShareText(getActivity(), selectedNotes));
                mShareActionProvider.setShareIntent(intent);
            }
        }


    }

    private void deleteNotes() {
        List<NoteBriefcase> list = mNotesAdapter.getItems();
        SparseBooleanArray selected = mNotesAdapter.getSelectedIds();

        for (int i = 0; i < list.size(); i++) {
            if (selected.get(i)) {
                NoteBriefcase nb = list.get(i);
                // Deletion only sets hidden.status, and the list's filter then excludes those
                // notes. hidden is non-null here because only notes with a non-null hidden field
                // reach the adapter.
                nb.hidden.status = true;
                getBaseActivity().getBriefcaseHelper().saveLocal(nb);
            }
        }
    }

    public String getTaggableID() {
        // Relies on the arguments bundle set by newInstance. A null result means no taggable
        // filter.
        return getArguments().getString(PARAM_TAGGABLE_ID);
    }
}
