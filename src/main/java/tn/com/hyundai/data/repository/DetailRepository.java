/*
 * Stores the detail sections of car models in a content-provider table and reads them back as
 * ModelDetailItem objects. Each item becomes one row carrying its owning modelId, type name,
 * title, content and photo list as JSON text, and row ids come from the provider on insert. A
 * single process-wide instance wraps the given Context, and every provider call made here runs
 * while holding a lock on the class, so batch inserts and reads do not interleave within the
 * process. Reads rebuild items field by field and skip any row that fails to convert.
 */
package tn.com.hyundai.data.repository;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import tn.com.hyundai.data.model.ModelDetailItem;
import tn.com.hyundai.data.table.DetailTable;
import tn.com.hyundai.util.DebugLog;
import tn.com.hyundai.util.Enums;

public class DetailRepository {

    private static final String TAG = DetailRepository.class.getSimpleName();

    /**
     * Lazily created by getInstance; later calls reuse the first Context passed and ignore any
     * other.
     */
    private static DetailRepository instance = null;

    private Context context;

    private Gson gson = new Gson();

    private DetailRepository(Context context) {
        this.context = context;
    }

    public static DetailRepository getInstance(Context context) {
        if (null == instance) {
            instance = new DetailRepository(context);
        }
        return instance;
    }

    private ContentValues getContentValues(ModelDetailItem detailItem, String modelId) {
        ContentValues values = new ContentValues();
        // A null type is stored as a null column; such a row later makes valueOf throw on read, so
        // the readers skip it.
        values.put("detailType", detailItem.getType() != null ? detailItem.getType().toString() : null);
        values.put("modelId", modelId);
        values.put("title", detailItem.getTitle());
        values.put("content", detailItem.getContent());
        // Photos are stored as one JSON text, e.g. ["a.jpg","b.jpg"], and parsed back into
        // String[] by the readers.
        values.put("photos", gson.toJson(detailItem.getPhotos()));
        return values;
    }

    public void create(ModelDetailItem[] detailItems, String modelId) {
        if (detailItems == null || modelId == null) {
            DebugLog.w(TAG, "create - detailItems == null || modelId == null");
        } else {
            // One lock for the whole batch keeps other repository calls from seeing a
            // half-inserted set; a null element is skipped with a warning rather than stopping the
            // loop.
            synchronized (DetailRepository.class) {
                for (ModelDetailItem detailItem : detailItems) {
                    createDetailItem(detailItem, modelId);
                }
            }
        }
    }

    public int create(ModelDetailItem detailItem, String modelId) {
        synchronized (DetailRepository.class) {
            return createDetailItem(detailItem, modelId);
        }
    }

    /**
     * Returns -1 for null input, otherwise the row id the provider put at the end of the returned
     * URI; getById treats -1 as no row.
     */
    private int createDetailItem(ModelDetailItem detailItem, String modelId) {
        if (detailItem == null || modelId == null) {
            DebugLog.w(TAG, "createDetailItem - detailItem == null || modelId == null");
            return -1;
        } else {
            ContentValues contentValues = getContentValues(detailItem, modelId);
            Uri uri = context.getContentResolver()
                    .insert(DetailTable.CONTENT_URI, contentValues);
            return (int) ContentUris.parseId(uri);
        }
    }

    // Columns by position: 0 id, 1 detailType, 3 title, 4 content, 5 photos (JSON array)
    public List<ModelDetailItem> get() {
        synchronized (DetailRepository.class) {
            List<ModelDetailItem> result = null;
            Cursor cursor = context.getContentResolver()
                    .query(DetailTable.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                // On an empty cursor moveToFirst fails and isAfterLast is already true, so the
                // loop never runs and the method returns null, not an empty list.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // A row whose type name is unknown to the enum, or whose photos text cannot be
                    // parsed as a string array, throws here and is logged and left out; the loop
                    // still advances.
                    try {
                        ModelDetailItem item = new ModelDetailItem();
                        item.setId(cursor.getInt(0));
                        item.setType(Enums.ModelDetailsType.valueOf(cursor.getString(1)));
                        item.setTitle(cursor.getString(3));
                        item.setContent(cursor.getString(4));
                        item.setPhotos(gson.fromJson(cursor.getString(5), new TypeToken<String[]>() {}.getType()));
                        // The list is made only on the first good row, so callers must handle null
                        // when no row converts.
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

    public List<ModelDetailItem> getByModelId(String modelId) {
        List<ModelDetailItem> result = null;
        // A null modelId is logged and gives null without querying; otherwise only rows with that
        // modelId are read, matched through a bound argument.
        if (modelId != null) {
            synchronized (DetailRepository.class) {
                Cursor cursor = context.getContentResolver()
                        .query(DetailTable.CONTENT_URI, null, "modelId=?", new String[]{modelId}, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        try {
                            ModelDetailItem item = new ModelDetailItem();
                            item.setId(cursor.getInt(0));
                            item.setType(Enums.ModelDetailsType.valueOf(cursor.getString(1)));
                            item.setTitle(cursor.getString(3));
                            item.setContent(cursor.getString(4));
                            item.setPhotos(gson.fromJson(cursor.getString(5), new TypeToken<String[]>() {}.getType()));
                            if (result == null) {
                                result = new ArrayList<>();
                            }
                            result.add(item);
                        }
                        catch (Exception e) {
                            DebugLog.w(TAG, "getByModelId", e);
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            }
        } else {
            DebugLog.w(TAG, "getByModelId - modelId == null");
        }
        return result;
    }

    public ModelDetailItem getById(int id) {
        // -1 is the failure value of create, so it is rejected before any query.
        if (id == -1) {
            DebugLog.w(TAG, "getById - id == -1");
            return null;
        } else {
            synchronized (DetailRepository.class) {
                Cursor cursor = context.getContentResolver()
                        .query(DetailTable.CONTENT_URI, null, "id=" + id, null, null);
                if (cursor == null) {
                    return null;
                }
                ModelDetailItem item = null;
                // Only the first matching row is read; a row that fails to convert gives null, the
                // same as no match.
                if (cursor.moveToFirst()) {
                    try {
                        ModelDetailItem loaded = new ModelDetailItem();
                        loaded.setId(cursor.getInt(0));
                        loaded.setType(Enums.ModelDetailsType.valueOf(cursor.getString(1)));
                        loaded.setTitle(cursor.getString(3));
                        loaded.setContent(cursor.getString(4));
                        loaded.setPhotos(gson.fromJson(cursor.getString(5), new TypeToken<String[]>() {}.getType()));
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

    public void deleteById(int id) {
        synchronized (DetailRepository.class) {
            String where = "id=" + id;
            context.getContentResolver().delete(DetailTable.CONTENT_URI, where, null);
        }
    }

    public void deleteByModelId(String modelId) {
        synchronized (DetailRepository.class) {
            String where = "modelId=?";
            // String.valueOf turns a null modelId into the text "null", which only matches rows
            // whose modelId holds that text.
            context.getContentResolver().delete(DetailTable.CONTENT_URI, where, new String[]{String.valueOf(modelId)});
        }
    }

    /**
     * Removes every detail row for every model.
     */
    public void deleteAll() {
        synchronized (DetailRepository.class) {
            context.getContentResolver().delete(DetailTable.CONTENT_URI, null, null);
        }
    }

}
