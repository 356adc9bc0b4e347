/*
 * Stores and loads car model rows through the ContentResolver at ModelTable.CONTENT_URI, and links
 * each model to its versions, its gamme and its detail sections, which the sibling repositories
 * hold. Writes go one model at a time. When the gamme comes from the item it is written first
 * through GammeRepository, then the version rows through VersionRepository, and finally the model
 * row is upserted by id. Reads rebuild a ModelItem from the row by column position, then run
 * further queries to fill in versions, gamme and details. All reads, writes and deletes, once past
 * their null-argument checks, run inside a lock on ModelRepository.class, and version writes take
 * VersionRepository's own class lock inside it.
 */
package tn.com.hyundai.data.repository;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tn.com.hyundai.data.model.ModelDetailItem;
import tn.com.hyundai.data.model.ModelItem;
import tn.com.hyundai.data.model.VersionItem;
import tn.com.hyundai.data.table.ModelTable;
import tn.com.hyundai.util.DebugLog;

public class ModelRepository {
	private static final String TAG = ModelRepository.class.getSimpleName();

	/**
	 * One shared instance, created lazily by getInstance. The Context passed on the first call is
	 * kept and used from then on, and contexts passed on later calls are ignored.
	 */
	private static ModelRepository instance = null;

	/**
	 * Used both to reach the ContentResolver and to obtain the sibling repositories.
	 */
	private Context context;
	private Gson gson;

	private ModelRepository(Context context) {
		this.gson = new Gson();
		this.context = context;
	}

	public static ModelRepository getInstance(Context context) {
		if (instance == null) {
			instance = new ModelRepository(context);
		}
		return instance;
	}

	// //
	// PRIVATE API
	// //

	private ContentValues getContentValues(final ModelItem modelItem, String gammeId) {
		// Maps a ModelItem to the columns of one model row. The gammeId comes from the caller, not
		// from the item, so each create overload decides which gamme the row belongs to.
		final ContentValues values = new ContentValues();

		values.put("id", modelItem.getId());
		values.put("title", modelItem.getTitle());
		values.put("gammeId", gammeId);
		values.put("citation", modelItem.getCitation());
		values.put("eBrochure", modelItem.getBrochure());
		values.put("eFlyer", modelItem.getFlyer());
		values.put("thumbPhoto", modelItem.getThumbPhoto());
		values.put("previewPhoto", modelItem.getPreviewPhoto());
		// startingPrice is text on the item but is stored as a double: null becomes 0 and
		// "12500.75" becomes 12500.75. A non-numeric string throws NumberFormatException out of
		// the whole create call.
		values.put("startingPrice", (modelItem.getStartingPrice() == null) ? 0
				: Double.parseDouble(modelItem.getStartingPrice()));

		return values;
	}

	// //
	// CREATE
	// //

	public void create(List<ModelItem> modelItems, String gammeId) {
		// A null list or a null gammeId writes nothing. Each item's own gamme is ignored here, and
		// every row gets the given gammeId.
		if (modelItems == null || gammeId == null) {
			DebugLog.w(TAG, "create - modelItems == null || gammeId == null");
			return;
		}

		// For each item the version rows are written before the model row. This class lock is held
		// for the whole list, and VersionRepository takes its own class lock inside it, so the two
		// locks are always taken in that order.
		synchronized (ModelRepository.class) {
			for (int i = 0; i < modelItems.size(); i++) {
				VersionRepository.getInstance(context).create(modelItems.get(i).getVersions(),
						modelItems.get(i).getId());
				createModelItem(modelItems.get(i), gammeId);
			}
		}
	}

	public void create(List<ModelItem> modelItems) {
		if (modelItems == null) {
			DebugLog.w(TAG, "create - modelItems == null");
			return;
		}

		synchronized (ModelRepository.class) {
			for (int i = 0; i < modelItems.size(); i++) {
				// An item with no gamme id is logged with its index and skipped, so one bad entry
				// does not stop the rest of the list.
				if (modelItems.get(i) == null || modelItems.get(i).getGamme() == null
						|| modelItems.get(i).getGamme().getId() == null) {
					DebugLog.w(
							TAG,
							String.format(
									"i=%s, createModelItem - modelItem == null || modelItem.getGamme() == null || modelItem.getGamme().getId() == null",
									i));
					continue;
				}
				// Writes the gamme, then the versions, then the model row, taking the row's
				// gammeId from the item's own gamme.
				GammeRepository.getInstance(context).create(modelItems.get(i).getGamme());
				VersionRepository.getInstance(context).create(modelItems.get(i).getVersions(),
						modelItems.get(i).getId());
				createModelItem(modelItems.get(i), modelItems.get(i).getGamme().getId());
			}
		}
	}

