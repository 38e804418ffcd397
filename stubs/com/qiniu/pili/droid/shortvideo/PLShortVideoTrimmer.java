// Part of the stand-in for Qiniu's short-video SDK (a jar with Android native libraries outside any registry):
// the trimmer. ACCURATE cuts at the given times; FAST starts at the key frame at or before the beginning.
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

public class PLShortVideoTrimmer {

    public enum TRIM_MODE {
        ACCURATE, FAST
    }

    private final String src;
    private final String dst;
    private final AtomicBoolean canceled = new AtomicBoolean();

    public PLShortVideoTrimmer(Context context, String src, String dst) {
        this.src = src;
        this.dst = dst;
    }

    public void trim(long beginMs, long endMs, TRIM_MODE mode, PLVideoSaveListener listener) {
        canceled.set(false);
        Media.start(dst, listener, canceled, c -> {
            try (Media.Reader reader = new Media.Reader(src)) {
                double fps = reader.fps();
                long from = beginMs;
                if (mode == TRIM_MODE.FAST) {
                    for (int key : reader.keyFrames()) {
                        if (key / fps * 1000 <= beginMs + 0.5) {
                            from = Math.round(key / fps * 1000);
                        }
                    }
                }
                long duration = Math.max(1, endMs - from);
                try (Media.Writer writer = new Media.Writer(dst, reader.width(), reader.height(), (int) Math.round(fps), c)) {
                    for (PLVideoFrame frame; (frame = reader.next(0, 0)) != null && frame.getTimestampMs() < endMs; ) {
                        if (frame.getTimestampMs() >= from) {
                            writer.hold(frame.toBitmap(), 1 / fps);
                            listener.onProgressUpdate(Math.min(1f, (frame.getTimestampMs() - from + 1000 / (float) fps) / duration));
                        }
                    }
                }
            }
        });
    }

    public void cancelTrim() {
        canceled.set(true);
    }
}
