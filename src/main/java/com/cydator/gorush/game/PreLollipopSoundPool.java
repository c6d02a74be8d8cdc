/*
 * Creates a SoundPool through the deprecated constructor, playing one stream at a time on the
 * music stream.
 */
package com.cydator.gorush.game;

import android.media.AudioManager;
import android.media.SoundPool;

public final class PreLollipopSoundPool {

    @SuppressWarnings("deprecation")
    public static SoundPool NewSoundPool() {
        return new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
    }
}
