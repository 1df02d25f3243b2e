/*
 * Stand-in for the Firebase Realtime Database server, which no package registry reached here
 * serves: one JSON tree in memory for the process, with model objects stored as their fields
 * through Gson.
 */
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Collections;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    static final Gson GSON = new Gson();

    /** Holds the tree's root under the key "". */
    private final JsonObject holder = new JsonObject();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(holder, Collections.singletonList(""));
    }
}
