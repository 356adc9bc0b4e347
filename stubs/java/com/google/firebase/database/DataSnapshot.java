/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): one node of the
 * tree read from the database file. getValue maps the node to a class with Gson.
 */
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private static final Gson GSON = new Gson();

    private final String key;
    private final JsonElement value;

    DataSnapshot(String key, JsonElement value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /** The child nodes in file order; an array's children have the keys "0", "1", ... */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JsonObject) {
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) value).entrySet()) {
                children.add(new DataSnapshot(entry.getKey(), entry.getValue()));
            }
        } else if (value instanceof JsonArray) {
            JsonArray array = (JsonArray) value;
            for (int i = 0; i < array.size(); i++) {
                children.add(new DataSnapshot(String.valueOf(i), array.get(i)));
            }
        }
        return children;
    }

    /** The node as an instance of valueType, or null for a missing node. */
    public <T> T getValue(Class<T> valueType) {
        if (value == null || value.isJsonNull()) {
            return null;
        }
        try {
            // Gson fills fields by name and needs no no-argument constructor; the real client maps
            // getters, setters and public fields and needs one.
            return GSON.fromJson(value, valueType);
        } catch (RuntimeException e) {
            throw new DatabaseException("Can't convert node " + key + " to " + valueType.getName()
                    + ": " + e.getMessage(), e);
        }
    }

    /** The node found by following the keys from node, or null when there is none. */
    static JsonElement child(JsonElement node, String[] keys) {
        for (String childKey : keys) {
            if (node instanceof JsonObject) {
                node = ((JsonObject) node).get(childKey);
            } else if (node instanceof JsonArray && childKey.matches("\\d{1,9}")
                    && Integer.parseInt(childKey) < ((JsonArray) node).size()) {
                node = ((JsonArray) node).get(Integer.parseInt(childKey));
            } else {
                return null;
            }
        }
        return node;
    }
}