	public void create(ModelItem modelItem) {
		// Applies the same gamme checks as the list form, but for a single item, and returns
		// without writing anything if they fail.
		if (modelItem == null || modelItem.getGamme() == null || modelItem.getGamme().getId() == null) {
			DebugLog.w(
					TAG,
					"createModelItem - modelItem == null || modelItem.getGamme() == null || modelItem.getGamme().getId() == null");
			return;
		}

		synchronized (ModelRepository.class) {
			GammeRepository.getInstance(context).create(modelItem.getGamme());
			VersionRepository.getInstance(context).create(modelItem.getVersions(), modelItem.getId());
			createModelItem(modelItem, modelItem.getGamme().getId());
		}
	}

	/**
	 * Nothing is checked before the lock. A null modelItem throws NullPointerException at
	 * getVersions. A null gammeId still lets the versions be written, after which createModelItem
	 * returns without writing the model row.
	 */
	public void create(ModelItem modelItem, String gammeId) {
		synchronized (ModelRepository.class) {
			VersionRepository.getInstance(context).create(modelItem.getVersions(), modelItem.getId());
			createModelItem(modelItem, gammeId);
		}
	}

	/**
	 * Upserts one model row: it queries by id, updates when any row matches and inserts otherwise.
	 * Every caller holds the class lock, so the check and the write cannot interleave with another
	 * write through this repository.
	 */
	private void createModelItem(ModelItem modelItem, String gammeId) {
		if (modelItem == null || gammeId == null) {
			DebugLog.w(TAG, "createModelItem - modelItem == null || gammeId == null");
			return;
		}

		final ContentValues values = getContentValues(modelItem, gammeId);

		final String selection = "id=?";
		// The id is bound as a selection argument, and String.valueOf turns a null id into the
		// text "null".
		final String[] selectionArgs = new String[] { String.valueOf(modelItem.getId()) };

		final ContentResolver contentResolver = context.getContentResolver();

		final Cursor cursor = contentResolver.query(ModelTable.CONTENT_URI, null, selection, selectionArgs, null);

		// If the modelItem is already present in the Database, update it; otherwise, insert it
		if (cursor != null && cursor.getCount() > 0) {
			// updatedAt is set only on the update path, so this code gives a newly inserted row no
			// value for that column.
			values.put("updatedAt", Calendar.getInstance().getTimeInMillis());
			contentResolver.update(ModelTable.CONTENT_URI, values, selection, selectionArgs);
		} else {
			contentResolver.insert(ModelTable.CONTENT_URI, values);
		}

		if (cursor != null) {
			cursor.close();
		}
	}

	// //
	// READ
	// ///

