/*
 * Builds the library screen. Every entry of the downloaded-products settings is parsed from JSON
 * into a LannelorPDF and given its assets through loadAssets. The books are then sorted and shown
 * one row each in a ListView through FileAdapter. An entry that fails to parse or load is logged
 * under its key and left out, so one bad entry never empties the whole list.
 */
package za.co.lannelor;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

import za.co.lannelor.collectorseditioncookeryseries.R;

/**
 * LannelorMainActivity is the library screen: it lists the downloaded books.
 *
 */
public class LannelorMainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ObjectMapper mapper = new ObjectMapper();
		// An entry may carry more properties than a LannelorPDF reads back.
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

		// Each downloaded product is kept as JSON. loadAssets finds its file again.
		ArrayList<LannelorPDF> books = new ArrayList<LannelorPDF>();
		for (Map.Entry<String, ?> entry : LannelorApplication.getInstance().getDownloadedProductsSettings().getAll().entrySet()) {
			try {
				// getAll() types its values as ?, so String.valueOf turns any stored value into
				// text instead of casting. Text that is not JSON, such as "not a book", makes
				// readValue throw and is caught below.
				LannelorPDF book = mapper.readValue(String.valueOf(entry.getValue()), LannelorPDF.class);
				book.loadAssets(this);
				books.add(book);
			} catch (Exception e) {
				Log.e("LannelorMainActivity", entry.getKey() + "\t" + e.getMessage());
			}
		}
		// Uses LannelorPDF's own ordering, which compares product ids, so "a1" comes before "b2"
		// whatever order the settings map gives.
		Collections.sort(books);

		ListView listView = new ListView(this);
		listView.setAdapter(new FileAdapter(this, R.layout.book_image_title_display, getLayoutInflater(), books));
		setContentView(listView);
	}
}
