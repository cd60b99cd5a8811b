/*
 * Fills a floating action menu with two mini buttons for one item. The bookmark button delegates
 * to BookmarkController and reads the stored state back after each tap. The note button opens a
 * new-note fragment for the item in the host activity. The returned Subscription is how the caller
 * removes the buttons again.
 */
package com.brivivel.android.app.widget.controller;

import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.data.Bookmarkable;
import com.brivivel.android.app.fragments.note.NewNoteFragment;
import com.brivivel.confg1yg6x.R;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import javax.inject.Inject;

import rx.Subscription;
import rx.subscriptions.Subscriptions;

/**
 * The action button of an item's screen: bookmark the item, or write a note tagged with it.
 */
public class GuideActionFabController {

    private final BookmarkController bookmarkController;

    @Inject
    public GuideActionFabController(BookmarkController bookmarkController) {
        this.bookmarkController = bookmarkController;
    }

    /**
     * Puts the two actions in the menu (replacing earlier ones); unsubscribing removes them.
     */
    public Subscription bindBookmarkAndNotesButton(Bookmarkable item, FloatingActionMenu menu,
                                                   BaseAppActivity activity) {
        // Clearing first lets the same menu be bound again, for example for another item, without
        // stacking duplicate buttons.
        menu.removeAllMenuButtons();

        final FloatingActionButton bookmarkButton = new FloatingActionButton(activity);
        bookmarkButton.setId(R.id.fab_bookmark);
        bookmarkButton.setButtonSize(FloatingActionButton.SIZE_MINI);
        bookmarkButton.setImageResource(R.drawable.ic_fab_bookmark);
        // The selected state and label come from BookmarkController's stored state, not from a
        // local flag, so they agree with what toggleBookmark saved.
        updateBookmarkButton(bookmarkButton, item, activity);
        bookmarkButton.setOnClickListener(v -> {
            bookmarkController.toggleBookmark(item);
            updateBookmarkButton(bookmarkButton, item, activity);
            // The menu closes with animation after a bookmark tap.
            menu.close(true);
        });

        final FloatingActionButton noteButton = new FloatingActionButton(activity);
        noteButton.setId(R.id.fab_add_note);
        noteButton.setButtonSize(FloatingActionButton.SIZE_MINI);
        noteButton.setImageResource(R.drawable.ic_fab_note);
        noteButton.setLabelText(activity.getString(R.string.add_note));
        noteButton.setOnClickListener(v -> {
            // The menu closes without animation because the screen content is about to be
            // replaced.
            menu.close(false);
            activity.switchContent(NewNoteFragment.newInstanceFromFeatureItem(item.getId()));
        });

        menu.addMenuButton(bookmarkButton);
        menu.addMenuButton(noteButton);
        menu.showMenuButton(false);

        // Unsubscribing only empties the menu. It does not hide the menu or detach the click
        // listeners from the removed buttons.
        return Subscriptions.create(menu::removeAllMenuButtons);
    }

    private void updateBookmarkButton(FloatingActionButton button, Bookmarkable item, BaseAppActivity activity) {
        final boolean bookmarked = bookmarkController.isBookmarked(item);
        button.setSelected(bookmarked);
        button.setLabelText(activity.getString(bookmarked ? R.string.remove_bookmark : R.string.add_bookmark));
    }
}
