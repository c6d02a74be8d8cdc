// Stand-in for the Firebase Authentication client SDK: email + password accounts kept in memory
// by this process (the game's in-process server), with one signed-in user. Results come back
// through real Tasks completed on the main thread.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import gameserver.MainThread;

/**
 * A taken email fails with a plain FirebaseException, where the SDK throws a
 * FirebaseAuthUserCollisionException; unlike the SDK, nothing checks the email's form or a minimum
 * password length.
 */
public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    private final Map<String, FirebaseUser> accounts = new HashMap<>(); // by email
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(final String email, final String password) {
        return MainThread.answer(new Callable<AuthResult>() {
            @Override
            public AuthResult call() throws Exception {
                if (accounts.containsKey(email)) {
                    throw new FirebaseException("The email address is already in use by another account.");
                }
                return signedIn(addUser(email, password));
            }
        });
    }

    public Task<AuthResult> signInWithEmailAndPassword(final String email, final String password) {
        return MainThread.answer(new Callable<AuthResult>() {
            @Override
            public AuthResult call() throws Exception {
                FirebaseUser user = accounts.get(email);
                // The SDK fails an unknown email or a wrong password with subclasses of
                // FirebaseAuthException; this stub throws a plain FirebaseException for each.
                if (user == null) {
                    throw new FirebaseException("There is no user record corresponding to this identifier.");
                }
                if (!user.password.equals(password)) {
                    throw new FirebaseException("The password is invalid.");
                }
                return signedIn(user);
            }
        });
    }

    public Task<SignInMethodQueryResult> fetchSignInMethodsForEmail(final String email) {
        return MainThread.answer(new Callable<SignInMethodQueryResult>() {
            @Override
            public SignInMethodQueryResult call() {
                final List<String> methods = accounts.containsKey(email)
                        ? Collections.singletonList("password") : new ArrayList<String>();
                return new SignInMethodQueryResult() {
                    @Override
                    public List<String> getSignInMethods() {
                        return methods;
                    }
                };
            }
        });
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    public void signOut() {
        currentUser = null;
    }

    /** Stand-in only: a new account, signed in at once (for tests). */
    public FirebaseUser addUser(String email, String password) {
        FirebaseUser user = new FirebaseUser(newUid(), email, password);
        accounts.put(email, user);
        currentUser = user;
        return user;
    }

    /** Stand-in only: the server side removes an account (as the Admin SDK's deleteUser). */
    public void deleteUser(String uid) {
        for (FirebaseUser user : new ArrayList<>(accounts.values())) {
            if (user.getUid().equals(uid)) accounts.remove(user.email);
        }
        // The SDK's client keeps a deleted user signed in until it next refreshes or reloads that
        // user; this stub signs the user out at once.
        if (currentUser != null && currentUser.getUid().equals(uid)) currentUser = null;
    }

    /** Stand-in only: forget every account and sign out (for tests). */
    public void clear() {
        accounts.clear();
        currentUser = null;
    }

    private AuthResult signedIn(final FirebaseUser user) {
        currentUser = user;
        return new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        };
    }

    private static String newUid() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 28; i++) uid.append(chars.charAt(random.nextInt(chars.length())));
        return uid.toString();
    }
}
