/*
 * Stores and loads version rows through the ContentResolver at VersionTable.CONTENT_URI, each tied
 * to a model by its modelId column. Writes map a VersionItem to a row, keeping the specifications
 * array as Gson JSON text and the price as a double, then upsert it by id. Reads turn each row
 * back into a VersionItem by column position. Reads, writes and deletes, once past their argument
 * checks, hold a lock on VersionRepository.class, which ModelRepository acquires while already
 * holding its own class lock.
 */
package tn.com.hyundai.data.repository;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tn.com.hyundai.data.model.VersionItem;
import tn.com.hyundai.data.table.VersionTable;
import tn.com.hyundai.util.DebugLog;

public class VersionRepository {
	private static final String TAG = VersionRepository.class.getSimpleName();

	/**
	 * Created lazily by getInstance. Only the Context from the first call is kept.
	 */
	private static VersionRepository instance = null;

	private Context context;
	/**
	 * Serializes specifications to JSON on write and parses them back to String[] on read.
	 */
	private Gson gson;

	private VersionRepository(Context context) {
		this.gson = new Gson();
		this.context = context;
	}

	public static VersionRepository getInstance(Context context) {
		if (instance == null) {
			instance = new VersionRepository(context);
		}
		return instance;
	}

	// //
	// PRIVATE API
	// //

	private ContentValues getContentValues(final VersionItem versionItem, String modelId) {
		final ContentValues values = new ContentValues();
		
		values.put("id", versionItem.getId());
		values.put("modelId", modelId);		
		// Specifications are stored as JSON text and read back with a String[] TypeToken, so the
		// stored form must stay a JSON array of strings.
		values.put("specifications", gson.toJson(versionItem.getSpecifications()));
		// The price text is parsed to a double. A null price throws NullPointerException and a
		// non-numeric one throws NumberFormatException; either escapes create and leaves the rest
		// of the array unwritten. Reads cast the value back to int, so "15990.5" returns as
		// "15990".
		values.put("price", Double.parseDouble(versionItem.getPrice()));
		// Stored as a boolean; reads treat only the stored int 1 as true.
		values.put("isAvailable", versionItem.isAvailable());
		
		return values;
	}

	// //
	// CREATE
	// //

	public void create(VersionItem[] versionItems, String modelId) {
		// A null array or a null modelId writes nothing. Null entries inside the array are skipped
		// one by one in createVersionItem.
		if (versionItems == null || modelId == null) {
			DebugLog.w(TAG, "create - versionItems == null || modelId == null");
			return;
		}

		synchronized (VersionRepository.class) {
			for (int i = 0; i < versionItems.length; i++) {				
				createVersionItem(versionItems[i], modelId);
			}
		}
	}

	/**
	 * Writes a single version. The argument checks happen inside createVersionItem, under the
	 * lock.
	 */
	public void create(VersionItem versionItem, String modelId) {
		synchronized (VersionRepository.class) {
			createVersionItem(versionItem, modelId);
		}
	}

	private void createVersionItem(VersionItem versionItem, String modelId) {
		if (versionItem == null || modelId == null) {
			DebugLog.w(TAG, "createVersionItem - versionItem == null || modelId == null");
			return;
		}

		final ContentValues values = getContentValues(versionItem, modelId);
		
		// The selection is built by concatenating the id, with no selection arguments; for
		// example, id 7 gives "id=7".
		final String selection = "id=" + versionItem.getId();
		
		final ContentResolver contentResolver = context.getContentResolver();
			
		final Cursor cursor = contentResolver.query(VersionTable.CONTENT_URI, null, selection, null, null);
					
		// If the versionItem is already present in the Database, update it; otherwise, insert it
		if (cursor != null && cursor.getCount() > 0) {
			// updatedAt is added only when an existing row is updated.
			values.put("updatedAt", Calendar.getInstance().getTimeInMillis());
			contentResolver.update(VersionTable.CONTENT_URI, values, selection, null);
		} else {
			contentResolver.insert(VersionTable.CONTENT_URI, values);
		}
						
		if (cursor != null) {
			cursor.close();
		}
	}

	// //
	// READ
	// ///

