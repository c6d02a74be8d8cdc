// Stand-in for the Firebase Firestore client SDK: an in-process document store that is the game's
// server. A transaction: reads the store, keeps its writes until the function returns.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Transaction {
    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    final List<Store.Write> writes = new ArrayList<>();

    Transaction() {
    }

    public DocumentSnapshot get(DocumentReference documentRef) throws FirebaseFirestoreException {
        return Store.snapshot(documentRef.path);
    }

    public Transaction update(DocumentReference documentRef, Map<String, Object> data) {
        writes.add(new Store.Write(documentRef.path, false, Store.copy(data)));
        return this;
    }

    public Transaction update(DocumentReference documentRef, String field, Object value, Object... moreFieldsAndValues) {
        return update(documentRef, DocumentReference.pairs(field, value, moreFieldsAndValues));
    }
}
