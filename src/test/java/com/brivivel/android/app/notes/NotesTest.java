/*
 * Tests the note screens on NotesTestBase's logged-in seed. A new note is written in
 * NewNoteFragment, and its tags are added one at a time in AddTagFragment: typed text confirmed
 * with done becomes a text tag, and a picked suggestion becomes an object tag pointing at a
 * feature item. Saved notes are uploaded as briefcases of type note, which lastNoteOnServer finds
 * on the server. NotesFragment lists all notes or those tagged with one item, opens one in
 * ViewNoteFragment, and in selection mode shares or deletes the selected notes. Deleting a note
 * marks its server copy hidden. The helpers idle after each action so that work queued on the main
 * looper runs.
 */
package com.brivivel.android.app.notes;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.brivivel.android.app.fragments.note.AddTagFragment;
import com.brivivel.android.app.fragments.note.NewNoteFragment;
import com.brivivel.android.app.fragments.note.NotesFragment;
import com.brivivel.android.app.fragments.note.ViewNoteFragment;
import com.brivivel.android.app.model.briefcase.notes.NoteBriefcase;
import com.brivivel.android.app.model.briefcase.notes.NoteTag;
import com.brivivel.android.app.model.briefcase.notes.ObjectTag;
import com.brivivel.android.app.model.briefcase.notes.TextTag;
import com.brivivel.confg1yg6x.R;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Notes: written with tags (from the notes tab or an item), listed all or per item, opened,
 * shared or deleted in a selection.
 */
public class NotesTest extends NotesTestBase {

    /**
     * The suggestion rows AddTagFragment shows for the typed text.
     */
    private static ListView suggestions(AddTagFragment f) {
        return (ListView) f.getView().findViewById(R.id.suggestions_list);
    }

    /**
     * The note's tag chips as a list of their texts, such as "[follow up]".
     */
    private static String tags(NewNoteFragment f) {
        return rows((ViewGroup) f.getView().findViewById(R.id.tags_layout)).toString();
    }

    /**
     * Sets a field of the current fragment and lets queued work run, because suggestions and
     * fragment changes follow on the looper.
     */
    private void type(int id, String text) {
        ((EditText) current().getView().findViewById(id)).setText(text);
        idle(10);
    }

    /**
     * Fires the done editor action on the tag field, which confirms a typed tag.
     */
    private void done() {
        EditText tag = (EditText) current().getView().findViewById(R.id.tag);
        tag.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle(10);
    }

    @Test
    public void writeANoteWithTagsFromTheNotesTab() throws Exception {
        NotesFragment notes = show(NotesFragment.newInstance());
        click(notes.getView().findViewById(R.id.new_note));
        waitUntil(() -> current() instanceof NewNoteFragment);
        NewNoteFragment note = (NewNoteFragment) current();
        type(R.id.note_title, "Keynote");
        type(R.id.note_text, "Ask about thumbs");

        click(note.getView().findViewById(R.id.add_tag_button));
        waitUntil(() -> current() instanceof AddTagFragment);
        AddTagFragment addTag = (AddTagFragment) current();
        type(R.id.tag, "keynote");   // a session's row shows no reminder toggle here
        // Suggestions load after typing, and waiting for the session title keeps the lookups below
        // from reading an older list.
        waitUntil(() -> rows(suggestions(addTag)).toString().contains("Opening keynote"));
        List<String> shown = rows(suggestions(addTag));
        // Finds the child view of the first row whose text holds the session title, because rows
        // returns texts in child order and the index matches.
        View keynote = suggestions(addTag).getChildAt(shown.indexOf(
                shown.stream().filter(row -> row.contains("Opening keynote")).findFirst().get()));
        // The bookmark area is INVISIBLE rather than GONE, so it keeps its space but is hidden for
        // a session suggestion.
        assertEquals(View.INVISIBLE, keynote.findViewById(R.id.bookmark_layout).getVisibility());
        type(R.id.tag, "ada");
        // "Speakers" appears as a section header row, and the speaker results follow it.
        waitUntil(() -> rows(suggestions(addTag)).contains("Speakers"));
        List<String> found = rows(suggestions(addTag));
        // The first speaker result sits right after its header.
        int ada = found.indexOf("Speakers") + 1;
        assertTrue(found.toString(), found.get(ada).startsWith("Ada Quinn"));
        click(suggestions(addTag).getChildAt(ada));
        waitUntil(() -> current() instanceof NewNoteFragment && current().getView() != null);

        // Adding the same text twice leaves one tag, as the assertion after the loop shows.
        for (String text : Arrays.asList("follow up", "follow up")) {   // the second is a duplicate
            click(current().getView().findViewById(R.id.add_tag_button));
            waitUntil(() -> current() instanceof AddTagFragment && current().getView() != null);
            type(R.id.tag, text);
            done();
            waitUntil(() -> current() instanceof NewNoteFragment && current().getView() != null);
        }
        assertEquals("[Ada Quinn, follow up]", tags((NewNoteFragment) current()));

        // editing a tag to blank removes it
        click(((ViewGroup) current().getView().findViewById(R.id.tags_layout)).getChildAt(1));
        waitUntil(() -> current() instanceof AddTagFragment && current().getView() != null);
        // A single space counts as blank.
        type(R.id.tag, " ");
        // Confirming through the menu item with id 1 applies the blank edit, which removes the
        // tag.
        current().onOptionsItemSelected(new RoboMenuItem(1));
        waitUntil(() -> current() instanceof NewNoteFragment && current().getView() != null);
        assertEquals("[Ada Quinn]", tags((NewNoteFragment) current()));
        // The note text survives the trips through AddTagFragment.
        assertEquals("Ask about thumbs", ((EditText) current().getView().findViewById(R.id.note_text)).getText().toString());

        // Saving returns to NotesFragment, but the upload finishes later, hence the wait for the
        // server copy.
        current().onOptionsItemSelected(new RoboMenuItem(R.id.menu_save_note));
        waitUntil(() -> current() instanceof NotesFragment && current().getView() != null);
        waitUntil(() -> lastNoteOnServer() != null);
        JsonNode saved = lastNoteOnServer();
        assertEquals("Keynote", saved.at("/attrs/title").asText());
        // An object tag stores the tagged item's id under object.id.
        assertEquals("sp1", saved.at("/attrs/tags/0/object/id").asText());
        // The note is filed under the app's stage event.
        assertEquals(STAGE, saved.path("event").asText());
    }

