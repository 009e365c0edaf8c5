/*
 * Screen for writing a note, used both to create a new note and to overwrite an existing one.
 * onCreate fills the title and body fields from intent extras when any are present. The save menu
 * item requires a non-empty title, then runs saveNote on a background thread and finishes the
 * screen once the write returns. saveNote inserts or updates depending on whether the activity was
 * started with extras. Both saving and pressing back set the shared static transitionType to Zoom
 * and apply the zoom animation.
 */
package a.notepadpasswordnew.password.activity;

import a.notepadpasswordnew.R;
import a.notepadpasswordnew.password.PasswordActivity;
import a.notepadpasswordnew.password.database.DatabaseConnector;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class AddNote extends AppCompatActivity {
    public static final String TEXT = "text";
    public static final String TITLE = "title";
    /**
     * Public static and shared across instances; this class writes Zoom to it on save and on back,
     * and never reads it.
     */
    public static PasswordActivity.TransitionType transitionType;
    private EditText editText;
    private EditText editText2;
    /**
     * Stays 0 when there are no extras, but it is only read by the update branch, which runs only
     * when extras exist.
     */
    private long rowID;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_note);
        this.editText = (EditText) findViewById(R.id.edit);
        this.editText2 = (EditText) findViewById(R.id.edit2);
        this.textView = (TextView) findViewById(R.id.tvDate2);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.rowID = extras.getLong(Note.ROW_ID);
            this.editText.setText(extras.getString(TITLE));
            this.editText2.setText(extras.getString(TEXT));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save_add) {
            // Only the title is required; an empty body is saved as an empty string.
            if (this.editText.getText().length() != 0) {
                AsyncTask<Object, Object, Object> savingTask = new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        AddNote.this.saveNote();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        // finish runs only after doInBackground returns, so the list screen's
                        // onResume reload sees the saved row.
                        AddNote.this.finish();
                    }
                };
                // The toast shows before the write has actually completed.
                Toast.makeText(this, R.string.conserved, Toast.LENGTH_SHORT).show();
                savingTask.execute((Object[]) null);
                transitionType = PasswordActivity.TransitionType.Zoom;
                overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
            } else if (this.editText.getText().length() == 0) {
                Toast.makeText(this, R.string.add_title, Toast.LENGTH_SHORT).show();
            }
        }
        // Every item, including a handled save, is still passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void saveNote() {
        DatabaseConnector dbConnector = new DatabaseConnector(this);
        // The choice depends on whether any extras exist, not on ROW_ID in particular. For
        // example, the list screen's add button starts this activity with no extras, so InsertNote
        // runs; a start carrying ROW_ID 7 updates row 7.
        if (getIntent().getExtras() == null) {
            dbConnector.InsertNote(this.editText.getText().toString(), this.editText2.getText().toString());
        } else {
            dbConnector.UpdateNote(this.rowID, this.editText.getText().toString(), this.editText2.getText().toString());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        transitionType = PasswordActivity.TransitionType.Zoom;
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }
}
