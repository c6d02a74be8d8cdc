// Stand-in for the Firebase Realtime Database SDK's OnDisconnect: writes the server keeps and
// applies when the client goes away (FirebaseDatabase.goOffline() in the stand-in).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

public class OnDisconnect {

    private final FirebaseDatabase database;
    private final String path;

    OnDisconnect(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public Task<Void> setValue(Object value) {
        database.onDisconnect(path, value);
        return DatabaseReference.done();
    }

    public Task<Void> cancel() {
        database.cancelOnDisconnect(path);
        return DatabaseReference.done();
    }
}
