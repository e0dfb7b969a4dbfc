// Stand-in for ExoPlayer 2's LoadControl (not served by any registry): the type the factory takes; the plain player buffers nothing, so it has no members.
package com.google.android.exoplayer2;

public interface LoadControl {
}
