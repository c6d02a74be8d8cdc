/*
 * Extends the Firebase messaging service; its new-token callback and its registration helper both
 * have empty bodies.
 */
package com.cydator.gorush.notificationSystem;

import com.google.firebase.messaging.FirebaseMessagingService;

public class FirebaseIDService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String tokenRefresh)
    {
    }

    private void sendRegistrationToServer(String token, String s) {
    }
}
