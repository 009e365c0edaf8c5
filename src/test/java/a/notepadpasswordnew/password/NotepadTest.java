/*
 * Drives the password, list, add, show and edit screens end to end under Robolectric, writing
 * notes with DatabaseConnector and counting them back with countNotes. Each test reaches the list
 * by launching the app and entering "secret", then follows the intents each screen starts through
 * next(), in the order a user would tap. Robolectric gives each test a fresh application, so
 * preferences and database start empty and the first password entered becomes the kept one.
 * Main-looper work waits until idle() is called, so tests call it after any action whose result
 * they check.
 */
package a.notepadpasswordnew.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import a.notepadpasswordnew.R;
import a.notepadpasswordnew.Start;
import a.notepadpasswordnew.password.activity.AddNote;
import a.notepadpasswordnew.password.activity.EditNotes;
import a.notepadpasswordnew.password.activity.Note;
import a.notepadpasswordnew.password.activity.ShowNotes;
import a.notepadpasswordnew.password.database.DatabaseConnector;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotepadTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void runTasksInline() {
        // Each AsyncTask's background work runs at once; its onPostExecute waits for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Runs every task queued on the paused main looper up to now, including AsyncTask
     * onPostExecute calls and posted list updates.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the screen that the given one asked for last. */
    private static <T extends Activity> ActivityController<T> next(Activity from) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each started intent can be
        // taken only once; assertOpensNotes and next cannot both read the same start.
        return Start.start(shadowOf(from).getNextStartedActivity());
    }

    private static void enterPassword(Activity screen, String password) {
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        // performClick runs the click listener synchronously, so the toast or the started intent
        // is visible on the next line.
        screen.findViewById(R.id.open).performClick();
    }

    private static void assertOpensNotes(Activity password) {
        assertEquals(Note.class.getName(), shadowOf(password).getNextStartedActivity().getComponent().getClassName());
    }

    private static ActivityController<Note> openNotes() throws Exception {
        Activity password = Start.launch().get();
        // "secret" becomes the stored password, because the preferences are empty at the start of
        // each test.
        enterPassword(password, "secret");
        return next(password);
    }

    private static void backToFront(ActivityController<?> screen) {
        // Walks the screen through the lifecycle of leaving and returning; idle() then lets any
        // reload the screen posts on return reach its views.
        screen.pause().stop().restart().start().resume();
        idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The list, laid out so that its rows stand as views. */
    private static ListView list(Activity note) {
        ListView list = note.findViewById(R.id.listView);
        // A spec of 0 is UNSPECIFIED, and laying out to 480 by 800 makes the ListView create row
        // views. Without this, getChildAt returns null and findViewById cannot reach the row's
        // title and date.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    private int countNotes() {
        // ListAllNotes does not open the database itself, so open() comes first and both the
        // cursor and the connector are closed afterwards.
        DatabaseConnector dbc = new DatabaseConnector(this.context);
        dbc.open();
        Cursor notes = dbc.ListAllNotes();
        int count = notes.getCount();
        notes.close();
        dbc.close();
        return count;
    }

    @Test
    public void firstPasswordIsKeptAndLaterOnlyItOpensTheNotes() throws Exception {
        // Start.launch resolves the manifest's launcher, which must be PasswordActivity for the
        // password rules to be checked.
        Activity first = Start.launch().get();
        assertTrue(first instanceof PasswordActivity);
        enterPassword(first, "secret");
        assertOpensNotes(first);
        assertTrue(first.isFinishing());

        // A second launch reads the same preferences, so only "secret" opens the list now.
        Activity later = Start.launch().get();
        enterPassword(later, "guess");
        assertEquals(this.context.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        // Null means the wrong password started no screen at all.
        assertNull(shadowOf(later).getNextStartedActivity());
        assertFalse(later.isFinishing());
        enterPassword(later, "secret");
        assertOpensNotes(later);
    }

    @Test
    public void anEmptyPasswordOpensNothing() throws Exception {
        Activity screen = Start.launch().get();
        enterPassword(screen, "");
        assertEquals(this.context.getString(R.string.empty_password), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        enterPassword(screen, "secret");
        assertOpensNotes(screen);
    }

    @Test
    public void listShowsTitleAndDateAndReloadsOnReturn() throws Exception {
        // InsertNote opens and closes the database itself; the note goes in before the list is
        // opened so that its first load sees it.
        new DatabaseConnector(this.context).InsertNote("Shopping", "milk");
        ActivityController<Note> note = openNotes();
        idle();
        ListView list = list(note.get());
        assertEquals(1, list.getCount());
        assertEquals("Shopping", text(note.get(), R.id.tvTitle));
        // The stored date is a SHORT date followed by a SHORT time, so under the test's locale the
        // row text begins with today's SHORT date.
        String today = DateFormat.getDateInstance(DateFormat.SHORT).format(new Date());
        assertTrue(text(note.get(), R.id.tvDate).startsWith(today));

        // Inserted while the list is on screen, so the count stays at 1 until the list comes back
        // to the front and reloads.
        new DatabaseConnector(this.context).InsertNote("Work", "");
        backToFront(note);
        assertEquals(2, list(note.get()).getCount());
    }

    @Test
    public void fabOpensAddNoteWhichStoresATitledNote() throws Exception {
        Note note = openNotes().get();
        note.findViewById(R.id.fab).performClick();
        AddNote add = NotepadTest.<AddNote>next(note).get();
        ((EditText) add.findViewById(R.id.edit)).setText("Shopping");
        ((EditText) add.findViewById(R.id.edit2)).setText("milk");
        shadowOf(add).clickMenuItem(R.id.save_add);
        // The toast is already shown before idle(), while finishing and the stored row are checked
        // only after it.
        assertEquals(this.context.getString(R.string.conserved), ShadowToast.getTextOfLatestToast());
        idle();
        assertTrue(add.isFinishing());
        assertEquals(1, countNotes());
    }

    @Test
    public void anEmptyTitleStoresNothingOnAddOrEdit() throws Exception {
        // Built directly with no intent, skipping the password screen, to test the empty-title
        // rule alone.
        AddNote add = Robolectric.buildActivity(AddNote.class).setup().get();
        shadowOf(add).clickMenuItem(R.id.save_add);
        idle();
        assertEquals(this.context.getString(R.string.add_title), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(0, countNotes());

        new DatabaseConnector(this.context).InsertNote("Shopping", "milk");
        // The first row of a fresh AUTOINCREMENT table gets _id 1. The extras carry that id with
        // the note's current title and text.
        Intent intent = new Intent(this.context, EditNotes.class).putExtra("row_id", 1L)
                .putExtra("TITLE", "Shopping").putExtra("TEXT", "milk");
        EditNotes edit = Robolectric.buildActivity(EditNotes.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.edit)).setText("");
        shadowOf(edit).clickMenuItem(R.id.save_edit);
        idle();
        assertEquals(this.context.getString(R.string.add_title), ShadowToast.getTextOfLatestToast());
        // The edit screen stays open with the empty title, so the user can correct it.
        assertFalse(edit.isFinishing());
    }

    /** Opens the list and taps its first note. */
    private static ActivityController<ShowNotes> showFirstNote(Note note) throws Exception {
        idle();
        ListView list = list(note);
        // Position 0 and the row id are passed as a real tap would pass them, so the show screen
        // is started for the first note.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        ActivityController<ShowNotes> show = next(note);
        idle();
        return show;
    }

    @Test
    public void tappingANoteShowsItsTitleAndText() throws Exception {
        new DatabaseConnector(this.context).InsertNote("Shopping", "milk");
        ShowNotes show = showFirstNote(openNotes().get()).get();
        assertEquals("Shopping", text(show, R.id.text));
        assertEquals("milk", text(show, R.id.text2));
    }

    @Test
    public void editChangesTheNoteAndTheShownNote() throws Exception {
        new DatabaseConnector(this.context).InsertNote("Shopping", "milk");
        ActivityController<ShowNotes> show = showFirstNote(openNotes().get());
        // The edit action on the show screen starts EditNotes with the note's current title and
        // text, as the next two asserts check.
        shadowOf(show.get()).clickMenuItem(R.id.edit);
        EditNotes edit = NotepadTest.<EditNotes>next(show.get()).get();
        assertEquals("Shopping", text(edit, R.id.edit));
        assertEquals("milk", text(edit, R.id.edit2));
        ((EditText) edit.findViewById(R.id.edit2)).setText("bread");
        shadowOf(edit).clickMenuItem(R.id.save_edit);
        idle();
        assertTrue(edit.isFinishing());
        // The show screen has to reread the note on returning, or it would still show "milk".
        backToFront(show);
        assertEquals("Shopping", text(show.get(), R.id.text));
        assertEquals("bread", text(show.get(), R.id.text2));
    }

    @Test
    public void deleteInShowNotesAsksAndOnlyYesDeletes() throws Exception {
        new DatabaseConnector(this.context).InsertNote("Shopping", "milk");
        ShowNotes show = showFirstNote(openNotes().get()).get();
        shadowOf(show).clickMenuItem(R.id.delete);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Negative is the "no" answer: the note stays and the show screen stays open.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, countNotes());
        assertFalse(show.isFinishing());

        shadowOf(show).clickMenuItem(R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, countNotes());
        assertTrue(show.isFinishing());
    }

    @Test
    public void longPressOffersDeleteWhichRemovesTheNote() throws Exception {
        new DatabaseConnector(this.context).InsertNote("Shopping", "milk");
        new DatabaseConnector(this.context).InsertNote("Work", "");
        ActivityController<Note> note = openNotes();
        idle();
        // Both notes are listed and the first row holds "Shopping", so deleting it must leave only
        // "Work".
        list(note.get()).getChildAt(0).performLongClick();
        idle();
        // The long-press menu is a framework android.app.AlertDialog rather than the support one,
        // hence the fully qualified cast.
        ListView offered = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(this.context.getString(R.string.delete), offered.getAdapter().getItem(0).toString());
        offered.performItemClick(null, 0, 0);
        idle();
        assertEquals(1, countNotes());
        // The list refreshes after the delete without the screen leaving the front.
        assertEquals(1, list(note.get()).getCount());
        assertEquals("Work", text(note.get(), R.id.tvTitle));
    }

    @Test
    public void searchNarrowsTheListToMatchingTitles() throws Exception {
        new DatabaseConnector(this.context).InsertNote("Shopping list", "milk");
        new DatabaseConnector(this.context).InsertNote("Work", "call");
        ActivityController<Note> note = openNotes();
        idle();
        Menu menu = shadowOf(note.get()).getOptionsMenu();
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // The adapter's cursor is kept before searching, so the test can check that the search
        // replaces it and closes the old one.
        Cursor all = ((CursorAdapter) list(note.get()).getAdapter()).getCursor();
        // Passing false does not submit the query; only the text-change path runs.
        search.setQuery("list", false);
        idle();
        assertTrue(all.isClosed());
        ListView list = list(note.get());
        assertEquals(1, list.getCount());
        assertEquals("Shopping list", text(note.get(), R.id.tvTitle));
        // No idle() here: the full list must be back as soon as the query text is cleared.
        search.setQuery("", false);
        assertEquals(2, list(note.get()).getCount());
    }

    @Test
    public void homeClosesTheListAndTheShownNoteOnly() throws Exception {
        new DatabaseConnector(this.context).InsertNote("Shopping", "milk");
        Note note = openNotes().get();
        ActivityController<ShowNotes> left = showFirstNote(note);
        // The first show screen is destroyed before Home is simulated, so at the end it must not
        // be finishing; only the live screens react.
        left.pause().stop().destroy();
        ShowNotes show = showFirstNote(note).get();
        Intent closeDialogs = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // A "recentapps" reason must close nothing; only "homekey" should close the list and the
        // shown note.
        this.context.sendBroadcast(closeDialogs.putExtra("reason", "recentapps"));
        idle();
        assertFalse(note.isFinishing());
        assertFalse(show.isFinishing());
        // The same intent is reused, and putExtra replaces the earlier reason.
        this.context.sendBroadcast(closeDialogs.putExtra("reason", "homekey"));
        idle();
        assertTrue(note.isFinishing());
        assertTrue(show.isFinishing());
        assertFalse(left.get().isFinishing());
    }
}
