// Stand-in for ExoPlayer 2's TrackGroupArray (not served by any registry): a type named by Player.EventListener only.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
