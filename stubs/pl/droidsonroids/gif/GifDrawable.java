// Stand-in for android-gif-drawable's GifDrawable (its decoding is JNI for Android ABIs, which no JVM here
// loads): the GIF file decoded with Android's own decoder; animating it is a renderer's work and stays plain.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable {

    private int loopCount;
    private boolean running;

    public GifDrawable(String filePath) throws IOException {
        super(Resources.getSystem(), decode(filePath));
    }

    private static Bitmap decode(String filePath) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {
            throw new IOException("not a readable GIF: " + filePath);
        }
        return bitmap;
    }

    /**
     * Unlike the library, nothing animates: this only sets a flag, and only the first frame from
     * BitmapFactory shows.
     */
    public void start() {
        running = true;
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }
}
