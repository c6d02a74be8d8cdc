// Stand-in for the Firebase Realtime Database SDK's DatabaseReference: a path in the in-process
// tree kept by the FirebaseDatabase stand-in.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import gameserver.MainThread;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /**
     * Any string is taken as a child path here, while the SDK throws a DatabaseException for an
     * invalid one, such as a path holding '#', '$', '[' or ']'.
     */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public Task<DataSnapshot> get() {
        return MainThread.answer(new Callable<DataSnapshot>() {
            @Override
            public DataSnapshot call() {
                return new DataSnapshot(database.read(path));
            }
        });
    }

    public Task<Void> setValue(Object value) {
        database.write(Collections.singletonMap(path, value));
        return done();
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            writes.put(path + "/" + entry.getKey(), entry.getValue());
        }
        database.write(writes);
        return done();
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addWatch(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeWatch(path, listener);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(database, path);
    }

    static Task<Void> done() {
        return MainThread.answer(new Callable<Void>() {
            @Override
            public Void call() {
                return null;
            }
        });
    }
}
