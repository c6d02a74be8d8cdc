// Stand-in for the Unity engine's player library (com.unity3d.player): the player view, with no
// engine behind it. Every UnitySendMessage is kept in order in UnityPlayer.messages, where
// whoever plays the engine's part reads them and answers by calling the activity's public
// methods, as the engine does by name.
package com.unity3d.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    // One message sent to the engine: the game object, its method and the argument.
    public static class Message {
        public final String gameObject;
        public final String method;
        public final String message;

        Message(String gameObject, String method, String message) {
            this.gameObject = gameObject;
            this.method = method;
            this.message = message;
        }

        @Override
        public String toString() {
            return gameObject + "." + method + "(" + message + ")";
        }
    }

    public static final List<Message> messages = new ArrayList<>();

    public UnityPlayer(Context context, IUnityPlayerLifecycleEvents lifecycleEvents) {
        super(context);
        setBackgroundColor(Color.BLACK);
        setFocusable(true);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(new Message(gameObject, method, message));
    }

    public void destroy() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void lowMemory() {
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public void newIntent(Intent intent) {
    }

    // The engine takes every key and motion event.
    public boolean injectEvent(InputEvent event) {
        return true;
    }
}
