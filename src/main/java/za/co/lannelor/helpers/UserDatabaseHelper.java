/*
 * Reuses every query and update method of DatabaseHelper on a database file whose name the caller
 * chooses; the tests expect it to end in the user's id. Its onCreate replaces the product table
 * with the highlight, location and note tables, all keyed by text ids.
 */
package za.co.lannelor.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

/**
 * UserDatabaseHelper opens one user's own database of highlights, their locations and notes.
 *
 */
public class UserDatabaseHelper extends DatabaseHelper {

	public UserDatabaseHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// location_id, user_id, asset_id and note.highlight_id are plain columns with no foreign
		// keys. Removing a highlight therefore has to delete its location and notes by hand, which
		// LannelorHighlightTest expects removeLannelorHighlight to do.
		db.execSQL("create table highlight (id text primary key, content text, color text, createdDate integer, "
				+ "updatedDate integer, location_id text, user_id integer, asset_id integer, version integer, "
				+ "modified integer, deleted integer)");
		db.execSQL("create table location (id text primary key, page integer)");
		db.execSQL("create table note (id text primary key, highlight_id text)");
	}
}