    @Test
    public void aHardwareEnterAddsTheTagOnce() throws Exception {
        NotesFragment notes = show(NotesFragment.newInstance());
        click(notes.getView().findViewById(R.id.new_note));
        waitUntil(() -> current() instanceof NewNoteFragment);
        click(current().getView().findViewById(R.id.add_tag_button));
        waitUntil(() -> current() instanceof AddTagFragment && current().getView() != null);
        type(R.id.tag, "follow up");
        EditText tag = (EditText) current().getView().findViewById(R.id.tag);
        // A hardware Enter sends a down and an up event, and the pair must add the tag only once.
        tag.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        tag.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle(10);
        waitUntil(() -> current() instanceof NewNoteFragment && current().getView() != null);
        assertEquals("[follow up]", tags((NewNoteFragment) current()));
    }

    /**
     * Scans the server's p1 briefcases and returns the last one of type note in server order, or
     * null if there is none.
     */
    private static JsonNode lastNoteOnServer() {
        JsonNode saved = null;
        for (JsonNode b : server.state().at("/briefcases/p1")) {
            if ("note".equals(b.path("type").asText())) saved = b;
        }
        return saved;
    }

    @Test
    public void aNoteFromAnItemStartsTaggedWithIt() throws Exception {
        // Starting from item sp1 tags the new note with that item's name.
        NewNoteFragment note = show(NewNoteFragment.newInstanceFromFeatureItem("sp1"));
        waitUntil(() -> tags(note).equals("[Ada Quinn]"));
    }

    /**
     * Builds a note with these tags and this timestamp and saves it locally; the list orders notes
     * by timestamp.
     */
    private NoteBriefcase note(String title, long timestamp, NoteTag... tags) {
        // The tags are wrapped in an ArrayList so the list is resizable, which Arrays.asList alone
        // is not.
        NoteBriefcase note = new NoteBriefcase(STAGE, title + " text", new ArrayList<>(Arrays.asList(tags)));
        note.attrs.title = title;
        note.timestamp = timestamp;
        stage(null).briefcaseHelper().saveLocal(note);
        return note;
    }

    private static ObjectTag tagOf(String id, String title) {
        // A tag pointing at a speaker of f-speakers in this stage, with the title as its text.
        return new ObjectTag(title, new ObjectTag.TaggedObject(id, "speaker", "f-speakers", STAGE));
    }

