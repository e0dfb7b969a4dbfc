// Stand-in for ExoPlayer 2's Timeline (not served by any registry): a type named by Player.EventListener only.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
