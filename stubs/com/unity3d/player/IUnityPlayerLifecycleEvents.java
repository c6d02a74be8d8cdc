// Stand-in for the Unity engine's player library (com.unity3d.player): the host's lifecycle
// callbacks, called by whoever plays the engine's part.
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents {

    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}
