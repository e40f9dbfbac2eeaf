/*
 * Reads the signed-in user's id from the application settings, so here being signed in means only
 * that the "user_id" key is present. getUserId cannot tell a missing key from a stored 0.
 */
package za.co.lannelor.managers;

import za.co.lannelor.LannelorApplication;

/**
 * UserManager holds the signed-in user, whose id is kept in the application settings.
 *
 */
public class UserManager {

	/** Settings key of the signed-in user's id **/
	private static final String USER_ID = "user_id";

	/**
	 * @return true if a user is signed in
	 */
	public boolean isUserSignedIn() {
		return LannelorApplication.getInstance().getSettings().contains(USER_ID);
	}

	/**
	 * @return the signed-in user's id, 0 when nobody is signed in
	 */
	public int getUserId() {
		return LannelorApplication.getInstance().getSettings().getInt(USER_ID, 0);
	}
}
