// Stand-in for the Firebase Firestore client SDK: an in-process document store that is the game's
// server. Writes applied all together at commit, or none of them.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WriteBatch {
    private final List<Store.Write> writes = new ArrayList<>();

    WriteBatch() {
    }

    public WriteBatch set(DocumentReference documentRef, Object data) {
        writes.add(new Store.Write(documentRef.path, true, Store.copy((Map<String, Object>) data)));
        return this;
    }

    public WriteBatch update(DocumentReference documentRef, Map<String, Object> data) {
        writes.add(new Store.Write(documentRef.path, false, Store.copy(data)));
        return this;
    }

    public Task<Void> commit() {
        final List<Store.Write> all = new ArrayList<>(writes);
        return Store.later(() -> {
            Store.commit(all);
            return null;
        });
    }
}
