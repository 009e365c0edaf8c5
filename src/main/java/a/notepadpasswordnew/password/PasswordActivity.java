/*
 * Gates the note list behind a password kept in the default shared preferences. A click on the
 * open button runs checkPassword, which rejects empty input and stores the first non-empty entry
 * when no password is kept yet. Otherwise it requires an exact match, then starts Note and
 * finishes itself.
 */
package a.notepadpasswordnew.password;

import a.notepadpasswordnew.R;
import a.notepadpasswordnew.password.activity.Note;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * The launcher: keeps the notes behind a password. The first password entered is stored; after
 * that only the stored one opens the note list.
 */
public class PasswordActivity extends AppCompatActivity {

    public enum TransitionType {
        Zoom
    }

    private EditText passwordText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        this.passwordText = (EditText) findViewById(R.id.password);
        findViewById(R.id.open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswordActivity.this.checkPassword();
            }
        });
    }

    private void checkPassword() {
        String entered = this.passwordText.getText().toString();
        // The empty check comes before the preferences are read, so an empty string is never
        // stored as the password and never opens the notes.
        if (entered.length() == 0) {
            Toast.makeText(this, R.string.empty_password, Toast.LENGTH_SHORT).show();
            return;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String stored = preferences.getString(Constants.PASSWORD, null);
        // Null means no password has been kept yet. The entry is stored and control falls through
        // to open the notes, so "secret" entered first becomes the password and a later "guess" is
        // turned away.
        if (stored == null) {
            preferences.edit().putString(Constants.PASSWORD, entered).apply();
        } else if (!stored.equals(entered)) {
            Toast.makeText(this, R.string.wrong_password, Toast.LENGTH_SHORT).show();
            return;
        }
        // Finishing here means that Home, which closes Note, brings this screen back.
        startActivity(new Intent(this, Note.class));
        finish();
        // Called right after startActivity and finish, so the zoom animations replace the default
        // transition for this switch.
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }
}
