/*
 * Screen for editing an existing note, started from the single-note view. It reads the row id and
 * the current title and body from the intent, using the uppercase keys "TITLE" and "TEXT" that the
 * caller sets. Saving requires a non-empty title, runs saveNote on a background thread, and then
 * finishes. Back presses set the shared Zoom transition and play the zoom animation.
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
import android.widget.Toast;

public class EditNotes extends AppCompatActivity {
    private static final String TEXT = "text";
    private static final String TITLE = "title";
    /**
     * Public static; written as Zoom only on back press in this class.
     */
    public static PasswordActivity.TransitionType transitionType;
    private EditText editText;
    private EditText editText2;
    private long rowID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_notes);
        this.editText = (EditText) findViewById(R.id.edit);
        this.editText2 = (EditText) findViewById(R.id.edit2);
        // These keys must match the ones the caller puts: "TITLE" and "TEXT", not the lowercase
        // constants above.
        String title = getIntent().getStringExtra("TITLE");
        String text = getIntent().getStringExtra("TEXT");
        this.editText.setText(title);
        this.editText2.setText(text);
        // getExtras must be non-null here, so the activity has to be started with at least ROW_ID
        // set.
        this.rowID = getIntent().getExtras().getLong(Note.ROW_ID);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save_edit) {
            if (this.editText.getText().length() != 0) {
                AsyncTask<Object, Object, Object> saveEdit = new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... objects) {
                        EditNotes.this.saveNote();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        // Finishing only after the update lets the caller's onResume reload show
                        // the edited text.
                        EditNotes.this.finish();
                    }
                };
                Toast.makeText(this, R.string.conserved, Toast.LENGTH_SHORT).show();
                saveEdit.execute((Object[]) null);
            } else if (this.editText.getText().length() == 0) {
                Toast.makeText(this, R.string.add_title, Toast.LENGTH_SHORT).show();
            }
        }
        // The superclass receives every menu item, including a handled save.
        return super.onOptionsItemSelected(item);
    }

    private void saveNote() {
        DatabaseConnector dbConnector = new DatabaseConnector(this);
        // When started from the note view the extras are present, so this updates the row whose id
        // arrived under ROW_ID.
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
