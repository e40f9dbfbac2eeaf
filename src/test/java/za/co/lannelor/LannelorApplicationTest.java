/*
 * Checks, under Robolectric, what LannelorApplication sets up and reads. Robolectric gives each
 * test a new application, so settings written in one test do not reach the others. The first test
 * also shows the required order: the user database exists only after a user_id is stored and
 * onCreate runs again, or after initialiseUserDatabase is called.
 */
package za.co.lannelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LannelorApplicationTest {

	private final LannelorApplication app = (LannelorApplication) RuntimeEnvironment.getApplication();

	@Test
	public void startsWithItsSettingsManagersAndDatabases() {
		assertSame(app, LannelorApplication.getInstance());
		assertNotNull(app.getSettings());
		assertNotNull(app.getDownloadedProductsSettings());
		assertNotNull(app.getUserManager());
		assertNotNull(app.getStoreManager());
		assertTrue(app.getDatabaseHelper().getWritableDatabase().isOpen());
		// Nobody is signed in yet, so no user database is opened at start.
		assertNull(app.getUserDatabaseHelper());

		app.getSettings().edit().putInt("user_id", 7).commit();
		// onCreate is run again by hand so that it sees the user_id stored just before.
		app.onCreate();
		assertTrue(app.getUserDatabaseHelper().getWritableDatabase().isOpen());

		app.initialiseUserDatabase(9);
		// Switching users opens another file, named after the user, here ending in 9.
		assertTrue(app.getUserDatabaseHelper().getDatabaseName().endsWith("9"));
	}

	@Test
	public void readsItsConfiguration() {
		assertTrue(app.isStore());
		assertFalse(app.isReader());
		assertFalse(app.isLannelorViewer());
		assertTrue(app.isEmailingScreenshotsEnabled());
		// These expected values come from this build's configuration resources.
		assertEquals("1.0", app.getApplicationVersion());
		assertEquals("za.co.lannelor.collectorseditioncookeryseries", app.getApplicationId());

		assertTrue(app.isGoogleAnalyticsEnabled());
		// The analytics switch is read from the default shared preferences, not from getSettings;
		// it is true until set otherwise.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("google_analytics_enabled", false).commit();
		assertFalse(app.isGoogleAnalyticsEnabled());
	}

	@Test
	public void makesTheInstallationUUIDOnce() {
		String uuid = app.getApplicationInstallationUUID();
		UUID.fromString(uuid);
		assertEquals(uuid, app.getApplicationInstallationUUID());
		// The UUID is kept under "application_uuid", which is why a second call returns the same
		// value.
		assertEquals(uuid, app.getSettings().getString("application_uuid", null));
	}

	@Test
	public void needsAnActiveNetwork() {
		assertTrue(app.isNetworkAvailable());
		// The Robolectric shadow removes the active network, which is all isNetworkAvailable needs
		// to answer false.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(app.isNetworkAvailable());
	}
}
