// Stand-in for ExoPlayer 2's Player (not served by any registry): the player members, listener and states the app uses.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    interface EventListener {
        default void onTimelineChanged(Timeline timeline, Object manifest) {}
        default void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}
        default void onLoadingChanged(boolean isLoading) {}
        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {}
        default void onRepeatModeChanged(int repeatMode) {}
        default void onPlayerError(ExoPlaybackException error) {}
        default void onPositionDiscontinuity() {}
        default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}
    }

    void addListener(EventListener listener);
    int getPlaybackState();
    void setPlayWhenReady(boolean playWhenReady);
    boolean getPlayWhenReady();
    void seekTo(long positionMs);
    void stop();
    void release();
    long getDuration();
    long getCurrentPosition();
}
