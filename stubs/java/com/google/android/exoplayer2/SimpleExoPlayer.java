/* Stand-in for ExoPlayer 2.8's SimpleExoPlayer. It decodes and renders nothing: it keeps the prepared
 * source's Uri, its volume, playWhenReady and state, tells its listeners of each state change
 * (buffering on prepare, ready on the next turn of the main looper), counts a position on the
 * system clock while it plays, and ends for good on release(). */
package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new ArrayList<>();
    private Uri uri;
    private float volume = 1f;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private long positionMs;
    private long playingSinceMs = -1;

    SimpleExoPlayer() {
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        uri = mediaSource.getUri();
        positionMs = 0;
        setState(STATE_BUFFERING);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state == STATE_BUFFERING) {
                    setState(STATE_READY);
                }
            }
        });
    }

    /** The Uri of the source last prepared, which the stand-in PlayerView shows. */
    public Uri getUri() {
        return uri;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        keepPosition();
        this.playWhenReady = playWhenReady;
        startCounting();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public long getCurrentPosition() {
        return playingSinceMs < 0 ? positionMs : positionMs + SystemClock.elapsedRealtime() - playingSinceMs;
    }

    public void stop() {
        setState(STATE_IDLE);
    }

    public void release() {
        stop();
        listeners.clear();
    }

    private void setState(int newState) {
        keepPosition();
        state = newState;
        startCounting();
        for (Player.EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void keepPosition() {
        positionMs = getCurrentPosition();
        playingSinceMs = -1;
    }

    private void startCounting() {
        if (playWhenReady && state == STATE_READY) {
            playingSinceMs = SystemClock.elapsedRealtime();
        }
    }
}
