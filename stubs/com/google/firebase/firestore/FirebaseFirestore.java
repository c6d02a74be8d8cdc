// Stand-in for the Firebase Firestore client SDK: an in-process document store that is the game's
// server. Entry point; also offers the stand-in's own synchronous access for the server code and tests.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }

    public WriteBatch batch() {
        return new WriteBatch();
    }

    /** Runs the function on the main thread; its writes are applied if it returns normally. */
    public <TResult> Task<TResult> runTransaction(final Transaction.Function<TResult> updateFunction) {
        return Store.later(() -> {
            Transaction transaction = new Transaction();
            TResult result = updateFunction.apply(transaction);
            Store.commit(transaction.writes);
            return result;
        });
    }

    // ---- stand-in only: synchronous access for the game server's stand-in and tests ----

    /** A deep copy of the document, or null when it does not exist. */
    public Map<String, Object> readDocument(String path) {
        Map<String, Object> data = Store.DOCS.get(path);
        return data == null ? null : Store.copy(data);
    }

    /** Replaces the whole document and notifies its listeners. */
    public void writeDocument(String path, Map<String, Object> data) {
        commitNow(new Store.Write(path, true, Store.copy(data)));
    }

    public void deleteDocument(String path) {
        commitNow(new Store.Write(path, true, null));
    }

    /** Ids of the documents directly in the collection, in id order. */
    public List<String> listDocumentIds(String collectionPath) {
        List<String> ids = new ArrayList<>();
        for (String path : Store.DOCS.subMap(collectionPath + "/", collectionPath + "0").keySet()) {
            String id = path.substring(collectionPath.length() + 1);
            if (!id.contains("/")) ids.add(id);
        }
        return ids;
    }

    /** Drops every document and listener. */
    public void clear() {
        Store.DOCS.clear();
        for (Store.Watch watch : new ArrayList<>(Store.WATCHES)) watch.remove();
    }

    private static void commitNow(Store.Write write) {
        try {
            Store.commit(java.util.Collections.singletonList(write));
        } catch (FirebaseFirestoreException e) {
            throw new IllegalStateException(e);
        }
    }
}
