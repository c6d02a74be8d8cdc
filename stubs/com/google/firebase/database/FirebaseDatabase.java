// Stand-in for the Firebase Realtime Database client SDK: one in-process tree of plain values
// (Map, String, Long, Double, Boolean) with value listeners, onDisconnect writes and
// ".info/connected". Listeners are called on the main thread: once when added, then after each
// change of the value they watch.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    private final Map<String, Object> root = new HashMap<>();
    private final List<Watch> watches = new ArrayList<>();
    private final Map<String, Object> onDisconnectWrites = new LinkedHashMap<>();

    private FirebaseDatabase() {
        clear();
    }

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /**
     * Only leading and trailing slashes are trimmed and no path is rejected, while the SDK throws
     * a DatabaseException for an invalid path.
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path.replaceAll("^/+|/+$", ""));
    }

    /** Stand-in only: the client went away; its onDisconnect writes are applied by the server. */
    public void goOffline() {
        Map<String, Object> writes = new LinkedHashMap<>(onDisconnectWrites);
        onDisconnectWrites.clear();
        writes.put(".info/connected", false);
        write(writes);
    }

    /** Stand-in only: the client is back. */
    public void goOnline() {
        write(Collections.<String, Object>singletonMap(".info/connected", true));
    }

    /** Stand-in only: empty tree, no listener, no onDisconnect write, connected (for tests). */
    public void clear() {
        root.clear();
        watches.clear();
        onDisconnectWrites.clear();
        write(Collections.<String, Object>singletonMap(".info/connected", true));
    }

    Object read(String path) {
        Object node = root;
        for (String key : keys(path)) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    @SuppressWarnings("unchecked")
    void write(Map<String, Object> pathValues) {
        for (Map.Entry<String, Object> entry : pathValues.entrySet()) {
            List<String> keys = keys(entry.getKey());
            Object value = copy(entry.getValue());
            if (keys.isEmpty()) {
                root.clear();
                if (value instanceof Map) root.putAll((Map<String, Object>) value);
                continue;
            }
            Map<String, Object> node = root;
            for (String key : keys.subList(0, keys.size() - 1)) {
                if (!(node.get(key) instanceof Map)) node.put(key, new HashMap<String, Object>());
                node = (Map<String, Object>) node.get(key);
            }
            if (value == null) node.remove(keys.get(keys.size() - 1));
            else node.put(keys.get(keys.size() - 1), value);
        }
        for (Watch watch : new ArrayList<>(watches)) {
            Object now = read(watch.path);
            if (!Objects.equals(now, watch.last)) {
                watch.last = now;
                deliver(watch, now);
            }
        }
    }

    void onDisconnect(String path, Object value) {
        onDisconnectWrites.put(path, value);
    }

    void cancelOnDisconnect(String path) {
        for (String key : new ArrayList<>(onDisconnectWrites.keySet())) {
            if (key.equals(path) || key.startsWith(path + "/")) onDisconnectWrites.remove(key);
        }
    }

    void addWatch(String path, ValueEventListener listener) {
        Watch watch = new Watch(path, listener);
        watch.last = read(path);
        watches.add(watch);
        deliver(watch, watch.last);
    }

    void removeWatch(String path, ValueEventListener listener) {
        for (Watch watch : new ArrayList<>(watches)) {
            if (watch.path.equals(path) && watch.listener == listener) watches.remove(watch);
        }
    }

    private void deliver(final Watch watch, final Object value) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (watches.contains(watch)) watch.listener.onDataChange(new DataSnapshot(value));
            }
        });
    }

    private static List<String> keys(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) keys.add(key);
        }
        return keys;
    }

    // Deep copy into the database's value types: whole numbers become Long, maps are copied.
    private static Object copy(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) return ((Float) value).doubleValue();
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (entry.getValue() != null) map.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
            }
            return map.isEmpty() ? null : map;
        }
        // Any other object, a List or a custom class included, is stored and read back as given;
        // the SDK instead turns a custom class into a map of its properties and a List into a map
        // keyed by index.
        return value;
    }

    private static class Watch {
        final String path;
        final ValueEventListener listener;
        Object last;

        Watch(String path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
