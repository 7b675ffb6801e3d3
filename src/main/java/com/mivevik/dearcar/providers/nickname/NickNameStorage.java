/*
 * Persists nickname mappings as rows of original name and nickname in the "nickname" table of
 * Nicknames.db. getAll reads the whole table into a map for NickNameProvider's cache, while put
 * and remove change one name at a time. getAll and remove each open and close the database
 * themselves.
 */
package com.mivevik.dearcar.providers.nickname;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivevik.dearcar.providers.AbstractSQLiteStorage;

import java.util.HashMap;

public class NickNameStorage extends AbstractSQLiteStorage {

    private static final int VERSION = 1;
    private static final String DATABASE_NAME = "Nicknames.db";
    private static final String TABLE_NAME = "nickname";

    private static final String COL_NAME = "original_name";
    private static final String COL_NICK = "nick_name";

    public NickNameStorage(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Rows are put into a HashMap in cursor order, so if two rows share an original name, the
     * later row's nickname is kept.
     */
    HashMap<String, String> getAll() {

        // result
        HashMap<String, String> result = new HashMap<>();

        // get reference from db
        SQLiteDatabase db = getReadableDatabase();

        // returning cursor
        Cursor cursor = db.query(
                TABLE_NAME,
                new String[]{
                        COL_NAME, COL_NICK
                },
                null, null,
                null, null, null
        );

        int idx_name = cursor.getColumnIndexOrThrow(COL_NAME);
        int idx_nick = cursor.getColumnIndexOrThrow(COL_NICK);

        while (cursor.moveToNext()) {
            result.put(
                    cursor.getString(idx_name),
                    cursor.getString(idx_nick)
            );
        }

        // close database and cursor
        cursor.close();
        db.close();

        return result;
    }

    /**
     * Updates the name's row, or adds one when the name has none yet.
     */
    void put(String originalName, String nickName) {
        // The selection names the row to match, and the column/value pairs after it give the data
        // to write.
        updateRow(
                COL_NAME + " = ?", new String[]{originalName},
                COL_NAME, originalName,
                COL_NICK, nickName
        );
    }

    /**
     * Deletes the rows of exactly this name.
     */
    void remove(String originalName) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(
                TABLE_NAME,
                COL_NAME + " = ?",
                new String[]{originalName}
        );
        // An unknown name deletes nothing and raises no error.
        db.close();
    }

    @Override
    protected String getCreateSQL() {
        // original_name has no unique constraint, which is why getAll may have to choose between
        // duplicate rows.
        return "CREATE TABLE " + TABLE_NAME + " (" +
                "_id INTEGER PRIMARY KEY," +
                COL_NAME + " TEXT," +
                COL_NICK + " TEXT)";
    }

    @Override
    protected String getDeleteSQL() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

}
