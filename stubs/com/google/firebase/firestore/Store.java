// Stand-in for the Firebase Firestore client SDK: an in-process document store that is the game's
// server. This class holds the documents (by path) and the snapshot listeners; every SDK call goes
// through it, applied and answered in call order on the main looper.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

/**
 * Keeps documents in a path-sorted map and listeners in a list; every posted read, write and event
 * runs in posting order on the main looper.
 */
final class Store {
    static final TreeMap<String, Map<String, Object>> DOCS = new TreeMap<>();
    static final List<Watch> WATCHES = new ArrayList<>();
    private static final Random RANDOM = new Random();

    interface Op<T> {
        T run() throws Exception;
    }

    /** One write of a batch: a set (whole document), an update (field paths) or a delete (data null). */
    static final class Write {
        final String path;
        final boolean set;
        final Map<String, Object> data;

        Write(String path, boolean set, Map<String, Object> data) {
            this.path = path;
            this.set = set;
            this.data = data;
        }
    }

    /** A document listener; it is in WATCHES from its first event on. */
    static final class Watch implements ListenerRegistration {
        final String path;
        final EventListener<DocumentSnapshot> listener;
        boolean active = true;

        Watch(String path, EventListener<DocumentSnapshot> listener) {
            this.path = path;
            this.listener = listener;
        }

        void deliver(final DocumentSnapshot snapshot) {
            post(() -> {
                if (active) listener.onEvent(snapshot, null);
            });
        }

