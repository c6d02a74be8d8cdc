// Stand-in for the Firebase Authentication SDK's AuthResult: the user a sign-in or sign-up gave.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
