/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): a path into the
 * tree. A listener is answered asynchronously on the main thread with the node at that path read
 * from the database file, at once and again after each setValue at, above or under its path,
 * until it is removed.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference {

    /** The listeners still registered, each with the reference it was added to. */
    private static final Map<ValueEventListener, DatabaseReference> LISTENERS = new LinkedHashMap<>();

    private final String[] segments;

    DatabaseReference(String path) {
        String trimmed = path == null ? "" : path.replaceAll("^/+|/+$", "");
        segments = trimmed.isEmpty() ? new String[0] : trimmed.split("/+");
    }

    public void keepSynced(boolean keepSynced) {
        // There is no server to stay in step with, and the file is read at every listener.
    }

    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        LISTENERS.put(listener, this);
        post(listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        LISTENERS.remove(listener);
    }

    /**
     * Writes the value, mapped with Gson, at this path of the database file, as another client
     * writing to the server does, and answers again the listeners at, above or under the path.
     */
    public void setValue(Object value) throws IOException {
        // Unlike Firebase, whose setValue returns a Task that completes later, this write is done
        // before the call returns, and its failures are thrown as IOException.
        String file = System.getProperty(FirebaseDatabase.FILE_PROPERTY);
        JsonObject root;
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        }
        JsonObject parent = root;
        for (int i = 0; i < segments.length - 1; i++) {
            if (!(parent.get(segments[i]) instanceof JsonObject)) {
                parent.add(segments[i], new JsonObject());
            }
            parent = parent.getAsJsonObject(segments[i]);
        }
        parent.add(segments[segments.length - 1], new Gson().toJsonTree(value));
        Files.write(Paths.get(file), root.toString().getBytes(StandardCharsets.UTF_8));
        for (Map.Entry<ValueEventListener, DatabaseReference> entry : new ArrayList<>(LISTENERS.entrySet())) {
            String[] listened = entry.getValue().segments;
            int shared = Math.min(segments.length, listened.length);
            if (Arrays.asList(segments).subList(0, shared).equals(Arrays.asList(listened).subList(0, shared))) {
                post(entry.getKey());
            }
        }
    }

    /** Answers the listener on the main thread, unless it has been removed by then. */
    private void post(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                DatabaseReference reference = LISTENERS.get(listener);
                if (reference != null) {
                    reference.deliver(listener);
                }
            }
        });
    }

    private void deliver(ValueEventListener listener) {
        String file = System.getProperty(FirebaseDatabase.FILE_PROPERTY);
        if (file == null || file.isEmpty()) {
            listener.onCancelled(new DatabaseError("No database file set (system property "
                    + FirebaseDatabase.FILE_PROPERTY + "): the database can't be reached"));
            return;
        }
        JsonElement root;
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(reader);
        } catch (Exception e) {
            listener.onCancelled(new DatabaseError("Can't read database file " + file + ": " + e));
            return;
        }
        listener.onDataChange(new DataSnapshot(key(), DataSnapshot.child(root, segments)));
    }

    private String key() {
        return segments.length == 0 ? null : segments[segments.length - 1];
    }
}