	@SuppressWarnings("deprecation")
	public List<ModelItem> get() {
		// Reads every model row. It returns null both when the query gives no cursor and when no
		// row is read successfully, never an empty list, so callers must check for null.
		synchronized (ModelRepository.class) {
			final Cursor cursor = context.getContentResolver().query(ModelTable.CONTENT_URI, null, null, null, null);

			if (cursor == null) {
				return null;
			}

			// On an empty cursor moveToFirst leaves it after the last row, so the loop body never
			// runs and null is returned.
			cursor.moveToFirst();

			List<ModelItem> modelItems = null;
			while (!cursor.isAfterLast()) {
				try {
					final ModelItem modelItem = new ModelItem();

					// Columns are read by position: 0 id, 1 title, 2 the gamme id used further
					// down, 3 citation through 7 preview photo, 8 starting price. The table's
					// column order must stay as these indexes expect.
					modelItem.setId(cursor.getString(0));
					modelItem.setTitle(cursor.getString(1));
					modelItem.setCitation(cursor.getString(3));
					modelItem.setBrochure(cursor.getString(4));
					modelItem.setFlyer(cursor.getString(5));
					modelItem.setThumbPhoto(cursor.getString(6));
					modelItem.setPreviewPhoto(cursor.getString(7));
					// The (int) cast truncates the stored double, so 12500.75 comes back as
					// "12500" and a stored 0 as "0".
					modelItem.setStartingPrice("" + (int) cursor.getDouble(8));

					// Get list of VersionItem for the currently selected ModelItem
					List<VersionItem> versionItemList = VersionRepository.getInstance(context).getByModelId(
							modelItem.getId());
					// VersionRepository.getByModelId returns null rather than an empty list when
					// there are no rows, so a model with no versions gets null versions here.
					modelItem.setVersions((versionItemList != null) ? versionItemList.toArray(new VersionItem[versionItemList.size()]) : null);

					// GammeItem of the currently selected ModelItem
					modelItem.setGamme(GammeRepository.getInstance(context).getById(cursor.getString(2)));

					// list of ModelDetailItem for the currently selected ModelItem
					final List<ModelDetailItem> modelDetailList = DetailRepository.getInstance(context).getByModelId(
							modelItem.getId());
					if (modelDetailList != null) {
						for (int i = 0; i < modelDetailList.size(); i++) {
							final ModelDetailItem detailItem = modelDetailList.get(i);
							if (detailItem == null) {
								continue;
							}
							// A detail whose type is null makes this switch throw
							// NullPointerException, and the catch then drops the whole model row.
							// When two details share a type, the later one in the list wins.
							switch (detailItem.getType()) {
							case PRESENTATION:
								modelItem.setPresentation(detailItem);
								break;
							case INSIDE:
								modelItem.setInside(detailItem);
								break;
							case OUTSIDE:
								modelItem.setOutside(detailItem);
								break;
							case MOTORIZATION:
								modelItem.setMotorization(detailItem);
								break;
							case SPECIFICATIONS:
								modelItem.setSpecifications(detailItem);
								break;
							case GALLERY:
								modelItem.setGallery(detailItem);
								break;
							default:
								break;
							}
						}
					}

					if (modelItems == null) {
						modelItems = new ArrayList<ModelItem>();
					}
					modelItems.add(modelItem);
				} catch (Exception e) {
					DebugLog.w(TAG, "get", e);
				}
				// This sits outside the try so that a row which throws still advances the cursor,
				// and the loop cannot retry it forever.
				cursor.moveToNext();
			}

			cursor.close();

			return modelItems;
		}
	}

	/**
	 * Uses the same row-to-item mapping as get, but only for rows whose gammeId equals the
	 * argument. A null gammeId returns null without querying.
	 */
	@SuppressWarnings("deprecation")
	public List<ModelItem> getByGammeId(String gammeId) {
		if (gammeId == null) {
			DebugLog.w(TAG, "getByGammeId - gammeId == null");
			return null;
		}
		synchronized (ModelRepository.class) {
			final String selection = "gammeId=?";
			final Cursor cursor = context.getContentResolver().query(ModelTable.CONTENT_URI, null, selection,
					new String[] { gammeId }, null);

			if (cursor == null) {
				return null;
			}

			cursor.moveToFirst();

			List<ModelItem> modelItems = null;
			while (!cursor.isAfterLast()) {
				try {
					final ModelItem modelItem = new ModelItem();

					modelItem.setId(cursor.getString(0));
					modelItem.setTitle(cursor.getString(1));
					modelItem.setCitation(cursor.getString(3));
					modelItem.setBrochure(cursor.getString(4));
					modelItem.setFlyer(cursor.getString(5));
					modelItem.setThumbPhoto(cursor.getString(6));
					modelItem.setPreviewPhoto(cursor.getString(7));
					modelItem.setStartingPrice("" + (int) cursor.getDouble(8));

					// Get list of VersionItem for the currently selected ModelItem
					List<VersionItem> versionItemList = VersionRepository.getInstance(context).getByModelId(
							modelItem.getId());
					modelItem.setVersions((versionItemList != null) ? versionItemList.toArray(new VersionItem[versionItemList.size()]) : null);

					// GammeItem of the currently selected ModelItem
					modelItem.setGamme(GammeRepository.getInstance(context).getById(cursor.getString(2)));

					// list of ModelDetailItem for the currently selected ModelItem
					final List<ModelDetailItem> modelDetailList = DetailRepository.getInstance(context).getByModelId(
							modelItem.getId());
					if (modelDetailList != null) {
						for (int i = 0; i < modelDetailList.size(); i++) {
							final ModelDetailItem detailItem = modelDetailList.get(i);
							if (detailItem == null) {
								continue;
							}
							switch (detailItem.getType()) {
							case PRESENTATION:
								modelItem.setPresentation(detailItem);
								break;
							case INSIDE:
								modelItem.setInside(detailItem);
								break;
							case OUTSIDE:
								modelItem.setOutside(detailItem);
								break;
							case MOTORIZATION:
								modelItem.setMotorization(detailItem);
								break;
							case SPECIFICATIONS:
								modelItem.setSpecifications(detailItem);
								break;
							case GALLERY:
								modelItem.setGallery(detailItem);
								break;
							default:
								break;
							}
						}
					}

					if (modelItems == null) {
						modelItems = new ArrayList<ModelItem>();
					}
					modelItems.add(modelItem);
				} catch (Exception e) {
					DebugLog.w(TAG, "getByGammeId", e);
				}
				cursor.moveToNext();
			}

			cursor.close();

			return modelItems;
		}
	}

