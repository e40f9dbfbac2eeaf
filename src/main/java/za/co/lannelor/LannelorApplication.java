package za.co.lannelor;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.Menu;

import java.util.UUID;

import org.apache.commons.lang.StringUtils;

import za.co.lannelor.collectorseditioncookeryseries.R;
import za.co.lannelor.helpers.DatabaseHelper;
import za.co.lannelor.helpers.UserDatabaseHelper;
import za.co.lannelor.managers.StoreManager;
import za.co.lannelor.managers.UserManager;

/**
 * The LannelorApplication class represents the state of this application. It contains all of the
 * members for managing the user state including the {@link DatabaseHelper}, {@link UserDatabaseHelper},
 * and {@link SharedPreferences}
 *
 */
public class LannelorApplication extends Application {

	/** Application singleton **/
	private static LannelorApplication sInstance;

	/** {@link SharedPreferences} for the application generated settings**/
	private SharedPreferences mSettings;

	/** {@link SharedPreferences} for the downloaded products settings**/
	private SharedPreferences downloadedProductsSettings;

	/** {@link UserDatabaseHelper}**/
	private UserDatabaseHelper mUserDatabaseHelper;

	/** {@link UserManager} **/
	private UserManager mUserManager;

	/** {@link DatabaseHelper} **/
	private DatabaseHelper mDatabaseHelper;

	/** {@link StoreManager} **/
	private StoreManager mStoreManager;

	/** Application {@link Menu} **/
	private Menu activityMenu;

	/**
	 * Returns the singleton instance of this application from shared context.
	 * @return Singleton Instance
	 */
	public static LannelorApplication getInstance() {
		return sInstance;
	}

	/**
	 * Implement onCreate() method of superclass {@link Application}, storing a
	 * reference to this instance (Singleton instance), Retrieving and storing the {@link SharedPreferences}
	 * for this particular {@code Application} and creating instances of {@link UserManager}, {@link StoreManager},
	 * and {@link DatabaseHelper}.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		// getInstance() returns null until this line runs, so it has to come before anything that
		// might call back into the application.
		sInstance = this;
		// The hook runs before the preferences and managers below exist, so an override sees null
		// from getSettings(), getUserManager() and getStoreManager().
		initializeInstance();

		// This file also stores the installation UUID under "application_uuid".
		this.mSettings = getSharedPreferences("lannelor_prefs", Context.MODE_PRIVATE);
		this.downloadedProductsSettings = getSharedPreferences("downloaded_products", Context.MODE_PRIVATE);

		this.mUserManager = new UserManager();
		this.mStoreManager = new StoreManager();

		//Load application database
		this.mDatabaseHelper = new DatabaseHelper(this);

		// A signed-in user also needs the user specific database
		if(getUserManager().isUserSignedIn()) {
			// Without a signed-in user, getUserDatabaseHelper() stays null until
			// initialiseUserDatabase() is called later.
			initialiseUserDatabase(getUserManager().getUserId());
		}
	}

	/**
	 * Overridable method to add additional initialization functionality
	 * on {@link LannelorApplication}.
	 */
	protected void initializeInstance() {}

	/**
	 * @return The application mode is either 'store' or 'reader'
	 */
	public String getAppMode() {
		return getString(R.string.app_mode);
	}

	/**
	 * @return true if the app_mode is 'store'
	 */
	public boolean isStore() {
		// Exact, case-sensitive match. For any app_mode other than "store" or "reader", both
		// isStore() and isReader() return false.
		return StringUtils.equals(LannelorApplication.getInstance().getAppMode(), "store");
	}

	/**
	 * @return true if the app_mode is 'reader' (non-store app)
	 */
	public boolean isReader() {
		return StringUtils.equals(LannelorApplication.getInstance().getAppMode(), "reader");
	}

