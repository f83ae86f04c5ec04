/*
 * Stand-in for the Firebase Realtime Database's DataSnapshot (not served here): one node of the
 * in-memory tree, mapped onto the app's models through their setters as the real client maps bean
 * properties.
 */
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public DataSnapshot child(String path) {
        Object node = value;
        for (String name : path.split("/")) {
            node = node instanceof Map ? ((Map) node).get(name) : null;
        }
        return new DataSnapshot(node);
    }

    /** The children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Object child : ((Map<String, Object>) value).values()) {
                children.add(new DataSnapshot(child));
            }
        }
        return children;
    }

    public <T> T getValue(Class<T> valueType) {
        return (T) convert(value, valueType);
    }

    private static Object convert(Object node, Type type) {
        if (node == null) return null;
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        // Any node becomes its string form here, whereas the real client throws a
        // DatabaseException when the stored value is not a string.
        if (raw == String.class) return String.valueOf(node);
        if (raw == long.class || raw == Long.class) return ((Number) node).longValue();
        if (raw == int.class || raw == Integer.class) return ((Number) node).intValue();
        if (raw == double.class || raw == Double.class) return ((Number) node).doubleValue();
        if (raw == boolean.class || raw == Boolean.class) return node;
        if (raw.isEnum()) return Enum.valueOf((Class<Enum>) raw, String.valueOf(node));
        Map<String, Object> map = (Map<String, Object>) node;
        if (raw == Object.class || raw == Map.class) return map;
        if (raw == List.class) {
            Type element = ((ParameterizedType) type).getActualTypeArguments()[0];
            List<Object> list = new ArrayList<>();
            for (Object item : map.values()) list.add(convert(item, element));
            return list;
        }
        try {
            Object bean = raw.newInstance();
            // Only public one-argument setters are filled here, and failures come out as
            // IllegalArgumentException; the real client also fills public fields and throws
            // DatabaseException.
            for (Method setter : raw.getMethods()) {
                if (setter.getParameterTypes().length != 1 || !setter.getName().startsWith("set")) continue;
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    if (setter.getName().equalsIgnoreCase("set" + entry.getKey())) {
                        setter.invoke(bean, convert(entry.getValue(), setter.getGenericParameterTypes()[0]));
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot map " + node + " onto " + raw, e);
        }
    }
}
