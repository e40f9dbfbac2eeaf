/*
 * Holds a user id; the no-argument constructor takes the signed-in user's id, which UserManager
 * gives as 0 when nobody is signed in.
 */
package za.co.lannelor.domain;

import za.co.lannelor.LannelorApplication;

/**
 * User is a reader of the app.
 *
 */
public class User {

	private int id;

	/**
	 * The signed-in user
	 */
	public User() {
		this(LannelorApplication.getInstance().getUserManager().getUserId());
	}

	public User(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
