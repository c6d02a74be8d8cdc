// Stand-in for the Firebase Functions SDK's HttpsCallableReference: call(data) runs the game
// server's callable of that name on the main thread and completes a real Task with its answer.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.Callable;

import gameserver.GameServer;
import gameserver.MainThread;

public class HttpsCallableReference {

    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    public Task<HttpsCallableResult> call(final Object data) {
        return MainThread.answer(new Callable<HttpsCallableResult>() {
            @Override
            public HttpsCallableResult call() throws Exception {
                return new HttpsCallableResult(GameServer.call(name, data));
            }
        });
    }
}
