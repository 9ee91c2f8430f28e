/*
 * Stand-in for the Firebase Realtime Database client, which no registry we reach serves. The data
 * is one tree held in memory: a leaf is a String, Long, Double or Boolean, a node a map of
 * children in key order, and a list is stored under the keys "0", "1", ... At first use the tree is
 * filled from the JSON file that the system property firebase.data names, if any. Every write
 * reaches, at once and on the writing thread, the listeners at, below or above its path.
 */
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    /** Keys that are whole numbers come first, in numeric order, then the others as text. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Long x = number(a), y = number(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null || y != null) return x != null ? -1 : 1;
            return a.compareTo(b);
        }
    };

    private static FirebaseDatabase instance;

    private final Map<String, Object> root = new TreeMap<>(KEY_ORDER);
    private final Map<ValueEventListener, Query> listeners = new LinkedHashMap<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            String file = System.getProperty("firebase.data");
            if (file != null) {
                try {
                    String json = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
                    Object data = toNode(new JSONObject(json));
                    if (data != null) instance.root.putAll((Map<String, Object>) data);
                } catch (IOException | JSONException e) {
                    throw new IllegalStateException("firebase.data " + file + ": " + e.getMessage(), e);
                }
            }
        }
        return instance;
    }

    /** The tree lives in memory only, so there is nothing to keep on disk. */
    public void setPersistenceEnabled(boolean enabled) {}

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, append(new ArrayList<String>(), path));
    }

    static List<String> append(List<String> path, String child) {
        List<String> result = new ArrayList<>(path);
        for (String key : child.split("/"))
            if (!key.isEmpty()) result.add(key);
        return result;
    }

    /** A copy of the data at the path, or null where there is none. */
    synchronized Object read(List<String> path) {
        return copy(at(root, path));
    }

    /** The node at the path below the given one, or null where there is none. */
    static Object at(Object node, List<String> path) {
        for (String key : path)
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return node;
    }

    /** Puts the node (null removes) at the path, drops emptied parents and tells the listeners. */
    void write(List<String> path, Object node) {
        synchronized (this) {
            Map<String, Object> parent = root;
            for (String key : path.subList(0, path.size() - 1)) {
                if (!(parent.get(key) instanceof Map)) parent.put(key, new TreeMap<String, Object>(KEY_ORDER));
                parent = (Map<String, Object>) parent.get(key);
            }
            String last = path.get(path.size() - 1);
            if (node == null) parent.remove(last);
            else parent.put(last, node);
            prune(root);
        }
        for (Map.Entry<ValueEventListener, Query> entry : new ArrayList<>(listeners.entrySet())) {
            List<String> other = entry.getValue().path;
            int common = Math.min(path.size(), other.size());
            if (path.subList(0, common).equals(other.subList(0, common)))
                entry.getKey().onDataChange(entry.getValue().snapshot());
        }
    }

    void listen(Query query, ValueEventListener listener) {
        listeners.put(listener, query);
        listener.onDataChange(query.snapshot());
    }

    private static boolean prune(Map<String, Object> node) {
        Iterator<Object> children = node.values().iterator();
        while (children.hasNext()) {
            Object child = children.next();
            if (child instanceof Map && prune((Map<String, Object>) child)) children.remove();
        }
        return node.isEmpty();
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> result = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, Object> child : ((Map<String, Object>) node).entrySet())
            result.put(child.getKey(), copy(child.getValue()));
        return result;
    }

    /**
     * Turns a value into the tree's form: whole numbers become Long, other numbers Double, maps,
     * lists, JSON and other objects (field by field) become nodes; null and empty nodes are none.
     */
    static Object toNode(Object value) {
        if (value == null || value == JSONObject.NULL || value instanceof String || value instanceof Boolean)
            return value == JSONObject.NULL ? null : value;
        if (value instanceof Number)
            return value instanceof Double || value instanceof Float ? (Object) ((Number) value).doubleValue() : (Object) ((Number) value).longValue();
        Map<String, Object> node = new TreeMap<>(KEY_ORDER);
        try {
            if (value instanceof Map) {
                for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet())
                    put(node, String.valueOf(child.getKey()), child.getValue());
            } else if (value instanceof List) {
                for (int i = 0; i < ((List<?>) value).size(); i++)
                    put(node, "" + i, ((List<?>) value).get(i));
            } else if (value instanceof JSONObject) {
                for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    put(node, key, ((JSONObject) value).get(key));
                }
            } else if (value instanceof JSONArray) {
                for (int i = 0; i < ((JSONArray) value).length(); i++)
                    put(node, "" + i, ((JSONArray) value).get(i));
            } else {
                for (Field field : value.getClass().getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) continue;
                    field.setAccessible(true);
                    put(node, field.getName(), field.get(value));
                }
            }
        } catch (JSONException | IllegalAccessException e) {
            throw new IllegalArgumentException("cannot store " + value, e);
        }
        return node.isEmpty() ? null : node;
    }

    private static void put(Map<String, Object> node, String key, Object value) {
        Object child = toNode(value);
        if (child != null) node.put(key, child);
    }

    private static Long number(String key) {
        try {
            return Long.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
