// Stand-in for the Firebase Firestore client SDK: an in-process document store that is the game's
// server. A document's data at one moment, with the SDK's mapping onto bean classes (toObject).
package com.google.firebase.firestore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds a copy of one document's data and maps it onto bean classes by reflection, reading the
 * stored form that Store keeps: Long, Double, Date, lists and maps.
 */
public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return id;
    }

    public Object get(String field) {
        return data == null ? null : Store.field(data, field);
    }

    public <T> T get(String field, Class<T> valueType) {
        return (T) convert(get(field), valueType);
    }

    public String getString(String field) {
        return (String) get(field);
    }

    public Long getLong(String field) {
        Number value = (Number) get(field);
        return value == null ? null : value.longValue();
    }

    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : (T) convert(data, valueType);
    }

    // ---- mapping, as the SDK's: properties are public getters (getX/isX) and public fields,
    // given by a setter or else by the field itself; unknown fields are left out ----

    private static Object convert(Object value, Type type) {
        // Whole numbers narrow with intValue, so a stored Long outside the int range wraps here,
        // unlike the SDK's mapper, which throws for values out of 32-bit range.
        Class<?> cls = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (value == null || cls == Object.class) return value;
        if (value instanceof Number) {
            Number n = (Number) value;
            if (cls == int.class || cls == Integer.class) return n.intValue();
            if (cls == long.class || cls == Long.class) return n.longValue();
            if (cls == double.class || cls == Double.class) return n.doubleValue();
            if (cls == float.class || cls == Float.class) return n.floatValue();
            if (cls == String.class) return String.valueOf(n);
        }
        if (value instanceof List && List.class.isAssignableFrom(cls)) {
            Type item = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
            List<Object> list = new ArrayList<>();
            for (Object o : (List<?>) value) list.add(convert(o, item));
            return list;
        }
        if (value instanceof Map && Map.class.isAssignableFrom(cls)) {
            Type item = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[1] : Object.class;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) map.put(e.getKey(), convert(e.getValue(), item));
            return map;
        }
        if (value instanceof Map && !cls.isPrimitive() && !cls.getName().startsWith("java.")) {
            return toBean((Map<String, Object>) value, cls);
        }
        if (cls.isInstance(value) || (cls == boolean.class && value instanceof Boolean)) return value;
        throw new RuntimeException("Could not deserialize object. Failed to convert value of type "
                + value.getClass().getName() + " to " + cls.getSimpleName());
    }

    private static Object toBean(Map<String, Object> map, Class<?> cls) {
        try {
            Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<String, Object> e : map.entrySet()) {
                if (!isProperty(cls, e.getKey())) continue;
                Method setter = setter(cls, e.getKey());
                Field field = setter == null ? field(cls, e.getKey()) : null;
                Type type = setter != null ? setter.getGenericParameterTypes()[0] : field != null ? field.getGenericType() : null;
                if (type == null) continue;
                Object value = convert(e.getValue(), type);
                if (value == null && type instanceof Class && ((Class<?>) type).isPrimitive()) continue;
                if (setter != null) {
                    setter.setAccessible(true);
                    setter.invoke(bean, value);
                } else {
                    field.setAccessible(true);
                    field.set(bean, value);
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object to " + cls.getName(), e);
        }
    }

    /** "getHashKey" -> "hashKey", "getURL" -> "url", as the SDK names bean properties. */
    private static String propertyName(String methodName, String prefix) {
        char[] chars = methodName.substring(prefix.length()).toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) chars[i] = Character.toLowerCase(chars[i]);
        return new String(chars);
    }

    private static boolean isProperty(Class<?> cls, String name) {
        for (Method m : cls.getMethods()) {
            if (m.getParameterCount() != 0 || Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class
                    || m.getReturnType() == void.class) continue;
            String n = m.getName();
            if ((n.startsWith("get") && propertyName(n, "get").equals(name)) || (n.startsWith("is") && propertyName(n, "is").equals(name))) return true;
        }
        for (Field f : cls.getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && f.getName().equals(name)) return true;
        }
        return false;
    }

    private static Method setter(Class<?> cls, String name) {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().startsWith("set") && m.getParameterCount() == 1 && !Modifier.isStatic(m.getModifiers())
                        && propertyName(m.getName(), "set").equals(name)) return m;
            }
        }
        return null;
    }

    private static Field field(Class<?> cls, String name) {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name) && !Modifier.isStatic(f.getModifiers())) return f;
            }
        }
        return null;
    }
}