	/**
	 * Reads at most the first matching row. It returns null when the id is null, when nothing
	 * matches, or when loading that row throws. Details are looked up with the argument id rather
	 * than the id read from the row.
	 */
	@SuppressWarnings("deprecation")
	public ModelItem getById(String id) {
		if (id == null) {
			DebugLog.w(TAG, "getById - id == null");
			return null;
		}

		synchronized (ModelRepository.class) {
			final String selection = "id=?";
			final Cursor cursor = context.getContentResolver().query(ModelTable.CONTENT_URI, null, selection,
					new String[] { id }, null);

			if (cursor == null) {
				return null;
			}

			ModelItem modelItem = null;
			if (cursor.moveToFirst()) {
				try {
					final ModelItem loadedItem = new ModelItem();

					loadedItem.setId(cursor.getString(0));
					loadedItem.setTitle(cursor.getString(1));
					loadedItem.setCitation(cursor.getString(3));
					loadedItem.setBrochure(cursor.getString(4));
					loadedItem.setFlyer(cursor.getString(5));
					loadedItem.setThumbPhoto(cursor.getString(6));
					loadedItem.setPreviewPhoto(cursor.getString(7));
					loadedItem.setStartingPrice("" + (int) cursor.getDouble(8));

					// Get list of VersionItem for the currently selected ModelItem
					List<VersionItem> versionItemList = VersionRepository.getInstance(context).getByModelId(
							loadedItem.getId());
					loadedItem.setVersions((versionItemList != null) ? versionItemList.toArray(new VersionItem[versionItemList.size()]) : null);

					// GammeItem of the currently selected ModelItem
					loadedItem.setGamme(GammeRepository.getInstance(context).getById(cursor.getString(2)));

					// list of ModelDetailItem for the currently selected ModelItem
					final List<ModelDetailItem> modelDetailList = DetailRepository.getInstance(context).getByModelId(
							id);
					if (modelDetailList != null) {
						for (int i = 0; i < modelDetailList.size(); i++) {
							final ModelDetailItem detailItem = modelDetailList.get(i);
							if (detailItem == null) {
								continue;
							}
							switch (detailItem.getType()) {
							case PRESENTATION:
								loadedItem.setPresentation(detailItem);
								break;
							case INSIDE:
								loadedItem.setInside(detailItem);
								break;
							case OUTSIDE:
								loadedItem.setOutside(detailItem);
								break;
							case MOTORIZATION:
								loadedItem.setMotorization(detailItem);
								break;
							case SPECIFICATIONS:
								loadedItem.setSpecifications(detailItem);
								break;
							case GALLERY:
								loadedItem.setGallery(detailItem);
								break;
							default:
								break;
							}
						}
					}

					// Only a fully loaded item is returned
					modelItem = loadedItem;
				} catch (Exception e) {
					DebugLog.w(TAG, "getById", e);
				}
			}
			cursor.close();

			return modelItem;
		}
	}

	// //
	// DELETE
	// //

	public void deleteById(String id) {
		// Deletes model rows by id. Nothing here touches version, gamme or detail rows, and a null
		// id becomes the text "null".
		synchronized (ModelRepository.class) {
			final String selection = "id=?";
			context.getContentResolver().delete(ModelTable.CONTENT_URI, selection,
					new String[] { String.valueOf(id) });
		}
	}

	/**
	 * Deletes every model row of one gamme. A null gammeId becomes the text "null" through
	 * String.valueOf.
	 */
	public void deleteByGammeId(String gammeId) {
		synchronized (ModelRepository.class) {
			final String selection = "gammeId=?";
			context.getContentResolver().delete(ModelTable.CONTENT_URI, selection,
					new String[] { String.valueOf(gammeId) });
		}
	}

	public void deleteAll() {
		synchronized (ModelRepository.class) {
			// A null selection removes every row at the model URI.
			context.getContentResolver().delete(ModelTable.CONTENT_URI, null, null);
		}
	}
}
