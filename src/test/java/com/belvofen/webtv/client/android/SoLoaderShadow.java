// Shadow for SoLoader's init (com.facebook.soloader 0.3.0, which Fresco calls): the real init reads the
// app's native library folder, which Robolectric leaves unset, and fails; and the libraries SoLoader
// would then load are built for Android only. SoLoader's own test mode takes their place, so a library
// counts as loaded, and the native methods the app reaches are shadowed (NativeMemoryChunkShadow).
package com.belvofen.webtv.client.android;

import android.content.Context;
import com.facebook.soloader.SoLoader;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Takes effect only in tests whose Robolectric configuration lists this shadow.
 */
@Implements(SoLoader.class)
public class SoLoaderShadow {

    /**
     * Robolectric runs this body in place of SoLoader.init(Context, int) because the signature
     * matches; context and flags are ignored.
     */
    @Implementation
    protected static void init(Context context, int flags) {
        SoLoader.setInTestMode();
    }
}
