/*
 * Owns the application database and, through the protected constructor, lends its query, insert,
 * update and delete methods to UserDatabaseHelper for other database files. Every method calls
 * getWritableDatabase, which opens the file on first use and runs onCreate if the file is new.
 * Callers pass table names and where clauses as raw SQL text, with values bound through '?'
 * arguments.
 */
package za.co.lannelor.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DatabaseHelper opens the application database, which holds the products, and gives the
 * query and update helpers that the user database shares.
 *
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Opens the application database
	 * @param context {@link Context} of application
	 */
	public DatabaseHelper(Context context) {
		// Database file "lannelor" at version 1 with the default cursor factory; nothing is opened
		// until the first getWritableDatabase call.
		this(context, "lannelor", null, 1);
	}

	protected DatabaseHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the file is first created. id is an integer primary key, so inserting
		// with the same id hits the conflict rule in insertContentValues.
		db.execSQL("create table product (id integer primary key, product_id text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each database has had one version only, so there is nothing to upgrade from.
	}

	/**
	 * @param sql query, with a '?' for each argument
	 * @param args arguments of the query, or null
	 * @return {@link Cursor} of the result
	 */
	public Cursor executeQuery(String sql, String[] args) {
		// The caller owns the returned cursor and must close it, as the domain finders do. args
		// may be null when the sql has no '?'.
		return getWritableDatabase().rawQuery(sql, args);
	}

	/**
	 * Inserts a row. A row with the same id is replaced.
	 * @return the row id, or -1 on failure
	 */
	public long insertContentValues(String table, ContentValues values) {
		// CONFLICT_REPLACE deletes the clashing row and inserts a new one, so columns left out of
		// values become null or their default instead of keeping their old values.
		return getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Updates the row with the given id
	 * @return the number of rows updated
	 */
	public int updateContentValues(String table, ContentValues values, String id) {
		// Only the columns in values change. The id goes in as text, which matches the text ids of
		// the user tables; 0 means no row had that id.
		return getWritableDatabase().update(table, values, "id = ?", new String[] { id });
	}

	/**
	 * Deletes the rows that match where, with a '?' in it for each argument
	 * @return the number of rows deleted
	 */
	public int deleteRow(String table, String where, String... args) {
		// The number of args must equal the number of '?' in where; a null where deletes every
		// row, just as deleteAll does.
		return getWritableDatabase().delete(table, where, args);
	}

	/**
	 * Deletes every row of the table
	 * @return the number of rows deleted
	 */
	public int deleteAll(String table) {
		return getWritableDatabase().delete(table, null, null);
	}
}
