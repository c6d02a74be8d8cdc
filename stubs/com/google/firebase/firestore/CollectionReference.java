// Stand-in for the Firebase Firestore client SDK: an in-process document store that is the game's
// server. A collection: a query over its documents that also makes document references.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.Map;

public class CollectionReference extends Query {
    CollectionReference(String path) {
        super(path);
    }

    /** A reference with a new random 20-character id; nothing is written. */
    public DocumentReference document() {
        return document(Store.newId());
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(path + "/" + documentPath);
    }

    public Task<DocumentReference> add(Object data) {
        final DocumentReference ref = document();
        final Store.Write write = new Store.Write(ref.path, true, Store.copy((Map<String, Object>) data));
        return Store.later(() -> {
            Store.commit(java.util.Collections.singletonList(write));
            return ref;
        });
    }
}
