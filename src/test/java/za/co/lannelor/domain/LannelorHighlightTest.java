/*
 * Checks, under Robolectric, how LannelorHighlight stores, filters, orders, removes and syncs
 * highlights in the user database. Each test runs as user 7 with that user's database open. The
 * helper stores a location row first, as a highlight links to its location by id. The sync test
 * starts HighlightServer on the port of the configured server URL. Each sync waits until one more
 * AsyncTask pool task has completed, then checks the server's map and the local row.
 */
package za.co.lannelor.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.os.AsyncTask;

import java.net.URI;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import za.co.lannelor.LannelorApplication;
import za.co.lannelor.collectorseditioncookeryseries.R;
import za.co.lannelor.helpers.UserDatabaseHelper;
import za.co.lannelor.stubs.HighlightServer;

@RunWith(RobolectricTestRunner.class)
public class LannelorHighlightTest {

	private final LannelorApplication app = (LannelorApplication) RuntimeEnvironment.getApplication();
	private UserDatabaseHelper dh;

	/**
	 * The domain finders need getUserDatabaseHelper to be open, and new User() reads this user_id,
	 * so both are set before each test.
	 */
	@Before
	public void signIn() {
		app.getSettings().edit().putInt("user_id", 7).commit();
		app.initialiseUserDatabase(7);
		dh = app.getUserDatabaseHelper();
	}

	/** A highlight of the signed-in user, its location stored as the reader stores it **/
	private LannelorHighlight highlight(String id, String content, int page, int assetId) {
		// A random id keeps each helper call from replacing an earlier location row.
		String locationId = UUID.randomUUID().toString();
		ContentValues location = new ContentValues();
		location.put("id", locationId);
		location.put("page", page);
		dh.insertContentValues("location", location);

		LannelorHighlight highlight = new LannelorHighlight();
		highlight.setId(id);
		highlight.setContent(content);
		highlight.setCreatedDate(new Date());
		highlight.setUpdatedDate(new Date());
		highlight.setLocation(new Location(locationId, page));
		highlight.setCreatedBy(new User());
		Product asset = new Product();
		asset.setId(assetId);
		highlight.setAsset(asset);
		return highlight;
	}

	@Test
	public void addsAndFindsTheUsersHighlights() {
		// An empty id gets a random UUID; a newly added highlight starts modified and not deleted.
		LannelorHighlight added = LannelorHighlight.addLannelorHighlight(highlight("", "Salt", 3, 1));
		UUID.fromString(added.getId());
		assertEquals("Salt", added.getContent());
		assertEquals(3, added.getLocation().getPage());
		assertTrue(added.isModified());
		assertFalse(added.isDeleted());

		// Adding an id that already exists gives null, unless the second argument is true, in
		// which case the stored highlight is replaced by "Pepper".
		assertNull(LannelorHighlight.addLannelorHighlight(highlight(added.getId(), "Pepper", 3, 1)));
		assertEquals("Pepper", LannelorHighlight.addLannelorHighlight(highlight(added.getId(), "Pepper", 3, 1), true).getContent());

		// User 8's highlight is stored and found by its id, but findAll returns only the signed-in
		// user's, so the count is 1.
		LannelorHighlight others = highlight("h8", "Other", 1, 1);
		others.setCreatedBy(new User(8));
		LannelorHighlight.addLannelorHighlight(others);
		assertNotNull(LannelorHighlight.findLannelorHighlightById("h8"));

		assertEquals(1, LannelorHighlight.findAllLannelorHighlights().size());
		assertEquals(added, LannelorHighlight.findLannelorHighlightsForProduct(1).get(0));
		assertEquals(0, LannelorHighlight.findLannelorHighlightsForProduct(2).size());
		// The modified and deleted filters split one product's highlights by flag: the new
		// highlight is modified and not deleted.
		assertEquals(1, LannelorHighlight.findLannelorHighlightsForProductByModified(1, true).size());
		assertEquals(0, LannelorHighlight.findLannelorHighlightsForProductByModified(1, false).size());
		assertEquals(1, LannelorHighlight.findLannelorHighlightsForProductByDeleted(1, false).size());
		assertEquals(0, LannelorHighlight.findLannelorHighlightsForProductByDeleted(1, true).size());
	}

