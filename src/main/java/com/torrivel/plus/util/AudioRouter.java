package com.torrivel.plus.util;

import android.content.Context;
import android.media.AudioManager;

/**
 * Where the fake call's sound goes. getMode() is the AudioManager mode: MODE_NORMAL (0) plays on
 * the loudspeaker; switchToReceiver() puts the phone in communication mode with the speakerphone
 * off, so the sound comes from the earpiece like a real call.
 */
public class AudioRouter {

    private static AudioRouter instance;
    private AudioManager audioManager;

    private AudioRouter() {
    }

    public static synchronized AudioRouter getInstance() {
        if (instance == null) {
            instance = new AudioRouter();
        }
        return instance;
    }

    public void init(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Back to the normal mode, speakerphone off.
     */
    public void resetAudioMode() {
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    public int getMode() {
        return audioManager.getMode();
    }

    /**
     * 听筒
     */
    public void switchToReceiver() {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(false);
    }

    /**
     * 免提
     */
    public void switchToSpeaker() {
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);
    }
}
