// Stand-in for android-gif-drawable's GifDrawable (pl.droidsonroids.gif 1.2.10, which is served, but
// whose decoder is a native library built for Android devices only: under Robolectric its class
// initializer fails with "Library libpl_droidsonroids_gif.so for supported ABIs not found in APK
// file"). This one decodes the GIF with the platform's own ImageDecoder.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

import java.io.IOException;

public class GifDrawable extends DrawableWrapper implements Animatable {

    private GifDrawable(Drawable frames) {
        super(frames);
    }

    /** The GIF resource decoded, or null when it cannot be read. */
    public static GifDrawable createFromResource(Resources res, int resourceId) {
        try {
            return new GifDrawable(ImageDecoder.decodeDrawable(ImageDecoder.createSource(res, resourceId)));
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void start() {
        if (getDrawable() instanceof Animatable) {
            ((Animatable) getDrawable()).start();
        }
    }

    @Override
    public void stop() {
        if (getDrawable() instanceof Animatable) {
            ((Animatable) getDrawable()).stop();
        }
    }

    @Override
    public boolean isRunning() {
        return getDrawable() instanceof Animatable && ((Animatable) getDrawable()).isRunning();
    }
}
