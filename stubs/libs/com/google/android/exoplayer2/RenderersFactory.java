// Stand-in for ExoPlayer 2's RenderersFactory (not served by any registry): the type the factory takes; the plain player renders nothing.
package com.google.android.exoplayer2;

public interface RenderersFactory {
}
