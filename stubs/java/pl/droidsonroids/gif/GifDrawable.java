/*
 * Stand-in for android-gif-drawable (pl.droidsonroids.gif): the library is served, but its decoder
 * is a native library built for Android devices that can't load on the JVM. This one shows the
 * first frame of the GIF as a still image.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class GifDrawable extends BitmapDrawable {

    GifDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    /** A still image has nothing to play. */
    public void start() {
    }

    /** A still image has nothing to repeat. */
    public void setLoopCount(int loopCount) {
    }
}
