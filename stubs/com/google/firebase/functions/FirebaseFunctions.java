// Stand-in for the Firebase callable Functions client SDK: a callable's name is dispatched to the
// in-process game server (gameserver.GameServer), whatever the region.
package com.google.firebase.functions;

public class FirebaseFunctions {

    private static final FirebaseFunctions instance = new FirebaseFunctions();

    public static FirebaseFunctions getInstance(String regionOrCustomDomain) {
        return instance;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(name);
    }
}
