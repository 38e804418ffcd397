// Part of the stand-in for Qiniu's short-video SDK (a jar with Android native libraries outside any registry):
// the transcoder: frames scaled, turned and, when asked, played backwards.
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PLShortVideoTranscoder {

    private final String src;
    private final String dst;
    private final AtomicBoolean canceled = new AtomicBoolean();

    public PLShortVideoTranscoder(Context context, String src, String dst) {
        this.src = src;
        this.dst = dst;
    }

    /** A size of 0 keeps the turned frame's own; the bitrate is left to the encoder. */
    public boolean transcode(int width, int height, int bitrate, int rotateBy, boolean reverse, PLVideoSaveListener listener) {
        canceled.set(false);
        Media.start(dst, listener, canceled, c -> {
            List<Bitmap> frames = new ArrayList<>();
            double fps;
            try (Media.Reader reader = new Media.Reader(src)) {
                fps = reader.fps();
                Matrix turn = new Matrix();
                turn.postRotate(rotateBy);
                for (PLVideoFrame frame; (frame = reader.next(0, 0)) != null; ) {
                    Bitmap bitmap = frame.toBitmap();
                    frames.add(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), turn, true));
                }
            }
            if (reverse) {
                Collections.reverse(frames);
            }
            Bitmap first = frames.get(0);
            try (Media.Writer writer = new Media.Writer(dst, width > 0 ? width : first.getWidth(),
                    height > 0 ? height : first.getHeight(), (int) Math.round(fps), c)) {
                for (int i = 0; i < frames.size(); i++) {
                    writer.hold(frames.get(i), 1 / fps);
                    listener.onProgressUpdate((i + 1f) / frames.size());
                }
            }
        });
        return true;
    }

    public void cancelTranscode() {
        canceled.set(true);
    }
}
