/*
 * Stand-in for android-gif-drawable (pl.droidsonroids.gif): the library is served, but its decoder
 * is a native library built for Android devices that can't load on the JVM. An ImageView for
 * layouts that holds its image (android:src) as a GifDrawable, as the library's view does.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // A GIF resource decodes to a BitmapDrawable of its first frame, or from API 28 to an
        // AnimatedImageDrawable, which is drawn once into a bitmap.
        if (drawable instanceof BitmapDrawable && !(drawable instanceof GifDrawable)) {
            drawable = new GifDrawable(getResources(), ((BitmapDrawable) drawable).getBitmap());
        } else if (drawable != null && !(drawable instanceof GifDrawable)) {
            Bitmap frame = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                    Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, frame.getWidth(), frame.getHeight());
            drawable.draw(new Canvas(frame));
            drawable = new GifDrawable(getResources(), frame);
        }
        super.setImageDrawable(drawable);
    }
}
