/*
 * Stand-in for Firebase Realtime Database: the tree's values. A node is a String, Boolean, Long,
 * Double or a key-sorted map of nodes; app objects go in through their getters and come back
 * through their no-argument constructor and setters (or fields), as Firebase does.
 */
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Node {
    /** Firebase's key order: 32-bit integer keys first, by value, then the rest as strings. */
    static final Comparator<String> KEYS = (a, b) -> {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null) return Integer.compare(x, y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    };

    private Node() {
    }

    private static Integer asInt(String key) {
        if (!key.matches("-?[0-9]{1,10}")) return null;
        long value = Long.parseLong(key);
        return value == (int) value ? (int) value : null;
    }

    static List<String> path(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) continue;
            if (segment.matches(".*[.#$\\[\\]].*")) {
                throw new DatabaseException("Invalid Firebase Database path: " + path);
            }
            segments.add(segment);
        }
        return segments;
    }

    @SuppressWarnings("unchecked")
    static Object get(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<String, Object>) node).get(key);
        }
        return node;
    }

    /** Puts a value at the path, making the maps on the way; empty maps on the way are dropped. */
    @SuppressWarnings("unchecked")
    static void put(Map<String, Object> map, List<String> path, Object value) {
        String key = path.get(0);
        if (path.size() == 1) {
            if (value == null) map.remove(key);
            else map.put(key, value);
            return;
        }
        Object child = map.get(key);
        if (!(child instanceof Map)) {
            if (value == null) return;
            child = new TreeMap<String, Object>(KEYS);
            map.put(key, child);
        }
        put((Map<String, Object>) child, path.subList(1, path.size()), value);
        if (((Map<String, Object>) child).isEmpty()) map.remove(key);
    }

    @SuppressWarnings("unchecked")
    static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> copy = new TreeMap<>(KEYS);
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            copy.put(e.getKey(), copy(e.getValue()));
        }
        return copy;
    }

    /** A value the app writes, in tree form; null (or an empty map) stands for "nothing". */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Number) return ((Number) value).longValue();
        Map<String, Object> map = new TreeMap<>(KEYS);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                putChild(map, String.valueOf(e.getKey()), e.getValue());
            }
        } else if (value instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) value) putChild(map, String.valueOf(i++), item);
        } else {
            for (Method m : value.getClass().getMethods()) {
                String property = property(m);
                if (property == null) continue;
                try {
                    putChild(map, property, m.invoke(value));
                } catch (ReflectiveOperationException e) {
                    throw new DatabaseException("Failed to read " + m.getName() + ": " + e);
                }
            }
            for (Field f : value.getClass().getFields()) {
                if (Modifier.isStatic(f.getModifiers()) || map.containsKey(f.getName())) continue;
                try {
                    putChild(map, f.getName(), f.get(value));
                } catch (IllegalAccessException e) {
                    throw new DatabaseException("Failed to read " + f.getName() + ": " + e);
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putChild(Map<String, Object> map, String key, Object value) {
        Object child = toTree(value);
        if (child != null) map.put(key, child);
    }

    private static String property(Method m) {
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 0
                || m.getDeclaringClass() == Object.class) return null;
        String name = m.getName();
        if (name.startsWith("get") && name.length() > 3) return decapitalize(name.substring(3));
        if (name.startsWith("is") && name.length() > 2
                && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
            return decapitalize(name.substring(2));
        }
        return null;
    }

    private static String decapitalize(String s) {
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    /** The value as getValue() gives it: maps become plain maps. */
    @SuppressWarnings("unchecked")
    static Object plain(Object node) {
        // Maps with keys 0, 1, 2 come back here as a HashMap, while Firebase's getValue() turns
        // such array-like maps into a List.
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            map.put(e.getKey(), plain(e.getValue()));
        }
        return map;
    }

    /** Reads a tree value back as the given class. */
    @SuppressWarnings("unchecked")
    static <T> T as(Object node, Class<T> type) {
        if (node == null) return null;
        if (type == Object.class) return (T) plain(node);
        if (type == String.class) {
            if (node instanceof Map) throw new DatabaseException("Failed to convert a map to String");
            // Any number or boolean is turned into its text here, while Firebase throws a
            // DatabaseException when a value that is not a string is read as a String.
            return (T) String.valueOf(node);
        }
        if (type == Boolean.class || type == boolean.class) return (T) (Boolean) node;
        if (type == Long.class || type == long.class) return (T) (Long) ((Number) node).longValue();
        // A Long beyond the 32-bit range wraps here (2147483648 becomes -2147483648), while
        // Firebase throws a DatabaseException for a value out of int range.
        if (type == Integer.class || type == int.class) return (T) (Integer) ((Number) node).intValue();
        if (type == Double.class || type == double.class) return (T) (Double) ((Number) node).doubleValue();
        if (type == Float.class || type == float.class) return (T) (Float) ((Number) node).floatValue();
        if (Map.class.isAssignableFrom(type)) return (T) plain(node);
        if (!(node instanceof Map)) {
            throw new DatabaseException("Can't convert " + node + " to " + type.getName());
        }
        try {
            // A List property fails here with the no-argument-constructor DatabaseException,
            // because List is an interface and only maps are handled above; Firebase reads List
            // properties from children with index keys.
            T object = type.getDeclaredConstructor().newInstance();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
                set(object, e.getKey(), e.getValue());
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Class " + type.getName()
                    + " needs a public constructor with no arguments: " + e);
        }
    }

    private static void set(Object object, String key, Object value) throws ReflectiveOperationException {
        String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
        for (Method m : object.getClass().getMethods()) {
            if (m.getName().equals(setter) && m.getParameterCount() == 1) {
                m.invoke(object, as(value, m.getParameterTypes()[0]));
                return;
            }
        }
        for (Field f : object.getClass().getFields()) {
            if (f.getName().equals(key) && !Modifier.isStatic(f.getModifiers())) {
                f.set(object, as(value, f.getType()));
                return;
            }
        }
    }

    /** Firebase's value order for orderByChild: missing, false, true, numbers, strings, maps. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return (Boolean) value ? 2 : 1;
        if (value instanceof Number) return 3;
        if (value instanceof String) return 4;
        return 5;
    }

    static List<String> join(List<String> path, List<String> more) {
        List<String> joined = new ArrayList<>(path);
        joined.addAll(more);
        return joined;
    }

    static List<String> join(List<String> path, String key) {
        return join(path, Arrays.asList(key));
    }
}
