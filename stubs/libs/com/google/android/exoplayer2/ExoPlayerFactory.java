// Stand-in for ExoPlayer 2's ExoPlayerFactory (not served by any registry): makes the plain SimpleExoPlayer stand-in.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(RenderersFactory renderersFactory, TrackSelector trackSelector, LoadControl loadControl) {
        // All three arguments are ignored here.
        return new SimpleExoPlayer();
    }
}
