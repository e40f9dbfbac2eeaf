/*
 * Copies each regular file in the books directory into Downloads/PDFs. For each file it stores a
 * downloaded-products entry keyed by the file name without its extension, which serves as both
 * product id and title, with the copied file's length as asset_file_size so that loadAssets keeps
 * it. All entries are committed at once. Only then is the activity built, since its onCreate reads
 * the settings. Each row is then printed from the adapter's own view.
 */
package za.co.lannelor;

import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import za.co.lannelor.collectorseditioncookeryseries.R;

/**
 * Starts the app in its host, Robolectric, opens the library screen and prints what each row
 * shows. Run: mvn -B test -Dtest=StartLibrary -Dbooks=DIR
 * The book files in DIR (optional) are first put where finished downloads leave them, each with
 * its downloaded-products entry; without them the library of a new install is empty.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLibrary {

	@Test
	public void start() throws Exception {
		LannelorApplication app = LannelorApplication.getInstance();
		// Without -Dbooks there are no files, so the library starts empty; the File::isFile filter
		// skips subfolders.
		File[] books = System.getProperty("books") == null ? new File[0] : new File(System.getProperty("books")).listFiles(File::isFile);
		File downloads = new File(app.getFilesDir(), "Downloads/PDFs");
		downloads.mkdirs();
		SharedPreferences.Editor downloaded = app.getDownloadedProductsSettings().edit();
		for (File book : books) {
			Files.copy(book.toPath(), new File(downloads, book.getName()).toPath());
			// Removes only the last extension: "Soups.pdf" gives "Soups", "a.b.pdf" gives "a.b",
			// and a name with no dot stays as it is.
			String title = book.getName().replaceFirst("\\.[^.]*$", "");
			// LinkedHashMap keeps the properties in the order put, so the JSON is written in that
			// order.
			Map<String, String> product = new LinkedHashMap<String, String>();
			product.put("product_id", title);
			product.put("title", title);
			product.put("asset_url", book.getName());
			// The size is taken from the source file, so it equals the copy's size and loadAssets
			// does not treat the file as oversized.
			product.put("asset_file_size", String.valueOf(book.length()));
			downloaded.putString(title, new ObjectMapper().writeValueAsString(product));
		}
		downloaded.commit();

		LannelorMainActivity activity = Robolectric.buildActivity(LannelorMainActivity.class).setup().get();
		ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		ListAdapter rows = list.getAdapter();
		System.out.println("Library: " + rows.getCount() + " books");
		for (int i = 0; i < rows.getCount(); i++) {
			LannelorPDF book = (LannelorPDF) rows.getItem(i);
			TextView cell = (TextView) rows.getView(i, null, list).findViewById(R.id.grid_cell_view);
			// "(no file)" marks a row whose book file loadAssets did not find, such as a name that
			// its title does not map back to.
			System.out.println("  " + cell.getText() + (book.getPdfFile() == null ? "  (no file)" : ""));
		}
	}
}
