// Stand-in for ExoPlayer 2's SimpleExoPlayer (not served by any registry): a plain player that opens the stream URL over HTTP and reports its state; no media is decoded.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Ending comes only from this timer, posted for the time left of the header duration, while
     * the library ends when the media itself runs out.
     */
    private final Runnable endAction = () -> update(getPlayWhenReady(), STATE_ENDED, getCurrentPosition());
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    // Counts prepare/stop calls, so the answer for an older URL is dropped.
    private int preparation;
    private long duration = C.TIME_UNSET;
    // The position at positionTime (SystemClock.uptimeMillis); it advances from there while playing and ready.
    private long position;
    private long positionTime;

    SimpleExoPlayer() {
    }

    // Opens the URL on a background thread; an HTTP error status becomes onPlayerError, a 2xx answer
    // STATE_READY. The duration is read from an X-Content-Duration header (seconds) when the server sends one.
    public void prepare(final String url) {
        // Takes a URL where the library's prepare takes a MediaSource, and reaches READY on the
        // HTTP status alone, with no media loaded.
        final int token = ++preparation;
        duration = C.TIME_UNSET;
        update(playWhenReady, STATE_BUFFERING, 0);
        new Thread(() -> {
            IOException error = null;
            long length = C.TIME_UNSET;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    int code = connection.getResponseCode();
                    if (code < 200 || code > 299) {
                        throw new HttpDataSource.InvalidResponseCodeException(code);
                    }
                    String seconds = connection.getHeaderField("X-Content-Duration");
                    if (seconds != null) {
                        length = (long) (Double.parseDouble(seconds) * 1000);
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                error = e;
            }
            final IOException failure = error;
            final long result = length;
            handler.post(() -> {
                if (token != preparation) {
                    return;
                }
                if (failure != null) {
                    ExoPlaybackException exception = ExoPlaybackException.createForSource(failure);
                    for (EventListener listener : listeners) {
                        listener.onPlayerError(exception);
                    }
                    update(playWhenReady, STATE_IDLE, getCurrentPosition());
                } else {
                    duration = result;
                    update(playWhenReady, STATE_READY, getCurrentPosition());
                }
            });
        }, "SimpleExoPlayer").start();
    }

    private void update(boolean newPlayWhenReady, int newState, long newPosition) {
        boolean changed = newPlayWhenReady != playWhenReady || newState != state;
        position = newPosition;
        positionTime = SystemClock.uptimeMillis();
        playWhenReady = newPlayWhenReady;
        state = newState;
        handler.removeCallbacks(endAction);
        if (playWhenReady && state == STATE_READY && duration != C.TIME_UNSET) {
            handler.postDelayed(endAction, Math.max(0, duration - position));
        }
        if (changed) {
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        }
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        update(playWhenReady, state, getCurrentPosition());
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        // From ENDED a seek goes straight to READY, while the library passes through BUFFERING
        // first.
        update(playWhenReady, state == STATE_ENDED ? STATE_READY : state, positionMs);
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity();
        }
    }

    @Override
    public void stop() {
        preparation++;
        update(playWhenReady, STATE_IDLE, getCurrentPosition());
    }

    @Override
    public void release() {
        stop();
        listeners.clear();
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public long getCurrentPosition() {
        long current = playWhenReady && state == STATE_READY ? position + SystemClock.uptimeMillis() - positionTime : position;
        return duration == C.TIME_UNSET ? current : Math.min(current, duration);
    }
}
