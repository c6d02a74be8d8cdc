// Stand-in for the Firebase Authentication SDK's SignInMethodQueryResult: the sign-in methods
// ("password") known for an email, empty for an unknown one.
package com.google.firebase.auth;

import java.util.List;

public interface SignInMethodQueryResult {
    List<String> getSignInMethods();
}
