/*
 * LannelorHighlight is a text highlight stored in the local SQLite table "highlight", and this
 * class also holds the static methods that read, add, update and delete those rows. Each load runs
 * a query, skips rows whose user_id differs from the id of a fresh User, and rebuilds each row
 * into an object with its Product and Location attached. Each add or update sets the modified flag
 * before writing and then reloads the row by id. The sync methods start background tasks, and a
 * 20-second timer cancels any task still running.
 */
package za.co.lannelor.domain;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import za.co.lannelor.LannelorApplication;
import za.co.lannelor.helpers.UserDatabaseHelper;
import za.co.lannelor.tasks.highlights.DeleteHighlight;
import za.co.lannelor.tasks.highlights.SyncHighlight;

/**
 * Jackson leaves the local modified and deleted flags out of JSON mapping, so only the other
 * properties travel as JSON.
 */
@JsonIgnoreProperties({"modified", "deleted"})
public class LannelorHighlight implements Comparable<LannelorHighlight>{
	
	// Five fixed highlight colours, each carrying a six-character code that getCode returns; the
	// color field below holds a plain String, not this enum.
	public static enum HighlightColor {
		COLOR1("eee28b"), 
		COLOR2("d4f28b"), 
		COLOR3("adcaf5"), 
		COLOR4("c69adb"), 
		COLOR5("f89fc9");
	
		private String code;

	    HighlightColor(String code) {
	        this.code = code;
	    }

	    public String getCode() {
	        return code;
	    }
	};
	