    /** The note view of a list row (rows are wrapped with their day header). */
    private static android.view.View note(ListView list, int position) {
        android.view.View row = list.getChildAt(position);
        return row instanceof se.emilsjolander.stickylistheaders.WrapperView
                ? ((se.emilsjolander.stickylistheaders.WrapperView) row).getItem() : row;
    }

    private static ListView notesList(NotesFragment f) {
        // The sticky-header list wraps a plain ListView, and the rows are children of that inner
        // list.
        return ((se.emilsjolander.stickylistheaders.StickyListHeadersListView) f.getView()
                .findViewById(R.id.list)).getWrappedList();
    }

    @Test
    public void listAllNotesOrThoseOfOneItemAndOpenOne() throws Exception {
        note("Older", 1462870000000L, tagOf("sp1", "Ada Quinn"));
        note("Newer", 1462880000000L, new TextTag("misc"));

        NotesFragment all = show(NotesFragment.newInstance());
        waitUntil(() -> notesList(all).getCount() == 2);
        List<String> rows = rows(notesList(all));
        // Newest first, because the newer note's timestamp is 10,000,000 ms later than the older
        // one's.
        assertTrue(rows.toString(), rows.get(0).contains("Newer") && rows.get(1).contains("Older"));

        NotesFragment ofAda = show(NotesFragment.newInstance("sp1"));
        waitUntil(() -> notesList(ofAda).getCount() == 2);   // one note and the "see all" footer
        // Only the note tagged with sp1 is listed before the footer.
        assertTrue(rows(notesList(ofAda)).get(0).contains("Older"));

        // note() unwraps the row so that the click reaches the note view itself.
        click(note(notesList(ofAda), 0));
        waitUntil(() -> current() instanceof ViewNoteFragment && current().getView() != null);
        waitUntil(() -> rows((ViewGroup) current().getView().findViewById(R.id.tags_layout)).toString().equals("[Ada Quinn]"));
    }

    /** The intent the share button of the selection mode sends. */
    private static Intent sharedIntent(NotesFragment notes) throws Exception {
        // ActivityChooserModel.get returns the model kept for a context and history file name, so
        // reading the provider's two private fields gives the model whose intent the share button
        // sends.
        Object provider = field(NotesFragment.class, notes, "mShareActionProvider");
        Class<?> model = Class.forName("android.support.v7.widget.ActivityChooserModel");
        Object chooser = model.getMethod("get", android.content.Context.class, String.class).invoke(null,
                field(ShareActionProvider.class, provider, "mContext"),
                field(ShareActionProvider.class, provider, "mShareHistoryFileName"));
        return (Intent) model.getMethod("getIntent").invoke(chooser);
    }

    /**
     * Reads a private field declared on this exact type, not one inherited from a superclass.
     */
    private static Object field(Class<?> type, Object target, String name) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    @Test
    public void shareAndDeleteSelectedNotes() throws Exception {
        NoteBriefcase a = note("Alpha", 1462870000000L);
        NoteBriefcase b = note("Beta", 1462880000000L, new TextTag("misc"));
        note("Gamma", 1462890000000L);

        NotesFragment notes = show(NotesFragment.newInstance());
        waitUntil(() -> notesList(notes).getCount() == 3);
        // rows lays the list out, so its child views exist before one is long-pressed.
        rows(notesList(notes));
        // A long press starts selection mode with row 1, Beta, because rows run newest first:
        // Gamma, Beta, Alpha.
        note(notesList(notes), 1).performLongClick();
        rows(notesList(notes));
        // In selection mode a plain click adds row 2, Alpha.
        click(note(notesList(notes), 2));
        Toolbar toolbar = (Toolbar) notes.getView().findViewById(R.id.toolbar);
        assertEquals("2 selected", toolbar.getTitle().toString());
        // Each note is shared as its title, its text and a Tags line when it has tags, with a
        // blank line between notes, and Beta comes before Alpha here.
        assertEquals("Beta\nBeta text\nTags: misc\n\nAlpha\nAlpha text",
                sharedIntent(notes).getStringExtra(Intent.EXTRA_TEXT));

        // Delete asks for confirmation first.
        toolbar.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        // Lets the dialog appear before it is fetched and confirmed.
        idle(10);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only Gamma, which was not selected, stays in the list.
        waitUntil(() -> notesList(notes).getCount() == 1);
        assertTrue(rows(notesList(notes)).get(0).contains("Gamma"));
        // The deleted notes are hidden on the server, not removed.
        waitUntil(() -> onServer(a.id).at("/hidden/status").asBoolean() && onServer(b.id).at("/hidden/status").asBoolean());
    }
}
