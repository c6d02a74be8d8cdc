// Stand-in for the Firebase Firestore client SDK: an in-process document store that is the game's
// server. The snapshot listener callback.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