	@SuppressWarnings("deprecation")
	public List<VersionItem> get() {
		// Reads every version row. It returns null both when there is no cursor and when no row is
		// read successfully, never an empty list.
		synchronized (VersionRepository.class) {
			final Cursor cursor = context.getContentResolver().query(VersionTable.CONTENT_URI, null, null, null, null);

			if (cursor == null) {
				return null;
			}

			cursor.moveToFirst();

			List<VersionItem> versionItems = null;
			while (!cursor.isAfterLast()) {
				try {
					final VersionItem versionItem = new VersionItem();
															
					// Columns are read by position: 0 id, 2 specifications JSON, 3 price, 4
					// availability. Column 1 is never read back onto the item.
					versionItem.setId(cursor.getInt(0));
					versionItem.setPrice("" + (int) cursor.getDouble(3));
					versionItem.setIsAvailable((cursor.getInt(4)==1) ? true : false);
					versionItem.setSpecifications(gson.fromJson(cursor.getString(2), new TypeToken<String[]>() {
					}.getType()));
					
					if (versionItems == null) {
						versionItems = new ArrayList<VersionItem>();
					}
					versionItems.add(versionItem);
				} catch (Exception e) {
					DebugLog.w(TAG, "get", e);
				}
				cursor.moveToNext();
			}

			cursor.close();

			return versionItems;
		}
	}

	/**
	 * Uses the same mapping as get, but only for rows whose modelId matches, with the modelId
	 * bound as a selection argument. A null modelId returns null without querying.
	 */
	@SuppressWarnings("deprecation")
	public List<VersionItem> getByModelId(String modelId) {
		if (modelId == null) {
			DebugLog.w(TAG, "getByModelId - modelId == null");
			return null;
		}

		synchronized (VersionRepository.class) {
			final String selection = "modelId=?";
			final Cursor cursor = context.getContentResolver().query(VersionTable.CONTENT_URI, null, selection,
					new String[] { modelId }, null);
			
			if (cursor == null) {
				return null;
			}

			cursor.moveToFirst();

			List<VersionItem> versionItems = null;
			while (!cursor.isAfterLast()) {
				try {
					final VersionItem versionItem = new VersionItem();
															
					versionItem.setId(cursor.getInt(0));
					versionItem.setPrice("" + (int) cursor.getDouble(3));
					versionItem.setIsAvailable((cursor.getInt(4)==1) ? true : false);
					versionItem.setSpecifications(gson.fromJson(cursor.getString(2), new TypeToken<String[]>() {
					}.getType()));
					
					if (versionItems == null) {
						versionItems = new ArrayList<VersionItem>();
					}
					versionItems.add(versionItem);
				} catch (Exception e) {
					DebugLog.w(TAG, "getByModelId", e);
				}
				cursor.moveToNext();
			}

			cursor.close();

			return versionItems;
		}
	}

	/**
	 * An id of -1 returns null without running a query; any other value, including 0, is looked
	 * up. A row that fails to parse also yields null.
	 */
	@SuppressWarnings("deprecation")
	public VersionItem getById(int id) {
		if (id == -1) {
			DebugLog.w(TAG, "getById - id == -1");
			return null;
		}

		synchronized (VersionRepository.class) {
			final String selection = "id=" + id;			
			final Cursor cursor = context.getContentResolver().query(VersionTable.CONTENT_URI, null, selection, null, null);

			if (cursor == null) {
				return null;
			}

			VersionItem versionItem = null;
			if (cursor.moveToFirst()) {
				try {
					final VersionItem loadedItem = new VersionItem();
					
					loadedItem.setId(cursor.getInt(0));
					loadedItem.setPrice("" + (int) cursor.getDouble(3));
					loadedItem.setIsAvailable((cursor.getInt(4)==1) ? true : false);
					loadedItem.setSpecifications(gson.fromJson(cursor.getString(2), new TypeToken<String[]>() {
					}.getType()));
					
					// Only a fully loaded item is returned
					versionItem = loadedItem;
				} catch (Exception e) {
					DebugLog.w(TAG, "getById", e);
				}
			}
			cursor.close();

			return versionItem;
		}
	}

	// //
	// DELETE
	// //

	public void deleteById(int id) {
		// Deletes by id, using a selection built by concatenation like the one in
		// createVersionItem.
		synchronized (VersionRepository.class) {
			final String selection = "id=" + id;
			context.getContentResolver().delete(VersionTable.CONTENT_URI, selection, null);
		}
	}

	public void deleteByModelId(String modelId) {
		synchronized (VersionRepository.class) {
			// Deletes all versions of one model. A null modelId becomes the text "null" through
			// String.valueOf.
			final String selection = "modelId=?";
			context.getContentResolver().delete(VersionTable.CONTENT_URI, selection,
					new String[] { String.valueOf(modelId) });
		}
	}

	public void deleteAll() {
		synchronized (VersionRepository.class) {
			// A null selection removes every row at the version URI.
			context.getContentResolver().delete(VersionTable.CONTENT_URI, null, null);
		}
	}
}
