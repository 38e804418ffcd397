// Part of the stand-in for Qiniu's short-video SDK (a jar with Android native libraries outside any registry):
// what a video file holds, read from the file itself. An unreadable file reads as empty.
package com.qiniu.pili.droid.shortvideo;

import java.io.File;
import java.io.IOException;

/**
 * One Reader is opened at construction and kept until release, and every query goes through it. A
 * null reader gives 0 or null instead of throwing.
 */
public class PLMediaFile {

    private final String path;
    private Media.Reader reader;

    public PLMediaFile(String path) {
        this.path = path;
        try {
            reader = new Media.Reader(path);
        } catch (IOException e) {
            reader = null;
        }
    }

    public long getDurationMs() {
        return reader == null ? 0 : Math.round(reader.meta.getTotalDuration() * 1000);
    }

    public int getVideoWidth() {
        return reader == null ? 0 : reader.width();
    }

    public int getVideoHeight() {
        return reader == null ? 0 : reader.height();
    }

    /** Bits per second over the whole file. */
    public int getVideoBitrate() {
        long duration = getDurationMs();
        return duration == 0 ? 0 : (int) (new File(path).length() * 8 * 1000 / duration);
    }

    public int getVideoFrameCount(boolean keyFrame) {
        if (reader == null) {
            return 0;
        }
        return keyFrame ? reader.keyFrames().length : reader.frameCount();
    }

    public PLVideoFrame getVideoFrameByIndex(int index, boolean keyFrame) {
        return getVideoFrameByIndex(index, keyFrame, 0, 0);
    }

    /** A size of 0 keeps the video's own. */
    public PLVideoFrame getVideoFrameByIndex(int index, boolean keyFrame, int width, int height) {
        try {
            return reader.frameAt(keyFrame ? reader.keyFrames()[index] : index, width, height);
        } catch (Exception e) {
            return null;
        }
    }

    /** The frame shown at that time, or with keyFrame the key frame at or before it. */
    public PLVideoFrame getVideoFrameByTime(long timeMs, boolean keyFrame, int width, int height) {
        if (reader == null) {
            return null;
        }
        // At 30 fps, 1500 ms gives frame 45, capped at the last frame.
        int index = (int) Math.min(reader.frameCount() - 1, Math.floor(timeMs / 1000.0 * reader.fps()));
        if (keyFrame) {
            int[] keys = reader.keyFrames();
            int key = keys[0];
            for (int k : keys) {
                if (k <= index) {
                    key = k;
                }
            }
            index = key;
        }
        try {
            return reader.frameAt(index, width, height);
        } catch (Exception e) {
            return null;
        }
    }

    public void release() {
        try {
            if (reader != null) {
                reader.close();
            }
        } catch (IOException e) {
            // nothing is left to release
        }
    }
}
