/*
 * Stand-in for Firebase's Query: the data at a path, its children put in the query's order (by key
 * unless orderByChild names a child), those before startAt left out, and at most limitToFirst of
 * them delivered. Part of the in-memory database stand-in of FirebaseDatabase.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    /** Firebase's order of values: none, booleans, numbers, text, then nodes. */
    private static final Comparator<Object> VALUE_ORDER = new Comparator<Object>() {
        @Override
        public int compare(Object a, Object b) {
            int rank = rank(a) - rank(b);
            if (rank != 0 || a == null || a instanceof Map) return rank;
            if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            return ((Comparable<Object>) a).compareTo(b);
        }
    };

    final FirebaseDatabase database;
    final List<String> path;
    private final String orderChild;
    private final String start;
    private final int limit;

    Query(FirebaseDatabase database, List<String> path, String orderChild, String start, int limit) {
        this.database = database;
        this.path = path;
        this.orderChild = orderChild;
        this.start = start;
        this.limit = limit;
    }

    public Query orderByKey() {
        return new Query(database, path, null, start, limit);
    }

    public Query orderByChild(String child) {
        return new Query(database, path, child, start, limit);
    }

    public Query startAt(String value) {
        return new Query(database, path, orderChild, value, limit);
    }

    public Query limitToFirst(int limit) {
        return new Query(database, path, orderChild, start, limit);
    }

    /** The listener gets the data at once, and again after every write at, below or above it. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener);
        return listener;
    }

    DataSnapshot snapshot() {
        Object value = database.read(path);
        if (!(value instanceof Map)) return new DataSnapshot(value);
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) value).entrySet());
        if (orderChild != null) {
            // a stable sort: children with equal values stay in key order
            Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
                @Override
                public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                    return VALUE_ORDER.compare(orderValue(a), orderValue(b));
                }
            });
        }
        Map<String, Object> view = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            if (view.size() == limit) break;
            boolean started = start == null || (orderChild == null
                    ? FirebaseDatabase.KEY_ORDER.compare(child.getKey(), start)
                    : VALUE_ORDER.compare(orderValue(child), start)) >= 0;
            if (started) view.put(child.getKey(), child.getValue());
        }
        return new DataSnapshot(view);
    }

    private Object orderValue(Map.Entry<String, Object> child) {
        return child.getValue() instanceof Map ? ((Map<?, ?>) child.getValue()).get(orderChild) : null;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        return value instanceof String ? 3 : 4;
    }
}
