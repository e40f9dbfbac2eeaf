/*
 * Reads and deletes rows of the note table in the signed-in user's database. Each Note it returns
 * links to its highlight by id alone, so a caller needing the highlight's content must look it up,
 * for example through findLannelorHighlightById.
 */
package za.co.lannelor.domain;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import za.co.lannelor.LannelorApplication;
import za.co.lannelor.helpers.UserDatabaseHelper;

/**
 * Note is a reader's note on a highlight, kept in the user's database.
 *
 */
public class Note {

	private String id;
	/** The highlight of the note, with its id only **/
	private LannelorHighlight highlight;

	public String getId() {
		return id;
	}

	public LannelorHighlight getHighlight() {
		return highlight;
	}

	/**
	 * @return every stored {@link Note}
	 */
	public static List<Note> findAllNotes() {
		UserDatabaseHelper dh = LannelorApplication.getInstance().getUserDatabaseHelper();
		// No placeholders, so null arguments; every note row is returned, with no user or product
		// filter.
		Cursor result = dh.executeQuery("select id, highlight_id from note", null);
		List<Note> notes = new ArrayList<Note>();
		while (result.moveToNext()) {
			Note note = new Note();
			note.id = result.getString(0);
			// Only the id is filled; every other field of this highlight keeps its default.
			note.highlight = new LannelorHighlight();
			note.highlight.setId(result.getString(1));
			notes.add(note);
		}
		result.close();
		return notes;
	}

	/**
	 * Deletes the stored note
	 * @param id of the note
	 */
	public static void removeNote(String id) {
		LannelorApplication.getInstance().getUserDatabaseHelper().deleteRow("note", "id = ?", id);
	}
}
