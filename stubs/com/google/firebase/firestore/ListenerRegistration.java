// Stand-in for the Firebase Firestore client SDK: an in-process document store that is the game's
// server. The handle that stops a snapshot listener.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
