// Stand-in for ExoPlayer 2's DefaultTrackSelector (not served by any registry): the constructor the app calls.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {
}
