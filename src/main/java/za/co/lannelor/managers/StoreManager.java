/*
 * Answers every entitlement query with false, whatever the product id, null included, since the
 * argument is never read.
 */
package za.co.lannelor.managers;

/**
 * Billing stand-in: no app store is reached here, so every product is unpaid. Only a test may
 * hand the application another StoreManager (LannelorApplication.setStoreManager).
 *
 */
public class StoreManager {

	/**
	 * @param productId Product ID
	 * @return true if the store entitles the user to the product; never, in this stand-in
	 */
	public boolean haveEntitledProduct(String productId) {
		return false;
	}
}
