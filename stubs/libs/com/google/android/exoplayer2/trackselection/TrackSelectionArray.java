// Stand-in for ExoPlayer 2's TrackSelectionArray (not served by any registry): a type named by Player.EventListener only.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
