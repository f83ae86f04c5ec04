/*
 * Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database, not
 * served here): one in-memory tree of maps, strings, numbers and booleans for the process's
 * FirebaseApp, with value listeners called on the main thread. Arrays are kept as maps keyed by
 * index, as the real database keeps them. Its first content is read from the JSON file that the
 * system property "firebase.database.json" names; without it the tree starts empty.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Nothing is sent to a server or written to disk, so every write is lost when the process ends,
 * whereas the real client syncs writes with the Firebase backend.
 */
public class FirebaseDatabase {
    static final String CONTENT_PROPERTY = "firebase.database.json";

    /** Firebase's key order: integer keys first, by value, then the others as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Long x = asIndex(a), y = asIndex(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null || y != null) return x != null ? -1 : 1;
            return a.compareTo(b);
        }
    };

    private static FirebaseDatabase instance;
    private final FirebaseApp app;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    private Object root;

    private FirebaseDatabase(FirebaseApp app) {
        this.app = app;
        String file = System.getProperty(CONTENT_PROPERTY);
        if (file != null) {
            try {
                String json = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
                root = toTree(new JSONObject(json));
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read " + file, e);
            }
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null || instance.app != FirebaseApp.getInstance()) {
            instance = new FirebaseDatabase(FirebaseApp.getInstance());
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    synchronized Object get(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map) node).get(key) : null;
        }
        return node;
    }

    synchronized void set(List<String> path, Object value) {
        Object tree = toTree(value);
        if (path.isEmpty()) {
            root = tree;
        } else {
            if (!(root instanceof Map)) root = new TreeMap<String, Object>(KEY_ORDER);
            Map<String, Object> node = (Map<String, Object>) root;
            for (String key : path.subList(0, path.size() - 1)) {
                if (!(node.get(key) instanceof Map)) node.put(key, new TreeMap<String, Object>(KEY_ORDER));
                node = (Map<String, Object>) node.get(key);
            }
            String last = path.get(path.size() - 1);
            if (tree == null) node.remove(last);
            else node.put(last, tree);
        }
        for (Registration registration : new ArrayList<>(registrations)) {
            List<String> other = registration.path;
            int common = Math.min(other.size(), path.size());
            if (other.subList(0, common).equals(path.subList(0, common))) deliver(registration, true);
        }
    }

    synchronized void listen(List<String> path, ValueEventListener listener, boolean keep) {
        Registration registration = new Registration(path, listener);
        if (keep) registrations.add(registration);
        deliver(registration, keep);
    }

    synchronized void unlisten(List<String> path, ValueEventListener listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration registration = it.next();
            if (registration.path.equals(path) && registration.listener == listener) it.remove();
        }
    }

    /**
     * Posted to the main thread, as the real client answers later, with the value current then;
     * a lasting listener removed meanwhile is not called.
     */
    private void deliver(final Registration registration, final boolean kept) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseDatabase.this) {
                    if (kept && !registrations.contains(registration)) return;
                }
                registration.listener.onDataChange(new DataSnapshot(get(registration.path)));
            }
        });
    }

    /** A copy of value made of TreeMaps, strings, numbers and booleans. */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value == JSONObject.NULL) return null;
        Map<String, Object> tree = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                put(tree, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                put(tree, key, object.opt(key));
            }
        } else if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) put(tree, "" + i, ((JSONArray) value).opt(i));
        } else if (value instanceof List) {
            for (int i = 0; i < ((List) value).size(); i++) put(tree, "" + i, ((List) value).get(i));
        } else {
            // Any other type, such as a model object, is rejected here, whereas the real client's
            // setValue serializes such objects through their public getters and fields.
            throw new IllegalArgumentException("Cannot store " + value.getClass());
        }
        return tree.isEmpty() ? null : tree;
    }

    private static void put(Map<String, Object> tree, String key, Object value) {
        Object child = toTree(value);
        if (child != null) tree.put(key, child);
    }

    /**
     * Any key that parses as a long counts as an index here, whereas Firebase sorts numerically
     * only keys that fit a 32-bit integer, so larger numeric keys are ordered differently.
     */
    private static Long asIndex(String key) {
        try {
            return Long.parseLong(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static class Registration {
        final List<String> path;
        final ValueEventListener listener;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
