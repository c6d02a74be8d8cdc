// Stand-in for the Firebase Authentication SDK's FirebaseUser: one email + password account held
// by the in-process FirebaseAuth stand-in.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.Callable;

import gameserver.MainThread;

public class FirebaseUser {

    private final String uid;
    final String email;
    String password;

    FirebaseUser(String uid, String email, String password) {
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public Task<Void> updatePassword(final String password) {
        return MainThread.answer(new Callable<Void>() {
            @Override
            public Void call() {
                FirebaseUser.this.password = password;
                return null;
            }
        });
    }
}