	@Test
	public void updatesAndRemovesHighlights() {
		LannelorHighlight saved = LannelorHighlight.addLannelorHighlight(highlight("h1", "Salt", 3, 1));
		saved.setContent("Sugar");
		saved.setDeleted(true);
		LannelorHighlight updated = LannelorHighlight.updateLannelorHighlight(saved);
		assertEquals("Sugar", updated.getContent());
		assertTrue(updated.isDeleted());

		// The note refers to "h1", so removing the highlight must also remove it, along with the
		// location row.
		ContentValues note = new ContentValues();
		note.put("id", "n1");
		note.put("highlight_id", "h1");
		dh.insertContentValues("note", note);
		LannelorHighlight.removeLannelorHighlight("h1");
		assertNull(LannelorHighlight.findLannelorHighlightById("h1"));
		assertTrue(Note.findAllNotes().isEmpty());
		assertNull(Location.findLocationById(saved.getLocation().getId()));
	}

	@Test
	public void clearsOneProductsRecordsOrTheTable() {
		LannelorHighlight.addLannelorHighlight(highlight("h1", "Salt", 3, 1));
		LannelorHighlight kept = LannelorHighlight.addLannelorHighlight(highlight("h2", "Pepper", 4, 2));

		// Only product 1's highlights go; "h2" belongs to asset 2 and stays, equal to the one
		// stored.
		LannelorHighlight.clearAssetRecords(1);
		assertNull(LannelorHighlight.findLannelorHighlightById("h1"));
		assertEquals(kept, LannelorHighlight.findLannelorHighlightById("h2"));

		LannelorHighlight.clearTable();
		assertTrue(LannelorHighlight.findAllLannelorHighlights().isEmpty());
	}

	@Test
	public void ordersByPageThenContent() {
		LannelorHighlight salt = highlight("h1", "salt", 3, 1);
		// Pages decide first and give exactly 1 or -1: page 3 against 2 gives 1, and against 4
		// gives -1.
		assertEquals(1, salt.compareTo(highlight("h2", "Zest", 2, 1)));
		assertEquals(-1, salt.compareTo(highlight("h3", "Avocado", 4, 1)));
		// Equal pages fall back to content, compared without case, since "salt" comes before
		// "Sugar" only when case is ignored.
		assertTrue(salt.compareTo(highlight("h4", "Sugar", 3, 1)) < 0);
	}

	/** Starts a sync and waits for its background task to finish **/
	private void inBackground(Runnable sync) throws InterruptedException {
		// The cast to ThreadPoolExecutor is needed to read its completed-task count.
		ThreadPoolExecutor executor = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long done = executor.getCompletedTaskCount();
		sync.run();
		// Polls at most 2000 times 10 ms, that is 20 seconds, then returns even if no task has
		// completed, so a hung sync fails at the assertions, not here.
		for (int i = 0; i < 2000 && executor.getCompletedTaskCount() == done; i++)
			Thread.sleep(10);
	}

	@Test
	public void syncsHighlightsWithTheServer() throws Exception {
		LannelorHighlight.addLannelorHighlight(highlight("h1", "Salt", 3, 1));
		// The server takes its port from the app's configured URL, so that the app's requests
		// reach it.
		HighlightServer server = new HighlightServer(URI.create(app.getString(R.string.highlight_server_url)).getPort());
		try {
			inBackground(() -> LannelorHighlight.syncHighlight("h1"));
			assertTrue(server.highlights.get("h1").contains("\"content\":\"Salt\""));
			assertFalse(LannelorHighlight.findLannelorHighlightById("h1").isModified());

			inBackground(() -> LannelorHighlight.syncDeleteHighlight("h1"));
			assertFalse(server.highlights.containsKey("h1"));
			assertNull(LannelorHighlight.findLannelorHighlightById("h1"));
		} finally {
			// Stops in finally so the port is freed even when an assertion fails.
			server.stop();
		}

		// The server is stopped, so the PUT fails and "h2" stays modified for a later sync.
		LannelorHighlight.addLannelorHighlight(highlight("h2", "Pepper", 3, 1));
		inBackground(() -> LannelorHighlight.syncHighlight("h2"));
		assertTrue(LannelorHighlight.findLannelorHighlightById("h2").isModified());
	}
}
