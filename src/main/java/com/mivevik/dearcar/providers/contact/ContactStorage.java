/*
 * Keeps contacts in a "contacts" table of Contacts.db, with one text column per ContactPojo field
 * plus an integer _id, and converts rows to and from ContactPojo objects. Saves and lookups key on
 * the id_value column. Every read goes through get, which queries, converts the cursor through
 * loadFromCursor, then closes both cursor and database.
 */
package com.mivevik.dearcar.providers.contact;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivevik.dearcar.model.ContactPojo;
import com.mivevik.dearcar.providers.AbstractSQLiteStorage;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
class ContactStorage extends AbstractSQLiteStorage {

    private static final int VERSION = 1;
    private static final String DATABASE_NAME = "Contacts.db";
    private static final String TABLE_NAME = "contacts";

    private static final String COL_ID_VALUE = "id_value";
    private static final String COL_ORIGINAL_NICK = "orig_nick_name";
    private static final String COL_NICK = "nick_name";
    private static final String COL_PLATE = "plate";
    private static final String COL_DESCRIPTION = "description";

    public ContactStorage(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    /**
     * Column names and values alternate in the array, name first, as pairs for createOrUpdate; the
     * same ID also forms the selection that decides which row is matched.
     */
    void save(ContactPojo model) {
        Object[] data = {
                COL_ID_VALUE, model.getId(),
                COL_ORIGINAL_NICK, model.getOriginalNickName(),
                COL_NICK, model.getNickName(),
                COL_PLATE, model.getPlate(),
                COL_DESCRIPTION, model.getDescription(),
        };
        createOrUpdate(
                COL_ID_VALUE + "=?", new String[]{model.getId()},
                data
        );
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Null selection and arguments select every row.
     */
    List<ContactPojo> getAll() {
        return get(null, null);
    }

    /**
     * Runs an existence query before the real query, so a present contact costs two database
     * reads; returns null when the ID has no row, and the first row in cursor order when several
     * share it.
     */
    public ContactPojo find(String id) {
        List<ContactPojo> list = null;
        if (exists(id)) {
            list = get(COL_ID_VALUE + "=?", new String[]{id});
        }
        if (list == null || list.isEmpty())
            return null;
        return list.get(0);
    }

    /**
     * The cursor is read in full into the list before the cursor and database are closed, because
     * rows can no longer be read after closing.
     */
    private List<ContactPojo> get(String selection, String[] selectionArgs) {

        // get reference from db
        SQLiteDatabase db = getReadableDatabase();

        // returning cursor
        Cursor cursor = db.query(
                TABLE_NAME,
                new String[]{COL_ID_VALUE, COL_ORIGINAL_NICK, COL_NICK, COL_PLATE, COL_DESCRIPTION},
                selection,
                selectionArgs,
                null, null, null
        );

        // result
        List<ContactPojo> result = new ArrayList<>(loadFromCursor(cursor));

        // close database and cursor
        cursor.close();
        db.close();

        return result;
    }

    private List<ContactPojo> loadFromCursor(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException for a column missing from the
        // projection, so these five names must match get's column list.
        int idx_id = cursor.getColumnIndexOrThrow(COL_ID_VALUE);
        int idx_orig_nick_name = cursor.getColumnIndexOrThrow(COL_ORIGINAL_NICK);
        int idx_nick_name = cursor.getColumnIndexOrThrow(COL_NICK);
        int idx_plate = cursor.getColumnIndexOrThrow(COL_PLATE);
        int idx_description = cursor.getColumnIndexOrThrow(COL_DESCRIPTION);

        List<ContactPojo> result = new ArrayList<>();

        // moveToNext starts before the first row, so an empty cursor yields an empty list rather
        // than null.
        while (cursor.moveToNext()) {
            ContactPojo model = new ContactPojo();
            model
                    .setId(cursor.getString(idx_id))
                    .setOriginalNickName(cursor.getString(idx_orig_nick_name))
                    .setNickName(cursor.getString(idx_nick_name))
                    .setPlate(cursor.getString(idx_plate))
                    .setDescription(cursor.getString(idx_description));
            result.add(model);
        }
        return result;
    }

    public boolean delete(String id) {
        return delete(COL_ID_VALUE + "=?", new String[]{id});
    }

    public boolean exists(String id) {
        return exists(COL_ID_VALUE + "=?", new String[]{id});
    }

    @Override
    protected String getCreateSQL() {
        // id_value has no unique constraint, so the schema itself does not stop two rows from
        // sharing a contact ID; _id is SQLite's row key and is never read here.
        return "CREATE TABLE " + TABLE_NAME + " (" +
                "_id INTEGER PRIMARY KEY," +
                COL_ID_VALUE + " TEXT, " +
                COL_ORIGINAL_NICK + " TEXT, " +
                COL_NICK + " TEXT, " +
                COL_PLATE + " TEXT, " +
                COL_DESCRIPTION + " TEXT)";
    }

    @Override
    protected String getDeleteSQL() {
        // IF EXISTS lets the drop succeed when the table was never created.
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

}
