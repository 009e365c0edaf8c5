/*
 * Stores notes in one SQLite table through a single SQLiteOpenHelper and one shared database
 * field. InsertNote, UpdateNote and DeleteNote each open, act and close, and note() stamps the
 * current date on every write. ListAllNotes and GetOneNote use whatever database open() last set,
 * so callers must call open() first and close both cursor and connector afterwards; getTitleSearch
 * opens the database itself.
 */
package a.notepadpasswordnew.password.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.DateFormat;
import java.util.Date;

/**
 * Keeps the notes in SQLite: a title, a text and the date the note was last written. The writes
 * open and close the database themselves; the queries that return a cursor leave it open.
 */
public class DatabaseConnector {
    private static final String DATABASE_NAME = "notes.db";
    private static final String TABLE = "notes";
    /**
     * CursorAdapter needs a column named _id, so every list query includes it; the note text is
     * left out of the list.
     */
    private static final String[] LIST_COLUMNS = {"_id", "title", "date"};
    private final SQLiteOpenHelper databaseOpenHelper;
    private SQLiteDatabase database;

    public DatabaseConnector(Context context) {
        // Runs at version 1, and onUpgrade does nothing, so a changed schema would need the
        // version and onUpgrade updated together.
        this.databaseOpenHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, text TEXT, date TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void open() {
        this.database = this.databaseOpenHelper.getWritableDatabase();
    }

    /**
     * The field is not cleared, so after a write has closed the database the cursor queries need
     * another open() before them.
     */
    public void close() {
        if (this.database != null) {
            this.database.close();
        }
    }

    public void InsertNote(String title, String text) {
        open();
        this.database.insert(TABLE, null, note(title, text));
        close();
    }

    public void UpdateNote(long id, String title, String text) {
        open();
        // An id with no matching row updates nothing and raises no error; the date is restamped on
        // each update.
        this.database.update(TABLE, note(title, text), "_id = ?", new String[]{String.valueOf(id)});
        close();
    }

    public void DeleteNote(long id) {
        open();
        this.database.delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
        close();
    }

    public Cursor ListAllNotes() {
        return this.database.query(TABLE, LIST_COLUMNS, null, null, null, null, null);
    }

    public Cursor GetOneNote(long id) {
        return this.database.query(TABLE, new String[]{"title", "text"}, "_id = ?", new String[]{String.valueOf(id)}, null, null, null);
    }

    public Cursor getTitleSearch(String text) {
        open();
        // SQLite instr gives the 1-based position of the query inside the title, or 0 when absent,
        // so the match is a case-sensitive substring match: "list" finds "Shopping list" at 10 and
        // skips "Work".
        return this.database.query(TABLE, LIST_COLUMNS, "instr(title, ?) > 0", new String[]{text}, null, null, null);
    }

    private static ContentValues note(String title, String text) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("text", text);
        // The date is stored as locale-formatted text with a SHORT date followed by a SHORT time.
        values.put("date", DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date()));
        return values;
    }
}
