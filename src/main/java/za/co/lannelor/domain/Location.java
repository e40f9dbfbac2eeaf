/*
 * Maps one row of the location table in the signed-in user's database, its text id and page, to a
 * value that cannot be changed. Both static methods go through getUserDatabaseHelper, which is
 * null until a user database has been opened.
 */
package za.co.lannelor.domain;

import android.database.Cursor;

import za.co.lannelor.LannelorApplication;
import za.co.lannelor.helpers.UserDatabaseHelper;

/**
 * Location is the place of a highlight in a book, kept in the user's database.
 *
 */
public class Location {

	private String id;
	private int page;

	public Location(String id, int page) {
		this.id = id;
		this.page = page;
	}

	public String getId() {
		return id;
	}

	public int getPage() {
		return page;
	}

	/**
	 * @param id of the location
	 * @return the stored {@link Location}, or null if there is none
	 */
	public static Location findLocationById(String id) {
		UserDatabaseHelper dh = LannelorApplication.getInstance().getUserDatabaseHelper();
		Cursor result = dh.executeQuery("select page from location where id = ?", new String[] { id });
		// Only the first row is read; since id is the table's primary key, there is at most one.
		Location location = result.moveToFirst() ? new Location(id, result.getInt(0)) : null;
		// Closed only after the page has been copied out, because the cursor's values are
		// unreadable once it is closed.
		result.close();
		return location;
	}

	/**
	 * Deletes the stored location
	 * @param id of the location
	 */
	public static void removeLocation(String id) {
		LannelorApplication.getInstance().getUserDatabaseHelper().deleteRow("location", "id = ?", id);
	}
}
