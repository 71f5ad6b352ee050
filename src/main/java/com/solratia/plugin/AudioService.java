package com.solratia.plugin;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays an audio file in the background. MainActivity calls StartService on its own instance, so
 * this keeps no Context and uses none.
 */
public class AudioService extends Service {

    private MediaPlayer mPlayer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Releases the player of an earlier call, then plays the file at path.
     */
    public void StartService(String path) {
        // Releasing the earlier player first stops it, so only one file plays at a time.
        if (mPlayer != null)
            mPlayer.release();
        mPlayer = new MediaPlayer();
        // An IOException leaves the new player unstarted in mPlayer, and the next call releases
        // it.
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {e.printStackTrace();}
    }
}
