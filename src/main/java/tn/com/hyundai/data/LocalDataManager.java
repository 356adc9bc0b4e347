/*
 * Reads bundled JSON from the app's assets, reads and writes app-private JSON files, and turns
 * their contents into model lists with Gson. Agencies and infos come from read-only asset files
 * under data/, each an object whose named array is extracted with org.json and handed to Gson.
 * Quotation and test-drive car items live in private files that the save methods overwrite and the
 * load methods read back as a top-level JSON array. One instance is shared through getInstance,
 * and each load and save method passes I/O and parse errors to its caller as Exception.
 */
package tn.com.hyundai.data;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tn.com.hyundai.data.model.Agency;
import tn.com.hyundai.data.model.CarItem;
import tn.com.hyundai.data.model.HyundaiInfo;
import tn.com.hyundai.util.DebugLog;

public class LocalDataManager {
    private static final String TAG = LocalDataManager.class.getSimpleName();
    private static final String INFOS_FILENAME = "infos.json";
    private static final String AGENCIES_FILENAME = "agencies.json";
    private static final String QUOTATION_CAR_ITEMS_FILENAME = "quotation_carItems.json";
    private static final String TESTDRIVE_CAR_ITEMS_FILENAME = "testdrive_carItems.json";

    /**
     * Created on the first getInstance call and kept; later calls ignore their Context argument
     * and return this same instance.
     */
    private static LocalDataManager instance = null;

    private Context context;
    private Gson gson;

    private LocalDataManager(Context context) {
        this.context = context;
        gson = new Gson();
    }

    public static LocalDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalDataManager(context);
        }
        return instance;
    }

    public List<Agency> loadAgencies() throws Exception {
        DebugLog.d(TAG, "loadAgencies");
        // Opened from the APK assets, so this file is read-only and comes packaged with the app.
        InputStream inputStream = context.getAssets().open("data/" + AGENCIES_FILENAME);
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        StringBuilder stringBuilder = new StringBuilder();
        String line;
        // Lines are rejoined with "\n" because readLine strips the line ends.
        while ((line = bufferedReader.readLine()) != null) {
            stringBuilder.append(line);
            stringBuilder.append("\n");
        }
        bufferedReader.close();
        // The text must be a JSON object holding an "agencies" array; getJSONArray throws
        // JSONException if the key is missing or not an array. Re-serializing only that array lets
        // Gson map it.
        JSONObject jsonObject = new JSONObject(stringBuilder.toString());
        String jsonArray = jsonObject.getJSONArray("agencies").toString();
        // The anonymous TypeToken subclass keeps the List<Agency> element type at runtime, so Gson
        // builds Agency objects rather than generic maps.
        return gson.fromJson(jsonArray, new TypeToken<List<Agency>>() {
        }.getType());
    }

    public List<HyundaiInfo> loadInfos() throws Exception {
        DebugLog.d(TAG, "loadInfos");
        InputStream inputStream = context.getAssets().open("data/" + INFOS_FILENAME);
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        StringBuilder stringBuilder = new StringBuilder();
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            stringBuilder.append(line + "\n");
        }
        bufferedReader.close();
        JSONObject jsonObject = new JSONObject(stringBuilder.toString());
        // Same object-with-array layout as the agencies file, keyed "infos".
        String jsonArray = jsonObject.getJSONArray("infos").toString();
        return gson.fromJson(jsonArray, new TypeToken<List<HyundaiInfo>>() {
        }.getType());
    }

    public List<CarItem> loadQuotationCarItems() throws Exception {
        DebugLog.d(TAG, "loadQuotationCarItems");
        // Reads the private file written by saveQuotationCarItems; before the first save it does
        // not exist, and openFileInput throws FileNotFoundException.
        FileInputStream inputStream = context.openFileInput(QUOTATION_CAR_ITEMS_FILENAME);
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        StringBuilder stringBuilder = new StringBuilder();
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            stringBuilder.append(line + "\n");
        }
        bufferedReader.close();
        // Parsing into JSONArray first requires the content to be a top-level array, and throws
        // JSONException before Gson runs if it is not.
        JSONArray jsonArray = new JSONArray(stringBuilder.toString());
        return gson.fromJson(jsonArray.toString(), new TypeToken<List<CarItem>>() {
        }.getType());
    }

    public void saveQuotationCarItems(List<CarItem> carItems) throws Exception {
        DebugLog.d(TAG, "saveQuotationCarItems");
        String data = gson.toJson(carItems);
        FileOutputStream outputStream;
        // MODE_PRIVATE replaces any earlier contents, so each save stores exactly the given list;
        // an empty list is written as [].
        outputStream = context.openFileOutput(QUOTATION_CAR_ITEMS_FILENAME, Context.MODE_PRIVATE);
        outputStream.flush();
        // Encoded with the platform default charset, the same one the load method's
        // InputStreamReader uses to decode it.
        outputStream.write(data.getBytes());
        outputStream.close();
    }

    public List<CarItem> loadTestDriveCarItems() throws Exception {
        DebugLog.d(TAG, "loadTestDriveCarItems");
        // Same format as the quotation file, kept in a separate private file so the two lists
        // never overwrite each other.
        FileInputStream inputStream = context.openFileInput(TESTDRIVE_CAR_ITEMS_FILENAME);
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        StringBuilder stringBuilder = new StringBuilder();
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            stringBuilder.append(line + "\n");
        }
        bufferedReader.close();
        JSONArray jsonArray = new JSONArray(stringBuilder.toString());
        return gson.fromJson(jsonArray.toString(), new TypeToken<List<CarItem>>() {
        }.getType());
    }

    public void saveTestDriveCarItems(List<CarItem> carItems) throws Exception {
        DebugLog.d(TAG, "saveTestDriveCarItems");
        String data = gson.toJson(carItems);
        FileOutputStream outputStream;
        // Like the quotation save, this replaces the whole test-drive file with the serialized
        // list.
        outputStream = context.openFileOutput(TESTDRIVE_CAR_ITEMS_FILENAME, Context.MODE_PRIVATE);
        outputStream.flush();
        outputStream.write(data.getBytes());
        outputStream.close();
    }
}
