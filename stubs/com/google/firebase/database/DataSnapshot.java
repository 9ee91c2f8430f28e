/*
 * Stand-in for Firebase's DataSnapshot: a copy of the data at a path of the in-memory database
 * stand-in, its children in the order of the query that delivered it.
 */
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map)
            for (Object child : ((Map<?, ?>) value).values()) children.add(new DataSnapshot(child));
        return children;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(FirebaseDatabase.at(value, FirebaseDatabase.append(new ArrayList<String>(), path)));
    }

    /**
     * The value as stored (String, Long, Double, Boolean or Map), a number in the asked type, or
     * an object of the given class filled field by field from the children of the same names;
     * null where there is no data.
     */
    public <T> T getValue(Class<T> type) {
        try {
            return (T) convert(value, type);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot read " + type.getName() + ": " + e, e);
        }
    }

    private static Object convert(Object value, Class<?> type) throws ReflectiveOperationException {
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) return number.intValue();
            if (type == long.class || type == Long.class) return number.longValue();
            if (type == double.class || type == Double.class) return number.doubleValue();
        }
        if (value == null || type.isInstance(value) || !(value instanceof Map)) return value;
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object object = constructor.newInstance();
        Map<?, ?> children = (Map<?, ?>) value;
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || !children.containsKey(field.getName())) continue;
            field.setAccessible(true);
            field.set(object, convert(children.get(field.getName()), field.getType()));
        }
        return object;
    }
}
