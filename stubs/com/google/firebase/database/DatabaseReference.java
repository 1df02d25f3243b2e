/* Stand-in for a Firebase Realtime Database path; see FirebaseDatabase. */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {

    private final JsonObject holder;
    private final List<String> keys;

    DatabaseReference(JsonObject holder, List<String> keys) {
        this.holder = holder;
        this.keys = keys;
    }

    public DatabaseReference child(String key) {
        List<String> childKeys = new ArrayList<>(keys);
        childKeys.add(key);
        return new DatabaseReference(holder, childKeys);
    }

    /** Replaces the node at this path; the siblings of every node on the path stay. */
    public Task<Void> setValue(Object value) {
        JsonObject parent = holder;
        for (String key : keys.subList(0, keys.size() - 1)) {
            if (!(parent.get(key) instanceof JsonObject)) {
                parent.add(key, new JsonObject());
            }
            parent = parent.getAsJsonObject(key);
        }
        parent.add(keys.get(keys.size() - 1), FirebaseDatabase.GSON.toJsonTree(value));
        return Tasks.forResult(null);
    }

    /** Posts the node as it is now to the main thread. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        JsonElement node = holder;
        for (String key : keys) {
            node = node instanceof JsonObject ? ((JsonObject) node).get(key) : null;
        }
        DataSnapshot snapshot = new DataSnapshot(node == null ? null : node.deepCopy());
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }
}
