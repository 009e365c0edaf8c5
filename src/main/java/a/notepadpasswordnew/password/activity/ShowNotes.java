/*
 * Shows one note, chosen by the ROW_ID extra, and offers edit and delete. Each onResume loads that
 * row on a background thread through LoadNotes and fills the title and body views. Edit starts
 * EditNotes with the row id and the displayed text. Delete asks for confirmation, removes the row
 * in the background, and then finishes. A Home-key receiver registered in onCreate and removed in
 * onDestroy also finishes the screen.
 */
package a.notepadpasswordnew.password.activity;

import a.notepadpasswordnew.R;
import a.notepadpasswordnew.password.PasswordActivity;
import a.notepadpasswordnew.password.database.DatabaseConnector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

public class ShowNotes extends AppCompatActivity {
    private static final String TEXT = "text";
    private static final String TITLE = "title";
    public static PasswordActivity.TransitionType transitionType;
    private final HomeKeyReceiver receiver = new HomeKeyReceiver();
    /**
     * Read once in onCreate, then used for loading, editing and deleting.
     */
    private long rowID;
    private TextView textView;
    private TextView textView2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_notes);
        this.textView = (TextView) findViewById(R.id.text);
        this.textView2 = (TextView) findViewById(R.id.text2);
        // getExtras must be non-null; a missing ROW_ID makes getLong return 0.
        this.rowID = getIntent().getExtras().getLong(Note.ROW_ID);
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
        // Reloading on each resume shows the changes once EditNotes finishes and this screen comes
        // back.
        new LoadNotes().execute(this.rowID);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_show, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.edit) {
            Intent editIntent = new Intent(this, EditNotes.class);
            editIntent.putExtra(Note.ROW_ID, this.rowID);
            // The "TITLE" and "TEXT" keys match the lookups in EditNotes; the values are the text
            // currently on screen.
            editIntent.putExtra("TITLE", this.textView.getText());
            editIntent.putExtra("TEXT", this.textView2.getText());
            startActivity(editIntent);
            transitionType = PasswordActivity.TransitionType.Zoom;
            overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
            return false;
        } else if (itemId == R.id.delete) {
            DeleteNote();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    private void DeleteNote() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete);
        builder.setMessage(R.string.delete_item);
        // The row is deleted only on Yes; Cancel has a null listener and just closes the dialog.
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final DatabaseConnector dbConnector = new DatabaseConnector(ShowNotes.this);
                AsyncTask<Long, Object, Object> deleteTask = new AsyncTask<Long, Object, Object>() {
                    @Override
                    protected Object doInBackground(Long... params) {
                        dbConnector.DeleteNote(params[0]);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        // Finishing after the delete returns to the list, whose onResume reload
                        // drops the row.
                        ShowNotes.this.finish();
                    }
                };
                // The boxed rowID becomes params[0] in doInBackground.
                deleteTask.execute(ShowNotes.this.rowID);
            }
        });
        builder.setNegativeButton(R.string.cancel, null).show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        transitionType = PasswordActivity.TransitionType.Zoom;
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }

    private class LoadNotes extends AsyncTask<Long, Object, Cursor> {

        DatabaseConnector dbConnector;

        private LoadNotes() {
            this.dbConnector = new DatabaseConnector(ShowNotes.this);
        }

        @Override
        protected Cursor doInBackground(Long... params) {
            this.dbConnector.open();
            return this.dbConnector.GetOneNote(params[0]);
        }

        @Override
        protected void onPostExecute(Cursor result) {
            super.onPostExecute(result);
            // Moves the cursor to its first row before reading; the columns are then found by the
            // names "title" and "text".
            result.moveToFirst();
            int titleIndex = result.getColumnIndex(ShowNotes.TITLE);
            int textIndex = result.getColumnIndex(ShowNotes.TEXT);
            ShowNotes.this.textView.setText(result.getString(titleIndex));
            ShowNotes.this.textView2.setText(result.getString(textIndex));
            // The cursor and the connector are closed only after both views have received their
            // strings.
            result.close();
            this.dbConnector.close();
        }
    }

    // Closes the note view when the user presses the Home key.
    private class HomeKeyReceiver extends BroadcastReceiver {

        final String SYSTEM_DIALOG_REASON_KEY;

        /**
         * The screen finishes only when the reason extra equals this value; other reasons are
         * ignored.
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
                    ShowNotes.this.finish();
                }
            }
        }
    }
}
