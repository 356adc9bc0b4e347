/*
 * Keeps car ranges (gamme items with an id and a title) in a content-provider table, with a single
 * lazily made instance bound to the first Context given. Writes are upserts keyed on the caller's
 * own id, so saving the same range twice leaves one row that gets updated. Every provider call
 * here runs under a lock on the class, and reads rebuild GammeItem objects from columns 0 and 1,
 * returning null rather than an empty list when nothing is found.
 */
package tn.com.hyundai.data.repository;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tn.com.hyundai.data.model.GammeItem;
import tn.com.hyundai.data.table.GammeTable;
import tn.com.hyundai.util.DebugLog;

public class GammeRepository {

    private static final String TAG = GammeRepository.class.getSimpleName();

    private static GammeRepository instance = null;

    private Context context;

    private GammeRepository(Context context) {
        this.context = context;
    }

    public static GammeRepository getInstance(Context context) {
        if (null == instance) {
            instance = new GammeRepository(context);
        }
        return instance;
    }

    private ContentValues getContentValues(GammeItem gammeItem) {
        ContentValues values = new ContentValues();
        // The id is written explicitly, unlike detail rows, so it comes from the caller and is
        // what the upsert matches on.
        values.put("id", gammeItem.getId());
        values.put("title", gammeItem.getTitle());
        return values;
    }

    public void create(GammeItem gammeItem) {
        // Holding the class lock across the lookup and the write keeps another call in this
        // process from inserting the same id in between.
        synchronized (GammeRepository.class) {
            createGammeItem(gammeItem);
        }
    }

    // Updates the existing row with the same id, otherwise inserts a new one
    private void createGammeItem(GammeItem gammeItem) {
        if (gammeItem == null) {
            DebugLog.w(TAG, "createGammeItem - gammeItem == null");
        } else {
            ContentValues values = getContentValues(gammeItem);
            String where = "id=?";
            String[] whereArgs = new String[]{String.valueOf(gammeItem.getId())};
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver
                    .query(GammeTable.CONTENT_URI, null, where, whereArgs, null);
            // Only the update path sets updatedAt, to the current time in milliseconds; an insert
            // sends just id and title.
            if (cursor != null && cursor.getCount() > 0) {
                values.put("updatedAt", Calendar.getInstance().getTimeInMillis());
                contentResolver.update(GammeTable.CONTENT_URI, values, where, whereArgs);
            } else {
                contentResolver.insert(GammeTable.CONTENT_URI, values);
            }
            // The cursor is closed after the write in both branches; a null cursor leads to the
            // insert branch.
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    public List<GammeItem> get() {
        synchronized (GammeRepository.class) {
            List<GammeItem> result = null;
            Cursor cursor = context.getContentResolver()
                    .query(GammeTable.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                // With no rows the loop never runs and null is returned; a row that throws while
                // being read is logged and skipped.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    try {
                        GammeItem item = new GammeItem();
                        item.setId(cursor.getString(0));
                        item.setTitle(cursor.getString(1));
                        if (result == null) {
                            result = new ArrayList<>();
                        }
                        result.add(item);
                    }
                    catch (Exception e) {
                        DebugLog.w(TAG, "get", e);
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }
            return result;
        }
    }

    public GammeItem getById(String id) {
        if (id == null) {
            DebugLog.w(TAG, "getById - id == null");
            return null;
        } else {
            synchronized (GammeRepository.class) {
                Cursor cursor = context.getContentResolver()
                        .query(GammeTable.CONTENT_URI, null, "id=?", new String[]{id}, null);
                if (cursor == null) {
                    return null;
                }
                GammeItem item = null;
                if (cursor.moveToFirst()) {
                    try {
                        GammeItem loaded = new GammeItem();
                        loaded.setId(cursor.getString(0));
                        loaded.setTitle(cursor.getString(1));
                        item = loaded;
                    }
                    catch (Exception e) {
                        DebugLog.w(TAG, "getById", e);
                    }
                }
                cursor.close();
                return item;
            }
        }
    }

    public void deleteById(String id) {
        synchronized (GammeRepository.class) {
            String where = "id=?";
            // A null id becomes the text "null" through String.valueOf, so it only removes a row
            // whose id is that text.
            context.getContentResolver().delete(GammeTable.CONTENT_URI, where, new String[]{String.valueOf(id)});
        }
    }

    public void deleteAll() {
        synchronized (GammeRepository.class) {
            context.getContentResolver().delete(GammeTable.CONTENT_URI, null, null);
        }
    }

}
