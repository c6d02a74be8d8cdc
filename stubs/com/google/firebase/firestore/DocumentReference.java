// Stand-in for the Firebase Firestore client SDK: an in-process document store that is the game's
// server. A document reference: reads, writes and snapshot listeners on one path.
package com.google.firebase.firestore;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;

import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {
    final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public String getId() {
        return Store.lastSegment(path);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        return Store.later(() -> Store.snapshot(path));
    }

    public Task<Void> set(Object data) {
        return Store.write(new Store.Write(path, true, Store.copy((Map<String, Object>) data)));
    }

    /** Keys are field paths ("banner.click"); fails with NOT_FOUND when the document does not exist. */
    public Task<Void> update(Map<String, Object> data) {
        return Store.write(new Store.Write(path, false, Store.copy(data)));
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        return update(pairs(field, value, moreFieldsAndValues));
    }

    static Map<String, Object> pairs(String field, Object value, Object... more) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(field, value);
        for (int i = 0; i + 1 < more.length; i += 2) data.put((String) more[i], more[i + 1]);
        return data;
    }

    /** Fires at once with the current state, then after every change to the document. */
    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        final Store.Watch watch = new Store.Watch(path, listener);
        Store.post(() -> {
            if (watch.active) {
                Store.WATCHES.add(watch);
                listener.onEvent(Store.snapshot(path), null);
            }
        });
        return watch;
    }

    /** As the SDK's activity-scoped listener: removed when the activity stops. */
    public ListenerRegistration addSnapshotListener(final Activity activity, EventListener<DocumentSnapshot> listener) {
        final ListenerRegistration registration = addSnapshotListener(listener);
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(Activity a) {
                if (a == activity) {
                    registration.remove();
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
            }
        });
        return registration;
    }
}
