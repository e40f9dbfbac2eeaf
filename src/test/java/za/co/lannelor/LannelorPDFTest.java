/*
 * Checks the library screen and LannelorPDF. Test files are written into the directory loadAssets
 * searches, and downloaded-products entries are stored as the app stores them. The activity is
 * then built as Android would build it and its adapter rows are read back. Other tests cover
 * loadAssets alone: a missing file, a title with a slash, and a file whose size differs from the
 * entry. The rest cover the price, entitlement, in-app purchase id and comparison rules of
 * LannelorPDF.
 */
package za.co.lannelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import za.co.lannelor.collectorseditioncookeryseries.R;
import za.co.lannelor.domain.Product;
import za.co.lannelor.managers.StoreManager;
import za.co.lannelor.view.GridCellView;

@RunWith(RobolectricTestRunner.class)
public class LannelorPDFTest {

	private final LannelorApplication app = (LannelorApplication) RuntimeEnvironment.getApplication();
	/**
	 * The folder under the app's files directory where loadAssets looks for book files.
	 */
	private final File downloads = new File(app.getFilesDir(), "Downloads/PDFs");

	/** Leaves a downloaded file of the given size, as a finished download does **/
	private File download(String name, int size) throws Exception {
		downloads.mkdirs();
		// Only the length of the zero bytes matters, since loadAssets compares it with
		// asset_file_size.
		return Files.write(new File(downloads, name).toPath(), new byte[size]).toFile();
	}

	/**
	 * asset_file_size is text, as in the stored JSON, and the URL is built from the product id.
	 */
	private LannelorPDF book(String productId, String title, String size) {
		LannelorPDF book = new LannelorPDF();
		book.setProduct_id(productId);
		book.setTitle(title);
		book.setAsset_url("https://books/" + productId + ".pdf");
		book.setAsset_file_size(size);
		return book;
	}

	/** Opens the library screen as Android starts it **/
	private ListView library() {
		// setup runs create, start and resume, so onCreate has already set the ListView as
		// content.
		LannelorMainActivity activity = Robolectric.buildActivity(LannelorMainActivity.class).setup().get();
		// setContentView puts the ListView as the only child of the content frame.
		return (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void libraryListsTheDownloadedBooksInProductIdOrder() throws Exception {
		File soups = download("Soups.pdf", 3);
		download("Breads.pdf", 4);
		// "x" is not JSON, so the activity logs it and skips it, leaving two rows; "a1" is listed
		// first because of its product id, although "b2" was stored first.
		app.getDownloadedProductsSettings().edit()
				.putString("b2", "{\"product_id\":\"b2\",\"title\":\"Soups\",\"asset_url\":\"https://books/b2.pdf\",\"asset_file_size\":\"3\"}")
				.putString("a1", "{\"product_id\":\"a1\",\"title\":\"Breads\",\"asset_url\":\"https://books/a1.pdf\",\"asset_file_size\":\"4\",\"paidProduct\":true}")
				.putString("x", "not a book").commit();

		ListView list = library();
		ListAdapter adapter = list.getAdapter();

		assertEquals(2, adapter.getCount());
		String[] titles = { "Breads", "Soups" };
		for (int i = 0; i < titles.length; i++) {
			View row = adapter.getView(i, null, list);
			assertEquals(titles[i], ((GridCellView) row.findViewById(R.id.grid_cell_view)).getText().toString());
			// The library rows keep their delete icon hidden.
			assertEquals(View.INVISIBLE, row.findViewById(R.id.icon_delete).getVisibility());
		}
		// Row 1 is "b2", and loadAssets matched it to Soups.pdf through its title and its size of
		// 3 bytes.
		assertEquals(soups, ((LannelorPDF) adapter.getItem(1)).getPdfFile());
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void libraryShowsLargeRowsOnATablet() {
		app.getDownloadedProductsSettings().edit()
				.putString("a1", "{\"product_id\":\"a1\",\"title\":\"Breads\",\"asset_url\":\"https://books/a1.pdf\"}").commit();
		ListView list = library();
		GridCellView cell = (GridCellView) list.getAdapter().getView(0, null, list).findViewById(R.id.grid_cell_view);
		// Dividing the pixel text size by scaledDensity gives it back in sp: 26 on a tablet.
		assertEquals(26f, cell.getTextSize() / app.getResources().getDisplayMetrics().scaledDensity, 0.01f);
	}

	@Test
	public void loadAssetsChecksTheDownloadedFile() throws Exception {
		LannelorPDF missing = book("p0", "Soups", "3");
		// No file has been written for "Soups", so nothing is found and the book has no file.
		missing.loadAssets(app);
		assertNull(missing.getPdfFile());

		// The expected name shows the title's slash written as "fs_" in the file name:
		// "Salt/Pepper" is looked up as "Saltfs_Pepper.pdf".
		File salt = download("Saltfs_Pepper.pdf", 3);
		LannelorPDF slashed = book("p1", "Salt/Pepper", "3");
		slashed.loadAssets(app);
		assertEquals(salt, slashed.getPdfFile());

		// A product row with product_id "p2" is stored first, so that its removal can be seen
		// afterwards.
		ContentValues product = new ContentValues();
		product.put("id", 2);
		product.put("product_id", "p2");
		app.getDatabaseHelper().insertContentValues("product", product);
		// 9 bytes against a declared size of 5: loadAssets deletes the file and the product row,
		// and gives no file.
		File oversized = download("Stews.pdf", 9);
		LannelorPDF stews = book("p2", "Stews", "5");
		stews.loadAssets(app);
		assertNull(stews.getPdfFile());
		assertFalse(oversized.exists());
		assertNull(Product.findProductById(2));
	}

	@Test
	public void showsThePriceOfAPaidBookUntilItIsBought() {
		LannelorPDF book = book("Book1", "Breads", "4");
		// The price shows only for a paid book that has not been purchased: unpaid gives false,
		// paid gives true, and paid and purchased gives false.
		assertFalse(book.isShowPrice());
		book.setPaidProduct(true);
		assertTrue(book.isShowPrice());
		book.setPurchased(true);
		assertFalse(book.isShowPrice());

		book.setPurchased(false);
		// The anonymous subclass entitles only "Book1"; being entitled hides the price even though
		// purchased is false.
		app.setStoreManager(new StoreManager() {
			@Override
			public boolean haveEntitledProduct(String productId) {
				return productId.equals("Book1");
			}
		});
		assertTrue(book.isEntitled());
		assertFalse(book.isShowPrice());
	}

	@Test
	public void namesItsInAppPurchaseAndComparesByProductId() {
		LannelorPDF book = book("Book1", "Breads", "4");
		// Built from the application id, ".nciap." and the lower-cased IAP id, which falls back to
		// the product id while no IAP id is set.
		assertEquals("za.co.lannelor.collectorseditioncookeryseries.nciap.book1", book.getFullIapId());
		book.setIapId("Iap2");
		assertEquals("za.co.lannelor.collectorseditioncookeryseries.nciap.iap2", book.getFullIapId());
		book.setIapId(" ");
		// A blank IAP id gives null instead of falling back to the product id.
		assertNull(book.getFullIapId());

		// Equality and hashCode ignore the case of the product id and the other fields, and
		// compareTo follows the same rule, so "Book1" sorts before "book2".
		LannelorPDF same = book("BOOK1", "Other", "1");
		assertEquals(book, same);
		assertEquals(book.hashCode(), same.hashCode());
		assertTrue(book.compareTo(book("book2", "Other", "1")) < 0);
	}
}
