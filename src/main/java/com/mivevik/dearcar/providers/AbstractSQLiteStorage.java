package com.mivevik.dearcar.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.util.Locale;

/**
 * Generic class to help reduce the repetitive steps required to create an SQLite Storage provider
 *
 */
public abstract class AbstractSQLiteStorage extends SQLiteOpenHelper implements BaseColumns {

    /**
     * Initializes a new instance of the {@link AbstractSQLiteStorage} class.
     *
     * @param context The context
     * @param name An optional filename
     * @param factory An optional cursor factory
     * @param version The database version
     * @param errorHandler The database error handler
     */
    public AbstractSQLiteStorage(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler)
    {
        super(context, name, factory, version, errorHandler);
    }

    /**
     * Initializes a new instance of the {@link AbstractSQLiteStorage} class.
     *
     * @param context The context
     * @param name An optional filename
     * @param factory An optional cursor factory
     * @param version The database version
     */
    public AbstractSQLiteStorage(Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
        super(context, name, factory, version);
    }

    /**
     * Called when the database is created for the first time. This is where the
     * creation of tables and the initial population of the tables should happen.
     *
     * @param db The database.
     */
    @Override
    public void onCreate(SQLiteDatabase db){
        // execSQL runs a single statement, so getCreateSQL must return one statement.
        db.execSQL(getCreateSQL());
    }

    /**
     * Called when the database needs to be upgraded. The implementation
     * should use this method to drop tables, add tables, or do anything else it
     * needs to upgrade to the new schema version.
     * <p/>
     * This method executes within a transaction.  If an exception is thrown, all changes
     * will automatically be rolled back.
     * </p>
     *
     * @param db         The database.
     * @param oldVersion The old database version.
     * @param newVersion The new database version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and recreates it, so all stored rows are lost.
        // SQLiteOpenHelper sends downgrades to onDowngrade, not here.
        if (oldVersion != newVersion){
            db.execSQL(getDeleteSQL());
            onCreate(db);
        }
    }



    /**
     *
     * @return SQL for deleting the database
     */
    protected abstract String getDeleteSQL();

    /**
     *
     * @return SQL for creating the database
     */
    protected abstract String getCreateSQL();

    /**
     *
     * @return The table name associated to this database
     */
    protected abstract String getTableName();

    /**
     * Add a row to a table.  Columns and values must be specified in pairs.
     *
     * For example, if you want to add a row into a table with 2 columns called: "ID" and Username.
     *          addRow("ID", 1, "Username", "John");
     * @param keyValuesPairs Column pairs(key) and value to insert into a particular row.
     */
    protected void addRow(Object... keyValuesPairs){
        // Passing a null selection makes createOrUpdate always insert.
        createOrUpdate(null, null, keyValuesPairs );
    }


    /**
     * Create or update a value row
     *
     * @param selection The WHERE clause
     * @param selectionArgs The arguments to the WHERE clause
     * @param keyValuePairs Column pairs(key) and value to add or update into a particular row.
     */
    protected void updateRow(String selection, String[] selectionArgs, Object... keyValuePairs){

        createOrUpdate(selection, selectionArgs, keyValuePairs);
    }

    /**
     * Arguments alternate a String column name and its value. For example, ("ID", 1, "Username",
     * "John") writes two columns. An empty, odd-length or misplaced-name list throws
     * IllegalArgumentException. A null value is left out of the row, not written as NULL. The
     * database is closed in every case, including when this throws.
     */
    protected void createOrUpdate(String selection, String[] selectionArgs, Object... keyValuePairs){
        SQLiteDatabase writableDatabase = getWritableDatabase();
        try {

            if (keyValuePairs == null || keyValuePairs.length == 0)
                throw new IllegalArgumentException("No keyValue pair specified");

            if (keyValuePairs.length % 2 != 0)
                throw new IllegalArgumentException("The keys and values must be in pairs");

            ContentValues contentValues = new ContentValues();
            for (int i = 0; i < keyValuePairs.length; i++) {
                if (!(keyValuePairs[i] instanceof String))
                    throw new IllegalArgumentException(String.format(Locale.ENGLISH, "The column name at index %d must be a string", i));

                String column = (String)keyValuePairs[i];
                // The pre-increment consumes the value, so the loop advances two slots per pair.
                // The earlier even-length check keeps i + 1 in range.
                Object aObject = keyValuePairs[++i];

                if (aObject instanceof byte[])
                    contentValues.put(column, (byte[]) aObject);
                else if (aObject instanceof Boolean)
                    contentValues.put(column, (Boolean) aObject);
                else if (aObject instanceof Byte)
                    contentValues.put(column, (Byte) aObject);
                else if (aObject instanceof Float)
                    contentValues.put(column, (Float) aObject);
                else if (aObject instanceof Double)
                    contentValues.put(column, (Double) aObject);
                else if (aObject instanceof Short)
                    contentValues.put(column, (Short) aObject);
                else if (aObject instanceof Integer)
                    contentValues.put(column, (Integer) aObject);
                else if (aObject instanceof Long)
                    contentValues.put(column, (Long) aObject);
                else if (aObject instanceof String)
                    contentValues.put(column, (String) aObject);
                else if (aObject != null)
                    throw new IllegalArgumentException(String.format(Locale.ENGLISH, "The value at index %d (value for %s) must be of type: byte, byte[], bool, float, double, short, int, long or String", i, column));
            }

            // Unless both a selection and its arguments are given, the row is inserted
            // unconditionally.
            if (selection == null || selectionArgs == null) {
                writableDatabase.insert(getTableName(), null, contentValues);
                return;
            }

            // When a row matches, update changes every matching row. Otherwise a new row is
            // inserted.
            if (exists(selection, selectionArgs))
                writableDatabase.update(getTableName(), contentValues, selection, selectionArgs);
            else
                writableDatabase.insert(getTableName(), null, contentValues);

        } finally {
            writableDatabase.close();
        }
    }
    /**
     * Indicates whether a row exists in the table or not
     *
     * @param selection The WHERE value
     * @param selectionArgs The arguments to the WHERE clause
     * @return True if the row exists, false otherwise
     */
    protected boolean exists(String selection, String[] selectionArgs) {
        Cursor c = null;
        SQLiteDatabase db = getReadableDatabase();
        try{
            // selection is pasted verbatim after WHERE. Only selectionArgs values are bound as
            // parameters.
            c = db.rawQuery("SELECT "+ BaseColumns._ID+ " FROM " +getTableName() +" WHERE " +selection, selectionArgs);
            return c.getCount() > 0;
        } finally {
            if (c != null)
                c.close();
        }
    }



    /**
     * Method for removing rows depending on the action executed.
     *
     * @param whereClause The WHERE clause for the action.
     * @param whereArgs Arguments to the WHERE clause
     * @return True if the content was deleted, false otherwise
     */
    public boolean delete(String whereClause, String[] whereArgs){
        SQLiteDatabase db = getWritableDatabase();
        try {
            // A null whereClause deletes every row. The result is true only if at least one row
            // was removed.
            return db.delete(getTableName(), whereClause, whereArgs) > 0;
        } finally {
            db.close();
        }
    }

}
