// Stand-in for the Firebase Firestore client SDK: an in-process document store that is the game's
// server. Write-time values: increment adds to the stored number, serverTimestamp stores the time of
// the write as a java.util.Date.
package com.google.firebase.firestore;

public class FieldValue {
    final Number delta;

    private FieldValue(Number delta) {
        this.delta = delta;
    }

    public static FieldValue increment(long l) {
        return new FieldValue(l);
    }

    public static FieldValue increment(double l) {
        return new FieldValue(l);
    }

    public static FieldValue serverTimestamp() {
        return new FieldValue(null);
    }
}
