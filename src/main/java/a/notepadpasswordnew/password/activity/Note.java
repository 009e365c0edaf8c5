/*
 * Main screen that lists every note by title and date and routes to the other screens. The adapter
 * starts empty, each onResume fills it with all notes from the GetNotes background task, and
 * onStop detaches and closes that cursor. Typing in the search view swaps in a title-search cursor
 * on every change. Tapping a row opens ShowNotes with that row's id, the floating button opens
 * AddNote with no extras so it inserts, and the long-press delete removes the row and recreates
 * the screen. A receiver registered in onCreate and removed in onDestroy finishes the screen when
 * the Home key closes system dialogs.
 */
package a.notepadpasswordnew.password.activity;

import a.notepadpasswordnew.R;
import a.notepadpasswordnew.password.PasswordActivity;
import a.notepadpasswordnew.password.database.DatabaseConnector;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class Note extends AppCompatActivity {
    private static final String DATE = "date";
    /**
     * The extra key under which row ids are passed to ShowNotes, AddNote and EditNotes.
     */
    public static final String ROW_ID = "row_id";
    private static final String TITLE = "title";
    public static PasswordActivity.TransitionType transitionType;
    /**
     * Holds the most recent search cursor or the cursor taken in onStop; shared between the search
     * listener and onStop.
     */
    private Cursor cursor;
    /**
     * Connector used on the UI thread for search and delete, separate from the one GetNotes
     * creates.
     */
    DatabaseConnector dbc;
    private CursorAdapter noteAdapter;
    private ListView noteListView;
    private final HomeKeyReceiver receiver = new HomeKeyReceiver();
    /**
     * The id l comes from the cursor's _id column, which CursorAdapter requires, so it is the
     * note's database row id.
     */
    AdapterView.OnItemClickListener viewNoteListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Intent viewNote = new Intent(Note.this, ShowNotes.class);
            viewNote.putExtra(ROW_ID, l);
            Note.this.startActivity(viewNote);
            Note.transitionType = PasswordActivity.TransitionType.Zoom;
            Note.this.overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        this.dbc = new DatabaseConnector(this);
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No extras are attached, so AddNote takes its insert branch.
                Note.this.startActivity(new Intent(Note.this, AddNote.class));
                Note.transitionType = PasswordActivity.TransitionType.Zoom;
                Note.this.overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
            }
        });
        this.noteListView = (ListView) findViewById(R.id.listView);
        registerForContextMenu(this.noteListView);
        this.noteListView.setOnItemClickListener(this.viewNoteListener);
        // Starts with a null cursor, so the list stays empty until GetNotes delivers one. The from
        // and to arrays pair by index: title goes to tvTitle and date goes to tvDate.
        this.noteAdapter = new SimpleCursorAdapter(this, R.layout.list_item, null, new String[]{TITLE, DATE}, new int[]{R.id.tvTitle, R.id.tvDate});
        this.noteListView.setAdapter(this.noteAdapter);
        // Registered on every create and unregistered in onDestroy.
        registerReceiver(this.receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(this.receiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so the list reflects adds, edits and deletes made on the other
        // screens.
        new GetNotes().execute((Object[]) null);
    }

    @Override
    protected void onStop() {
        this.cursor = this.noteAdapter.getCursor();
        if (this.cursor != null) {
            this.cursor.deactivate();
        }
        // changeCursor(null) closes the old cursor and empties the list; the next onResume loads a
        // fresh one.
        this.noteAdapter.changeCursor(null);
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_view, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit to the SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Runs a query on the UI thread for each change in the text.
                Note.this.cursor = Note.this.dbc.getTitleSearch(newText);
                if (Note.this.cursor != null) {
                    // changeCursor closes the previous cursor, unlike swapCursor.
                    Note.this.noteAdapter.changeCursor(Note.this.cursor);
                    return false;
                }
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.context_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Only the delete item is handled here; all others go to the superclass.
        if (item.getItemId() != R.id.delete) {
            return super.onContextItemSelected(item);
        }
        // info.id is the _id of the long-pressed row.
        this.dbc.DeleteNote(info.id);
        // recreate runs onDestroy, which unregisters the receiver, then onCreate and onResume,
        // which re-register it and reload the list without the deleted row.
        recreate();
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        transitionType = PasswordActivity.TransitionType.Zoom;
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }

    private class GetNotes extends AsyncTask<Object, Object, Cursor> {

        DatabaseConnector dbConnector;

        private GetNotes() {
            this.dbConnector = new DatabaseConnector(Note.this);
        }

        @Override
        protected Cursor doInBackground(Object... params) {
            // The connector is opened before the query and closed in onPostExecute, after the
            // adapter has taken the cursor.
            this.dbConnector.open();
            return this.dbConnector.ListAllNotes();
        }

        @Override
        protected void onPostExecute(Cursor result) {
            // Runs on the UI thread; changeCursor closes the cursor already in the adapter,
            // including one left by a search.
            Note.this.noteAdapter.changeCursor(result);
            this.dbConnector.close();
        }
    }

    // Closes the note list when the user presses the Home key.
    private class HomeKeyReceiver extends BroadcastReceiver {

        final String SYSTEM_DIALOG_REASON_KEY;

        /**
         * The screen finishes only when the reason extra equals this value; any other reason, or a
         * missing reason, is ignored.
         */
        final String SYSTEM_DIALOG_REASON_HOME_KEY;

        private HomeKeyReceiver() {
            this.SYSTEM_DIALOG_REASON_KEY = "reason";
            this.SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                String reason = intent.getStringExtra(this.SYSTEM_DIALOG_REASON_KEY);
                if (reason != null && reason.equals(this.SYSTEM_DIALOG_REASON_HOME_KEY)) {
                    Note.this.finish();
                }
            }
        }
    }
}
