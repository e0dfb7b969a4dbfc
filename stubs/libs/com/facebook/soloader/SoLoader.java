// Stand-in for SoLoader (com.facebook.soloader:soloader 0.3.0), which Fresco calls: the real init reads
// the app's native library folder, which Robolectric leaves unset, and fails. This one loads
// libraries with the platform's own System.loadLibrary.
package com.facebook.soloader;

import android.content.Context;

import java.io.IOException;

public class SoLoader {

    public static void init(Context context, int flags) throws IOException {
    }

    public static void loadLibrary(String shortName) {
        System.loadLibrary(shortName);
    }
}
