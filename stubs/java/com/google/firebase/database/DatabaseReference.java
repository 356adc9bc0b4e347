/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): a path into the
 * tree. A listener is answered once, asynchronously on the main thread, with the node at that
 * path read from the database file.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class DatabaseReference {

    private final String[] segments;

    DatabaseReference(String path) {
        String trimmed = path == null ? "" : path.replaceAll("^/+|/+$", "");
        segments = trimmed.isEmpty() ? new String[0] : trimmed.split("/+");
    }

    public void keepSynced(boolean keepSynced) {
        // There is no server to stay in step with, and the file is read at every listener.
    }

    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(listener);
            }
        });
        return listener;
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
