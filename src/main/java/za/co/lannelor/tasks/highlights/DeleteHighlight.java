/*
 * Runs on AsyncTask's background thread and returns false for any failure, including an empty ids
 * array, since the resulting exception is caught like the others.
 */
package za.co.lannelor.tasks.highlights;

import android.os.AsyncTask;
import android.util.Log;

import org.apache.commons.lang.StringUtils;

import za.co.lannelor.domain.LannelorHighlight;

/**
 * DeleteHighlight asks the highlight server to delete the highlight with the given id. Once the
 * server has deleted it, the stored highlight is removed too; otherwise it is left.
 *
 */
public class DeleteHighlight extends AsyncTask<String, Void, Boolean> {

	@Override
	protected Boolean doInBackground(String... ids) {
		try {
			// getResponseCode sends the request and waits for it. Dividing by 100 accepts any 2xx:
			// 204 gives 2 and passes, while 404 gives 4 and stops here with the local copy kept.
			if (SyncHighlight.openConnection(ids[0], "DELETE").getResponseCode() / 100 != 2)
				return false;

			LannelorHighlight.removeLannelorHighlight(ids[0]);
			return true;
		}
		catch (Exception e) {
			// Exceptions with no message, or only blanks, are dropped silently; either way the
			// task returns false.
			if(!StringUtils.isBlank(e.getMessage()))
				Log.e("DeleteHighlight", e.getMessage());
		}
		return false;
	}
}