	// The text id: add assigns a random UUID string when it is blank, and equals and hashCode
	// depend only on it.
	private String id;
	private String content;
	private String color;
	// Stored as epoch milliseconds through getTime and read back with new Date(long), so a null
	// date makes add or update throw, which is logged, and the method returns null.
	private Date createdDate;
	private Date updatedDate;
	private Location location;
	private User createdBy;
	private Product asset;
	private int version;
	// Written to SQLite as 1 or 0 and read back as a test against non-zero; add and update always
	// set it to true before writing.
	private boolean modified;
	private boolean deleted;
	// None of the loaders in this class set the notes, so a loaded highlight has null here unless
	// a caller sets it.
	private List<Note> notes;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public Date getCreatedDate() {
		return createdDate;
	}
	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}
	public Date getUpdatedDate() {
		return updatedDate;
	}
	public void setUpdatedDate(Date updatedDate) {
		this.updatedDate = updatedDate;
	}
	public User getCreatedBy() {
		return createdBy;
	}
	public void setCreatedBy(User createdBy) {
		this.createdBy = createdBy;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public Product getAsset() {
		return asset;
	}

	public void setAsset(Product asset) {
		this.asset = asset;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public boolean isModified() {
		return modified;
	}
	public void setModified(boolean modified) {
		this.modified = modified;
	}
	public boolean isDeleted() {
		return deleted;
	}
	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
	
	public List<Note> getNotes() {
        return notes;
    }
    public void setNotes(List<Note> notes) {
        this.notes = notes;
    }		

    // Shared loader for every list query: it adds the optional where clause to a select over the
    // whole table and keeps only matching user rows. For example, where "asset_id = '7'" gives
    // "select * from highlight where asset_id = '7'". It returns an empty list, never null, when
    // there is no helper or an error occurs.
    private static ArrayList<LannelorHighlight> findLannelorHighlightsWhere(String where) {
		
		ArrayList<LannelorHighlight> highlightList = new ArrayList<LannelorHighlight>();
		
		UserDatabaseHelper dh = LannelorApplication.getInstance().getUserDatabaseHelper();

		String select = "select * from highlight";
		// A null or empty clause leaves the select without a where part, so every row is read.
		if (where != null && !where.equals(""))
			select = select + " where " + where;
		
		if(dh == null)
			return new ArrayList<LannelorHighlight>();
		
		User user = new User();
		
		Cursor result = dh.executeQuery(select, null);

		try {
			result.moveToFirst();
			
			//Iterate through the resultset
			while (!result.isAfterLast()) {
				
				// Rows whose user_id differs from the id of the freshly built User are skipped, so
				// the where clause alone does not decide which rows come back.
				int userId = result.getInt(result.getColumnIndex("user_id"));
	        	if(userId != user.getId()) {
	        		result.moveToNext();
	        		continue;
	        	}
	        	
	        	// A failure while building one row is logged and only that row is dropped; the
	        	// moveToNext after this block still runs, so the loop keeps advancing.
	        	try {
					LannelorHighlight highlight = new LannelorHighlight();
		        	
		        	highlight.setId(result.getString(result.getColumnIndex("id")));
		        	highlight.setContent(result.getString(result.getColumnIndex("content")));
		        	highlight.setColor(result.getString(result.getColumnIndex("color")));		        	
		        	
		        	highlight.setCreatedDate(new Date(result.getLong(result.getColumnIndex("createdDate"))));
		        	highlight.setUpdatedDate(new Date(result.getLong(result.getColumnIndex("updatedDate"))));
		        		        	
		        	highlight.setVersion(result.getInt(result.getColumnIndex("version")));
					highlight.setModified(result.getInt(result.getColumnIndex("modified")) != 0);
					highlight.setDeleted(result.getInt(result.getColumnIndex("deleted")) != 0);
					
					// Every highlight in the list shares the same User instance created above.
					highlight.setCreatedBy(user);
					
					//Find product by id or create new one
					Product asset = Product.findProductById(result.getInt(result.getColumnIndex("asset_id")));
					// With no stored Product for asset_id, a placeholder Product carrying only
					// that id is attached, so getAsset() is never null for a loaded row and later
					// writes can read its id.
					if(asset == null) {
						asset = new Product();
						asset.setId(result.getInt(result.getColumnIndex("asset_id")));
					}
					highlight.setAsset(asset);
					
					Location location = Location.findLocationById(result.getString(result.getColumnIndex("location_id")));										
					highlight.setLocation(location);
					
					highlightList.add(highlight);
					
				} catch (Exception e) {
					if(!StringUtils.isBlank(e.getMessage()))					
						Log.e("LannelorHighlight", e.getMessage());
				}		        	
	        	
	            result.moveToNext();
			}
		}
		catch (Exception e) {
			if(!StringUtils.isBlank(e.getMessage()))
				Log.e("LannelorHighlight", e.getMessage());
		}
		
		// Cleanup comes after the outer catch, so the cursor and helper are closed even when
		// iteration failed and was logged.
		if(result != null)
			result.close();
		if(dh != null)
			dh.close();
		
		return highlightList;
	}
	
	public static List<LannelorHighlight> findAllLannelorHighlights() {
		
		return findLannelorHighlightsWhere(null);
	}
	
	public static List<LannelorHighlight> findLannelorHighlightsForProduct(int intProductId) {
				
		String where = "asset_id = '" + intProductId + "'";
				
		return findLannelorHighlightsWhere(where);
	}
	
	public static List<LannelorHighlight> findLannelorHighlightsForProductByModified(int intProductId, boolean modified) {
		
		// For product 42 with modified true the clause is "asset_id = '42' AND modified = 1"; the
		// flag becomes the same 1 or 0 that add and update store.
		String where = "asset_id = '" + intProductId + "' AND modified = " + (modified ? 1 : 0);
				
		return findLannelorHighlightsWhere(where);
	}

    public static List<LannelorHighlight> findLannelorHighlightsForProductByDeleted(int intProductId, boolean deleted) {

        String where = "asset_id = '" + intProductId + "' AND deleted = " + (deleted ? 1 : 0);

        return findLannelorHighlightsWhere(where);
    }

	public static LannelorHighlight findLannelorHighlightById(String id) {
		
		UserDatabaseHelper dh = LannelorApplication.getInstance().getUserDatabaseHelper();		
		// sqlEscapeString wraps the id in single quotes and doubles any quote inside it;
		// String.valueOf turns a null id into the text null.
		String select = "select * from highlight where id = " + DatabaseUtils.sqlEscapeString(String.valueOf(id));
		
		if(dh == null)			
			return null;
		
		Cursor result = dh.executeQuery(select, null);
				
		LannelorHighlight savedHighlight = null;
		
		try {
			// When no row matches, moveToFirst leaves the cursor past the end, the following
			// getInt throws, and the catch makes the method return null.
			result.moveToFirst();
			
        	int userId = result.getInt(result.getColumnIndex("user_id"));
        	// Unlike the list loader, this builds the User from the stored user_id and applies no
        	// user filter, so any row with this id is returned.
        	User user = new User(userId);
        	        	
        	savedHighlight = new LannelorHighlight();
        	
        	savedHighlight.setId(result.getString(result.getColumnIndex("id")));
        	savedHighlight.setContent(result.getString(result.getColumnIndex("content")));
        	savedHighlight.setColor(result.getString(result.getColumnIndex("color")));
        	
        	savedHighlight.setCreatedDate(new Date(result.getLong(result.getColumnIndex("createdDate"))));
        	savedHighlight.setUpdatedDate(new Date(result.getLong(result.getColumnIndex("updatedDate"))));
        		        	
        	savedHighlight.setVersion(result.getInt(result.getColumnIndex("version")));        	
        	savedHighlight.setModified(result.getInt(result.getColumnIndex("modified")) != 0);
        	savedHighlight.setDeleted(result.getInt(result.getColumnIndex("deleted")) != 0);
        	
        	savedHighlight.setCreatedBy(user);
        	
        	//Find product by id or create new one
			Product asset = Product.findProductById(result.getInt(result.getColumnIndex("asset_id")));
			if(asset == null) {
				asset = new Product();
				asset.setId(result.getInt(result.getColumnIndex("asset_id")));
			}
			savedHighlight.setAsset(asset);
			
			Location location = Location.findLocationById(result.getString(result.getColumnIndex("location_id")));										
        	savedHighlight.setLocation(location);	        	
		}
		catch (Exception e) {
			if(!StringUtils.isBlank(e.getMessage()))
				Log.e("LannelorHighlight", e.getMessage());
			savedHighlight = null;
		}
						
		if(result != null)
			result.close();
		if(dh != null)
			dh.close();
		
		return savedHighlight;
	}
	
	// Deletes one highlight along with its linked note and its Location, and then the row itself.
	// A missing highlight makes getLocation throw; that is logged and no row is deleted.
	public static void removeLannelorHighlight(String id) {
		
		UserDatabaseHelper dh = LannelorApplication.getInstance().getUserDatabaseHelper();		
		
		if(dh == null)			
			return;
		
		try {					
			String noteId = "";
			List<Note> notes = Note.findAllNotes();
			// The loop stops at the first note whose highlight id matches, so at most one note is
			// removed per call.
			for(Note note : notes) {
				if(note.getHighlight() != null && StringUtils.equals(note.getHighlight().getId(), id)) {
					noteId = note.getId();
					break;
				}
			}
			
			if(!StringUtils.isBlank(noteId))
				Note.removeNote(noteId);
			
			LannelorHighlight highlight = LannelorHighlight.findLannelorHighlightById(id);
			Location.removeLocation(highlight.getLocation().getId());
			
			String where = "id = " + DatabaseUtils.sqlEscapeString(String.valueOf(id));
			dh.deleteRow("highlight", where);	
		}
		catch (Exception e) {
			if(!StringUtils.isBlank(e.getMessage()))
				Log.e("LannelorHighlight", e.getMessage());
		}
						
		if(dh != null)
			dh.close();
	}
	
	// When the network is available, this starts a DeleteHighlight task for the id and schedules a
	// check 20000 ms (20 seconds) later. The check cancels the task only if it is still RUNNING.
	// Without a network, nothing happens and nothing is queued.
	public static void syncDeleteHighlight(String id) {
		
		try {
			
			if (LannelorApplication.getInstance().isNetworkAvailable()) {

				final DeleteHighlight deleteHighlight = new DeleteHighlight();
				// From Honeycomb on, plain execute runs tasks one at a time; the thread-pool
				// executor lets this task run alongside others.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					deleteHighlight.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, id);
				else
					deleteHighlight.execute(id);

				// new Handler() binds to the calling thread's Looper, so this method must be
				// called from a thread that has one, usually the main thread; otherwise the
				// constructor throws and the catch logs it.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						if (deleteHighlight.getStatus() == AsyncTask.Status.RUNNING)
							deleteHighlight.cancel(true);
					}
				}, 20000);
			} 			
		}
		catch (Exception e) {
			if(!StringUtils.isBlank(e.getMessage()))
				Log.e("LannelorHighlight", e.getMessage());
		}
	}	
	
	public static LannelorHighlight addLannelorHighlight(LannelorHighlight highlight) {
		
		return addLannelorHighlight(highlight, false);
	}	

    // Inserts a highlight and returns the row reloaded from the database, or null on a duplicate
    // id, a missing helper or any failure. Location, createdBy, asset and both dates must be
    // non-null, or the insert is skipped and null is returned.
    public static LannelorHighlight addLannelorHighlight(LannelorHighlight highlight, boolean overwrite) {

        UserDatabaseHelper dh = LannelorApplication.getInstance().getUserDatabaseHelper();

        if(dh == null)
            return null;

        try {

            //Check if we already have this highlight
            List<LannelorHighlight> savedLannelorHighlightList = LannelorHighlight.findAllLannelorHighlights();
            for(LannelorHighlight savedLannelorHighlight : savedLannelorHighlightList) {
                // The duplicate check only sees highlights that findAllLannelorHighlights
                // returns, meaning the current user's rows. With overwrite set, an existing id
                // does not stop the insert.
                if(StringUtils.equals(savedLannelorHighlight.getId(), highlight.getId()) && !overwrite) {
                    return null;
                }
            }

            ContentValues values = new ContentValues();
            if(StringUtils.isBlank(highlight.getId())) {
                highlight.setId(UUID.randomUUID().toString());
            }

            // The flag is set on the caller's object as well as in the stored row, so it stays
            // marked as changed until something clears it.
            highlight.setModified(true);

            values.put("id", highlight.getId());
            values.put("content", highlight.getContent());
            values.put("color", highlight.getColor());

            values.put("createdDate", highlight.getCreatedDate().getTime());

            values.put("updatedDate", highlight.getUpdatedDate().getTime());
            values.put("location_id", highlight.getLocation().getId());
            values.put("user_id", highlight.getCreatedBy().getId());
            values.put("asset_id", highlight.getAsset().getId());

            values.put("version", highlight.getVersion());
            values.put("modified", highlight.isModified());
            values.put("deleted", highlight.isDeleted());

            dh.insertContentValues("highlight", values);

            // Reloading by id returns what SQLite actually stored, including the modified value
            // read back from the row.
            LannelorHighlight savedHighlight = LannelorHighlight.findLannelorHighlightById(highlight.getId());

            if(dh != null)
                dh.close();

            return savedHighlight;
        }
        catch (Exception e) {
            if(!StringUtils.isBlank(e.getMessage()))
                Log.e("LannelorHighlight", e.getMessage());

            if(dh != null)
                dh.close();
        }

        return null;
    }
	
	// Rewrites every column of the row matching the object's id and returns the reloaded copy, or
	// null on failure. As in add, the caller's object is marked modified first.
	public static LannelorHighlight updateLannelorHighlight(LannelorHighlight savedHighlight) {
		
		UserDatabaseHelper dh = LannelorApplication.getInstance().getUserDatabaseHelper();

		if(dh == null)
			return null;
		
		try {
				
			ContentValues values = new ContentValues();
			savedHighlight.setModified(true);
			
			values.put("id", savedHighlight.getId());
			values.put("content", savedHighlight.getContent());
			values.put("color", savedHighlight.getColor());
			
			values.put("createdDate", savedHighlight.getCreatedDate().getTime());
							
			values.put("updatedDate", savedHighlight.getUpdatedDate().getTime());
			values.put("location_id", savedHighlight.getLocation().getId());
			values.put("user_id", savedHighlight.getCreatedBy().getId());				
			values.put("asset_id", savedHighlight.getAsset().getId());
			
			values.put("version", savedHighlight.getVersion());
			values.put("modified", savedHighlight.isModified());
			values.put("deleted", savedHighlight.isDeleted());
			
			dh.updateContentValues("highlight", values, savedHighlight.getId());
			
			return LannelorHighlight.findLannelorHighlightById(savedHighlight.getId());
		}
		catch (Exception e) {
			if(!StringUtils.isBlank(e.getMessage()))
				Log.e("LannelorHighlight", e.getMessage());
		}
		
		finally {
			// The finally block closes the helper on both the return and the error path.
			if(dh != null)
				dh.close();
		}
		
		return null;
	}
	
	// Same pattern as syncDeleteHighlight, but it starts a SyncHighlight task for the id, with the
	// same 20-second cancel check.
	public static void syncHighlight(String id) {
		
		try {
			
			if (LannelorApplication.getInstance().isNetworkAvailable()) {

				final SyncHighlight syncHighlight = new SyncHighlight();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					syncHighlight.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, id);
				else
					syncHighlight.execute(id);

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						if (syncHighlight.getStatus() == AsyncTask.Status.RUNNING)
							syncHighlight.cancel(true);
					}
				}, 20000);
			} 			
		}
		catch (Exception e) {
			if(!StringUtils.isBlank(e.getMessage()))
				Log.e("LannelorHighlight", e.getMessage());
		}
	}
	
	// Deletes every highlight row for all users, and leaves notes and locations in place.
	public static void clearTable() {		
	
		UserDatabaseHelper dh = LannelorApplication.getInstance().getUserDatabaseHelper();
		
		if(dh == null)
			return;
		
		dh.deleteAll("highlight");
		dh.close();
	}
	
	// For each of the current user's highlights on this asset, it removes the first linked note,
	// then the Location, then the row. An exception stops the loop, so highlights before the
	// failure are removed and the rest are kept.
	public static void clearAssetRecords(int assetId) {		
	
		UserDatabaseHelper dh = LannelorApplication.getInstance().getUserDatabaseHelper();
		
		if(dh == null)
			return;
		
		try {
			List<LannelorHighlight> highlights = LannelorHighlight.findLannelorHighlightsForProduct(assetId);
			for(LannelorHighlight highlight : highlights) {
				
				String noteId = "";
				List<Note> notes = Note.findAllNotes();
				for(Note note : notes) {
					if(note.getHighlight() != null && StringUtils.equals(note.getHighlight().getId(), highlight.getId())) {
						noteId = note.getId();
						break;
					}
				}				
				
				if(!StringUtils.isBlank(noteId))
					Note.removeNote(noteId);
				
				Location.removeLocation(highlight.getLocation().getId());		
				
				String where = "id = " + DatabaseUtils.sqlEscapeString(String.valueOf(highlight.getId()));
				dh.deleteRow("highlight", where);
			}
		}
		catch (Exception e) {
			if(!StringUtils.isBlank(e.getMessage()))
				Log.e("LannelorHighlight", e.getMessage());
		}
		
		if(dh != null)
			dh.close();		
	}
		
	@Override
	public boolean equals(Object obj) {	 
		
		boolean isEqual = false;
		
		// Equality needs the same runtime class and equal ids; two highlights with null ids count
		// as equal.
		if (obj != null && this.getClass() == obj.getClass()) {
			
			LannelorHighlight objHighlight = (LannelorHighlight)obj;
	        
	        if(StringUtils.equals(objHighlight.getId(), this.getId()))
	        	isEqual = true;
		}
	 
	    return isEqual;
	}

	@Override
	public int hashCode() {
		// A null id is hashed as the empty string, which keeps hashCode consistent with equals
		// when ids are null.
		return StringUtils.defaultString(getId()).hashCode();
	}
	
	// Orders by location page, then by content ignoring case. For example, page 3 against page 5
	// gives -1. If the other highlight or its location is null, the result is 0. A null location
	// or content on this object throws, which is logged, and the result is 0.
	@Override
	public int compareTo(LannelorHighlight another) {
		
		int compareTo = 0;
		
		if(another != null) {
			
			try {
				if(another.getLocation() != null) {
					
					if(this.getLocation().getPage() > another.getLocation().getPage())
						compareTo = 1;
					else if(this.getLocation().getPage() < another.getLocation().getPage())
						compareTo = -1;
					else {
						compareTo = this.getContent().compareToIgnoreCase(another.getContent());
					}
				}
			}
			catch (Exception e) {
				if(!StringUtils.isBlank(e.getMessage()))
					Log.e("LannelorHighlight", e.getMessage());
			}
	    }
		
		return compareTo;
	}
}
