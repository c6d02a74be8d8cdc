// Stand-in for the Unity engine's player library (com.unity3d.player): multi-window support.
// The stand-in player does not allow resizable windows, so the activity pauses and resumes the
// player in onPause/onResume.
package com.unity3d.player;

import android.app.Activity;

public class MultiWindowSupport {

    public static boolean getAllowResizableWindow(Activity activity) {
        return false;
    }

    public static void saveMultiWindowMode(Activity activity) {
    }

    public static boolean isMultiWindowModeChangedToTrue(Activity activity) {
        return false;
    }
}
