/*
 * Stores notes and saved games in a local SQLite database at schema version 2, creating both
 * tables on first open and adding the savedGame table when upgrading from version 1. Each insert
 * stamps its row with the current time in milliseconds, and the list readers return rows newest
 * first by that stamp, mapping each cursor row onto a Note or SavedGame. Every method fetches the
 * database from the helper when it is called, so no connection is kept in a field, and readers
 * close their cursor in a finally block.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evvodor.chess.common.data.Note;
import com.evvodor.chess.common.data.SavedGame;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GameDatabase extends SQLiteOpenHelper {


    public GameDatabase(Context context) {
        // Android compares this version number with the one stored in the database file to choose
        // between onCreate and onUpgrade, so raising it makes existing installs run onUpgrade with
        // their old number.
        super(context, "dbgame.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when no database file exists yet, so it has to build the full current
        // schema, both tables, in one go.
        String createTable = "create table  note(id integer primary key autoincrement,"
                + "title text, body text, time long)";
        db.execSQL(createTable);
        createTable = "create table  savedGame(id integer primary key autoincrement,"
                + "name1 text, name2 text, avatar1 number, avatar2 number,url1 text,url2 text,gameSource text,className text,meColor text, time long)";
        db.execSQL(createTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only an upgrade from version 1 does any work: it adds savedGame and leaves existing note
        // rows in place, while an upgrade from any other old version changes nothing.
        if (oldVersion == 1) {
            String createSavedGameTable = "create table  savedGame(id integer primary key autoincrement,"
                    + "name1 text, name2 text, avatar1 number, avatar2 number,url1 text,url2 text,gameSource text,className text,meColor text, time long)";
            db.execSQL(createSavedGameTable);
        }
    }

    public boolean deleteSavedGame(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // delete returns the number of removed rows, and because id is the primary key that is 0
        // or 1, so true means the row existed.
        return db.delete("savedGame", "id=?", new String[]{String.valueOf(id)}) > 0;
    }

    /**
     * Builds a raw List of Note from every row, newest time first; an empty table gives an empty
     * list rather than null, and the note id column is not read.
     */
    public List getNotes() {
        List arrayList = new ArrayList();
        // 1. build the query
        String query = "SELECT  * FROM note " + " order by time desc";
        // 2. get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            // The empty argument array matches a query with no placeholders.
            cursor = db.rawQuery(query, new String[]{});
            // 3. go over each row, build note and add it to list
            if (cursor.moveToFirst()) {
                // moveToFirst returns false on an empty result, which skips the loop; the do-while
                // handles the first row before moveToNext advances.
                do {
                    Note item = new Note();
                    // getColumnIndexOrThrow throws IllegalArgumentException if the column is
                    // absent from the result set.
                    item.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                    item.setBody(cursor.getString(cursor.getColumnIndexOrThrow("body")));
                    item.setTime(cursor.getLong(cursor.getColumnIndexOrThrow("time")));
                    arrayList.add(item);
                } while (cursor.moveToNext());
            }
        } finally {
            // cursor is still null if rawQuery threw, so it is checked before closing.
            if (cursor != null)
                cursor.close();
        }
        return arrayList;
    }

    public SavedGame getSavedGame(int id) {
        // Stays null when no row has this id, so callers receive null for an unknown id.
        SavedGame item = null;
        // 1. build the query
        String query = "SELECT  * FROM savedGame " + " where id=?";
        // 2. get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            // The id is bound as a string argument to the single placeholder, not concatenated
            // into the SQL.
            cursor = db.rawQuery(query, new String[]{String.valueOf(id)});
            // 3. build the saved game from the first row, if any
            if (cursor.moveToFirst()) {
                item = new SavedGame();
                item.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                item.setName1(cursor.getString(cursor.getColumnIndexOrThrow("name1")));
                item.setName2(cursor.getString(cursor.getColumnIndexOrThrow("name2")));
                // The avatar columns are declared number, yet they are read with getString, so the
                // value reaches SavedGame as text.
                item.setAvatar1(cursor.getString(cursor.getColumnIndexOrThrow("avatar1")));
                item.setAvatar2(cursor.getString(cursor.getColumnIndexOrThrow("avatar2")));
                item.setUrl1(cursor.getString(cursor.getColumnIndexOrThrow("url1")));
                item.setUrl2(cursor.getString(cursor.getColumnIndexOrThrow("url2")));
                item.setGameSource(cursor.getString(cursor.getColumnIndexOrThrow("gameSource")));
                item.setClassName(cursor.getString(cursor.getColumnIndexOrThrow("className")));
                item.setMeColor(cursor.getString(cursor.getColumnIndexOrThrow("meColor")));
                item.setTime(cursor.getLong(cursor.getColumnIndexOrThrow("time")));
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return item;
    }

    public List getSavedGames() {
        List arrayList = new ArrayList();
        // 1. build the query
        String query = "SELECT  * FROM savedGame " + " order by time desc";
        // 2. get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, new String[]{});
            // 3. go over each row, build saved game and add it to list
            if (cursor.moveToFirst()) {
                do {
                    // Uses the same column-to-setter mapping as getSavedGame, so a new column has
                    // to be added in both places.
                    SavedGame item = new SavedGame();
                    item.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                    item.setName1(cursor.getString(cursor.getColumnIndexOrThrow("name1")));
                    item.setName2(cursor.getString(cursor.getColumnIndexOrThrow("name2")));
                    item.setAvatar1(cursor.getString(cursor.getColumnIndexOrThrow("avatar1")));
                    item.setAvatar2(cursor.getString(cursor.getColumnIndexOrThrow("avatar2")));
                    item.setUrl1(cursor.getString(cursor.getColumnIndexOrThrow("url1")));
                    item.setUrl2(cursor.getString(cursor.getColumnIndexOrThrow("url2")));
                    item.setGameSource(cursor.getString(cursor.getColumnIndexOrThrow("gameSource")));
                    item.setClassName(cursor.getString(cursor.getColumnIndexOrThrow("className")));
                    item.setMeColor(cursor.getString(cursor.getColumnIndexOrThrow("meColor")));
                    item.setTime(cursor.getLong(cursor.getColumnIndexOrThrow("time")));
                    arrayList.add(item);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return arrayList;
    }

    public boolean saveNote(String title, String body) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("body", body);
        // Current time in milliseconds, which drives ordering: a note saved at 2000 is listed
        // before one saved at 1000.
        values.put("time", Calendar.getInstance().getTimeInMillis());

        db.insert("note", null, values);
        return true;
    }

    public boolean saveGame(String name1, String name2, String avatar1, String avatar2, String url1, String url2, String gameSource, String className, String meColor) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name1", name1);
        values.put("name2", name2);
        values.put("avatar1", avatar1);
        values.put("avatar2", avatar2);
        values.put("url1", url1);
        values.put("url2", url2);
        values.put("gameSource", gameSource);
        values.put("className", className);
        values.put("meColor", meColor);
        values.put("time", Calendar.getInstance().getTimeInMillis());

        // insert returns the new row id or -1 on error, and autoincrement ids start at 1, so a
        // result above zero means the row was stored.
        return db.insert("savedGame", null, values) > 0;
    }

}
