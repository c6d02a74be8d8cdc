// Stand-in for the Firebase Realtime Database SDK's DataSnapshot: a copy of the value at a path
// of the in-process tree (null when nothing is there).
package com.google.firebase.database;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public Object getValue() {
        return value;
    }

    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(value);
    }
}
