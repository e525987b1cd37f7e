// Part of the stand-in Cloud Firestore (see FirebaseFirestore): a stored document's fields. toObject
// fills a new instance (no-argument constructor) by setting its fields named like the document's.
package com.google.firebase.firestore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class QueryDocumentSnapshot {
    final Map<String, Object> fields;

    QueryDocumentSnapshot(Map<String, Object> fields) { this.fields = fields; }

    /** A copy of the document's fields; never null. */
    public Map<String, Object> getData() { return new HashMap<>(fields); }

    public <T> T toObject(Class<T> valueType) {
        try {
            Constructor<T> c = valueType.getDeclaredConstructor();
            c.setAccessible(true);
            T obj = c.newInstance();
            for (Map.Entry<String, Object> e : fields.entrySet()) {
                Field f = findField(valueType, e.getKey());
                if (f == null || Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
                if (e.getValue() == null && f.getType().isPrimitive()) continue;
                Object v = e.getValue() == null ? null : convert(e.getValue(), f.getType());
                if (e.getValue() != null && v == null) continue; // no sensible conversion: left alone
                f.setAccessible(true);
                f.set(obj, v);
            }
            return obj;
        } catch (ReflectiveOperationException | RuntimeException ex) {
            throw new RuntimeException("Could not map document to " + valueType.getName(), ex);
        }
    }

    private static Field findField(Class<?> type, String name) {
        for (Class<?> k = type; k != null && k != Object.class; k = k.getSuperclass()) {
            try { return k.getDeclaredField(name); } catch (NoSuchFieldException ignored) { }
        }
        return null;
    }

    /** The non-null value as the field's type, or null if it cannot be. */
    private static Object convert(Object v, Class<?> t) {
        if (v instanceof Number) {
            Number n = (Number) v;
            if (t == int.class || t == Integer.class) return n.intValue();
            if (t == long.class || t == Long.class) return n.longValue();
            if (t == double.class || t == Double.class) return n.doubleValue();
            if (t == float.class || t == Float.class) return n.floatValue();
        }
        if (t == String.class && !(v instanceof String)) return String.valueOf(v);
        if (t.isPrimitive()) return (t == boolean.class && v instanceof Boolean) ? v : null;
        return t.isInstance(v) ? v : null;
    }
}
