// Stand-in for ExoPlayer 2's TrackSelector (not served by any registry): the type the factory takes; the plain player selects no tracks.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
