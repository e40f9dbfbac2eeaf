/*
 * Reads and deletes rows of the product table in the application database, which is shared by all
 * users and is not the user database.
 */
package za.co.lannelor.domain;

import android.database.Cursor;

import za.co.lannelor.LannelorApplication;
import za.co.lannelor.helpers.DatabaseHelper;

/**
 * Product is a product stored in the application database.
 *
 */
public class Product {

	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @param id of the product row
	 * @return the stored {@link Product}, or null if there is none
	 */
	public static Product findProductById(int id) {
		DatabaseHelper dh = LannelorApplication.getInstance().getDatabaseHelper();
		// rawQuery takes only string arguments, so the int id goes in as text; SQLite converts it
		// to match the integer id column, so 2 finds the row with id 2.
		Cursor result = dh.executeQuery("select id from product where id = ?", new String[] { String.valueOf(id) });
		Product product = null;
		if (result.moveToFirst()) {
			product = new Product();
			product.setId(result.getInt(0));
		}
		result.close();
		return product;
	}

	/**
	 * Deletes the stored product
	 * @param productId Product ID
	 */
	public static void removeProduct(String productId) {
		// Matches the text product_id column, not the integer id. Removing "p2" therefore deletes
		// the row stored with id 2 and product_id "p2".
		LannelorApplication.getInstance().getDatabaseHelper().deleteRow("product", "product_id = ?", productId);
	}
}