	/**
	 * @return {String} of application version name
	 */
	public String getApplicationVersion() {
		// Returns an empty string, not null, when the package lookup fails.
		String v = "";
		try {
			v = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return v;
	}

	/**
	 * @return {String} of uuid of application
	 */
	public String getApplicationInstallationUUID() {
		String applicationInstallationUUID = getSettings().getString("application_uuid", null);
		// Created on the first call only. It is then written with commit(), which writes
		// synchronously, so later calls and later launches read back the same value.
		if (applicationInstallationUUID == null) {
			applicationInstallationUUID = UUID.randomUUID().toString();
			setApplicationInstallationUUID(applicationInstallationUUID);
		}
		return applicationInstallationUUID;
	}

	/**
	 * Set uuid for application
	 * @param String of uuid
	 */
	public void setApplicationInstallationUUID(String applicationInstallationUUID) {
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putString("application_uuid", applicationInstallationUUID);
		editor.commit();
	}

	/**
	 * @return {String} application id
	 */
	public String getApplicationId() {
		return getString(R.string.applicationId);
	}

	/**
	 * @return true if this app is a LannelorViewer application type
	 */
	public boolean isLannelorViewer() {
		// parseBoolean gives true only for "true", in any case. Any other resource value reads as
		// false.
		return Boolean.parseBoolean(getString(R.string.lannelorViewer));
	}

	/**
	 * Checks if a network connection is available
	 * @return boolean to indicate if network connection is available
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// Any active network counts as available. The connection state inside NetworkInfo is not
		// consulted.
		return activeNetworkInfo != null;
	}

	/**
	 * Replaces any user database helper held before.
	 */
	public void initialiseUserDatabase(int userId) {
		// Load user specific database
		mUserDatabaseHelper = new UserDatabaseHelper(this, "5n@ppl1fy_U5er_" + userId,
				null, 10);
	}

	/**
	 * @return {@link SharedPreferences} from the application settings.
	 */
	public SharedPreferences getSettings() {
		return this.mSettings;
	}
	
	/**
	 * @return SharedPreferences of the downloaded products
	 */
	public SharedPreferences getDownloadedProductsSettings(){
		return this.downloadedProductsSettings;
	}

	/**
	 * @return {@link UserManager} for this Application.
	 */
	public UserManager getUserManager() {
		return this.mUserManager;
	}

	/**
	 * @return {@link DatabaseHelper} for this Application.
	 */
	public DatabaseHelper getDatabaseHelper() {
		return this.mDatabaseHelper;
	}

	/**
	 * @return {@link UserDatabaseHelper} for this Application.
	 */
	public UserDatabaseHelper getUserDatabaseHelper() {
		return this.mUserDatabaseHelper;
	}

	/**
	 * Sets the {@link UserDatabaseHelper} for this Application.
	 * @param mUserDatabaseHelper. The new {@link UserDatabaseHelper} object.
	 */
	public void setUserDatabaseHelper(UserDatabaseHelper mUserDatabaseHelper) {
		this.mUserDatabaseHelper = mUserDatabaseHelper;
	}

	/**
	 * @return {@link StoreManager} for this Application.
	 */
	public StoreManager getStoreManager() {
		return this.mStoreManager;
	}

	/**
	 * Sets the {@link StoreManager} for this Application.
	 * @param mStoreManager. The new {@link StoreManager} object.
	 */
	public void setStoreManager(StoreManager mStoreManager) {
		this.mStoreManager = mStoreManager;
	}
	
	/**
	 * Determine if Google Analytics is enabled in this App
	 * @return {boolean} - true if Google Analytics is enabled
	 */
	public boolean isGoogleAnalyticsEnabled() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Reads the default shared preferences, not mSettings. If the key was never written, the
		// result is true.
		return preferences.getBoolean("google_analytics_enabled", true);
	}
	
	/**
	 * Determine if emailing of PDF screenshots is enabled in this App
	 * @return {boolean} - true if Emailing is enabled
	 */
	public boolean isEmailingScreenshotsEnabled() {
		// True only when the resource text is "true", ignoring case.
		return Boolean.parseBoolean(getString(R.string.enableEmailingScreenshots));
	}

	public Menu getActivityMenu() {
		return activityMenu;
	}

	public void setActivityMenu(Menu activityMenu) {
		this.activityMenu = activityMenu;
	}
}
