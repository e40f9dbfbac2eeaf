/*
 * Sends one stored highlight to the server as JSON with PUT on AsyncTask's background thread. Only
 * after a 2xx answer does it clear the row's modified flag. openConnection builds the
 * per-highlight URL and is shared with DeleteHighlight, so both tasks address the same resource.
 */
package za.co.lannelor.tasks.highlights;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.map.ObjectMapper;

import za.co.lannelor.LannelorApplication;
import za.co.lannelor.collectorseditioncookeryseries.R;
import za.co.lannelor.domain.LannelorHighlight;

/**
 * SyncHighlight sends the highlight with the given id to the highlight server. Once the server
 * has taken it, the stored highlight is no longer modified; otherwise it stays modified, to be
 * sent again.
 *
 */
public class SyncHighlight extends AsyncTask<String, Void, Boolean> {

	@Override
	protected Boolean doInBackground(String... ids) {
		// Looked up before any network work, so an unknown id returns false without a request.
		LannelorHighlight highlight = LannelorHighlight.findLannelorHighlightById(ids[0]);
		if (highlight == null)
			return false;

		try {
			HttpURLConnection connection = openConnection(ids[0], "PUT");
			// HttpURLConnection only allows writing a request body once output has been enabled,
			// and this must be done before getOutputStream.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			// Jackson writes the highlight's bean properties as the JSON body;
			// LannelorHighlightTest expects to see "content":"Salt" in it on the server.
			new ObjectMapper().writeValue(connection.getOutputStream(), highlight);
			// Dividing by 100 keeps any 2xx; any other answer leaves modified set, so the
			// highlight is sent again on a later sync.
			if (connection.getResponseCode() / 100 != 2)
				return false;

			ContentValues values = new ContentValues();
			// update changes only this column, unlike insertContentValues, which would replace the
			// whole row.
			values.put("modified", false);
			LannelorApplication.getInstance().getUserDatabaseHelper().updateContentValues("highlight", values, ids[0]);
			return true;
		}
		catch (Exception e) {
			if(!StringUtils.isBlank(e.getMessage()))
				Log.e("SyncHighlight", e.getMessage());
		}
		return false;
	}

	/**
	 * Opens a request about one highlight to the server that the app's settings name
	 * @param id of the highlight
	 * @param method of the request
	 */
	static HttpURLConnection openConnection(String id, String method) throws IOException {
		// The base URL comes from the highlight_server_url string resource; a trailing slash there
		// would give a double slash before "highlights".
		String server = LannelorApplication.getInstance().getString(R.string.highlight_server_url);
		// URLEncoder form-encodes the id, so "a b/c" becomes "a+b%2Fc" and stays a single path
		// segment.
		URL url = new URL(server + "/highlights/" + URLEncoder.encode(id, "UTF-8"));
		// openConnection does not connect yet, which is why the method can still be set here and
		// headers added by the callers.
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod(method);
		return connection;
	}
}