        @Override
        public void remove() {
            active = false;
            WATCHES.remove(this);
        }
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Runs op in a runnable posted to the main looper and completes the returned task with its outcome. */
    static <T> Task<T> later(final Op<T> op) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        post(() -> {
            try {
                source.setResult(op.run());
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    static String newId() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) id.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return id.toString();
    }

    static String lastSegment(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    static DocumentSnapshot snapshot(String path) {
        return new DocumentSnapshot(lastSegment(path), copy(DOCS.get(path)));
    }

    static Task<Void> write(final Write write) {
        return later(() -> {
            commit(Collections.singletonList(write));
            return null;
        });
    }

    /** Applies all writes or none (an update of a missing document fails the whole commit). */
    static void commit(List<Write> writes) throws FirebaseFirestoreException {
        Map<String, Map<String, Object>> next = new LinkedHashMap<>();
        for (Write w : writes) {
            Map<String, Object> base = next.containsKey(w.path) ? next.get(w.path) : DOCS.get(w.path);
            if (w.data == null) {
                next.put(w.path, null);
                continue;
            }
            if (!w.set && base == null) {
                throw new FirebaseFirestoreException("No document to update: " + w.path,
                        FirebaseFirestoreException.Code.NOT_FOUND);
            }
            Map<String, Object> doc = w.set ? new LinkedHashMap<>() : copy(base);
            for (Map.Entry<String, Object> e : w.data.entrySet()) {
                if (w.set) {
                    doc.put(e.getKey(), resolve(e.getValue(), null));
                } else {
                    putPath(doc, e.getKey(), e.getValue());
                }
            }
            next.put(w.path, doc);
        }
        for (Map.Entry<String, Map<String, Object>> e : next.entrySet()) {
            Map<String, Object> old = e.getValue() == null ? DOCS.remove(e.getKey()) : DOCS.put(e.getKey(), e.getValue());
            if (!Objects.equals(old, e.getValue())) {
                for (Watch watch : new ArrayList<>(WATCHES)) {
                    if (watch.path.equals(e.getKey())) watch.deliver(snapshot(e.getKey()));
                }
            }
        }
    }

    /** "banner.click" addresses the nested map banner, made when missing. */
    private static void putPath(Map<String, Object> doc, String fieldPath, Object value) {
        String[] parts = fieldPath.split("\\.");
        Map<String, Object> map = doc;
        for (int i = 0; i < parts.length - 1; i++) {
            Object child = map.get(parts[i]);
            if (!(child instanceof Map)) {
                child = new LinkedHashMap<String, Object>();
                map.put(parts[i], child);
            }
            map = (Map<String, Object>) child;
        }
        String last = parts[parts.length - 1];
        map.put(last, resolve(value, map.get(last)));
    }

    /** Replaces FieldValue sentinels: increment adds to the old number (missing: the delta), serverTimestamp is now. */
    private static Object resolve(Object value, Object old) {
        if (value instanceof FieldValue) {
            Number delta = ((FieldValue) value).delta;
            // A java.util.Date is stored at once, unlike Firestore, where get returns a
            // com.google.firebase.Timestamp and the local snapshot shows null until the server
            // sets the time.
            if (delta == null) return new Date();
            if (!(old instanceof Number)) return delta;
            if (old instanceof Long && delta instanceof Long) return (Long) old + (Long) delta;
            return ((Number) old).doubleValue() + delta.doubleValue();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                map.put(e.getKey(), resolve(e.getValue(), null));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) list.add(resolve(item, null));
            return list;
        }
        return value;
    }

    /** Deep copy in the stored form: whole numbers as Long, floats as Double. */
    static Object norm(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) return ((Number) value).longValue();
        if (value instanceof Float) return ((Float) value).doubleValue();
        if (value instanceof Date) return new Date(((Date) value).getTime());
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(e.getKey()), norm(e.getValue()));
            }
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) list.add(norm(item));
            return list;
        }
        return value;
    }

    static Map<String, Object> copy(Map<String, Object> data) {
        return (Map<String, Object>) norm(data);
    }

    static Object field(Map<String, Object> data, String fieldPath) {
        Object value = data;
        for (String part : fieldPath.split("\\.")) {
            if (!(value instanceof Map)) return null;
            value = ((Map<?, ?>) value).get(part);
        }
        return value;
    }

    /** Firestore's order of types: null, booleans, numbers, timestamps, strings, arrays, maps. */
    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof Date) return 3;
        if (value instanceof String) return 4;
        if (value instanceof List) return 8;
        return 9;
    }

    static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
        if (ra == 2) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (ra == 1 || ra == 3 || ra == 4) return ((Comparable<Object>) a).compareTo(b);
        // Arrays and maps all compare equal here, so orderBy on them falls back to id order,
        // unlike Firestore, which orders arrays element by element and maps by key.
        return 0;
    }

    static List<QueryDocumentSnapshot> query(Query q) {
        final List<QueryDocumentSnapshot> hits = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : DOCS.subMap(q.path + "/", q.path + "0").entrySet()) {
            String id = e.getKey().substring(q.path.length() + 1);
            if (id.contains("/")) continue;
            boolean match = q.orderField == null || field(e.getValue(), q.orderField) != null;
            for (Query.Filter f : q.filters) {
                Object v = field(e.getValue(), f.field);
                // A field stored as null reads the same as a missing one, so whereEqualTo(field,
                // null) never matches here, unlike Firestore, which returns documents whose field
                // holds null.
                if (v == null || rank(v) != rank(f.value)) {
                    match = false;
                } else if (f.lessThan) {
                    match &= compare(v, f.value) < 0;
                } else {
                    match &= rank(v) >= 8 ? v.equals(f.value) : compare(v, f.value) == 0;
                }
            }
            if (match) hits.add(new QueryDocumentSnapshot(id, copy(e.getValue())));
        }
        if (q.orderField != null) {
            final String field = q.orderField;
            Comparator<QueryDocumentSnapshot> order = new Comparator<QueryDocumentSnapshot>() {
                @Override
                public int compare(QueryDocumentSnapshot a, QueryDocumentSnapshot b) {
                    int c = Store.compare(a.get(field), b.get(field));
                    return c != 0 ? c : a.getId().compareTo(b.getId());
                }
            };
            Collections.sort(hits, q.direction == Query.Direction.DESCENDING ? order.reversed() : order);
        }
        return q.limit >= 0 && hits.size() > q.limit ? new ArrayList<>(hits.subList(0, (int) q.limit)) : hits;
    }
}
