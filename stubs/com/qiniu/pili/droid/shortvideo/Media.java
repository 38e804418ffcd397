// Part of the stand-in for Qiniu's short-video SDK (a jar with Android native libraries outside any registry):
// the media work, handed on to JCodec (MP4 demuxing and muxing, H.264 decoding and encoding), and the
// worker thread that the SDK's long work runs on.
package com.qiniu.pili.droid.shortvideo;

import android.graphics.Bitmap;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.JCodecException;
import org.jcodec.api.PictureWithMetadata;
import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rational;
import org.jcodec.scale.ColorUtil;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs each long job on a new thread and reports success, cancel or failure to the listener,
 * deleting the output on the last two. Reader decodes only an MP4's video track, frame by frame,
 * into bitmaps. Writer encodes bitmaps at a fixed rate, repeating or dropping frames so output
 * time follows the durations it is given. Sound is never read or written. Both sides poll one
 * shared AtomicBoolean; Writer checks it before each encoded frame.
 */
final class Media {

    static final int ERROR_IO = -3;

    private Media() {
    }

    /** A long piece of work that reports to a save listener. */
    interface Work {
        void run(AtomicBoolean canceled) throws Exception;
    }

    /** Runs the work on a worker thread. */
    static void start(String dst, PLVideoSaveListener listener, AtomicBoolean canceled, Work work) {
        new Thread(task(dst, listener, canceled, work)).start();
    }

    /** The work, reported to the listener; a cancel or a failure removes the half-written output. */
    static Runnable task(String dst, PLVideoSaveListener listener, AtomicBoolean canceled, Work work) {
        return () -> {
            try {
                work.run(canceled);
                listener.onSaveVideoSuccess(dst);
            } catch (CancellationException e) {
                new File(dst).delete();
                listener.onSaveVideoCanceled();
            } catch (Exception e) {
                new File(dst).delete();
                listener.onSaveVideoFailed(ERROR_IO);
            }
        };
    }

    /** The video track of an MP4 file. */
    static final class Reader implements Closeable {
        private final SeekableByteChannel channel;
        final FrameGrab grab;
        final DemuxerTrackMeta meta;

        Reader(String path) throws IOException {
            channel = NIOUtils.readableChannel(new File(path));
            try {
                grab = FrameGrab.createFrameGrab(channel);
            } catch (JCodecException | RuntimeException e) {
                channel.close();
                throw new IOException("not a readable video: " + path, e);
            }
            meta = grab.getVideoTrack().getMeta();
        }

        int width() {
            return meta.getVideoCodecMeta().getSize().getWidth();
        }

        int height() {
            return meta.getVideoCodecMeta().getSize().getHeight();
        }

        int frameCount() {
            return meta.getTotalFrames();
        }

        double fps() {
            return meta.getTotalFrames() / meta.getTotalDuration();
        }

        /** The key frames' indices. */
        int[] keyFrames() {
            int[] keys = meta.getSeekFrames();
            return keys == null || keys.length == 0 ? new int[] {0} : keys;
        }

        /** The next frame in decoding order, or null at the end. */
        PLVideoFrame next(int width, int height) throws IOException {
            PictureWithMetadata picture = grab.getNativeFrameWithMetadata();
            return picture == null ? null
                    : new PLVideoFrame(scale(toBitmap(picture.getPicture()), width, height), Math.round(picture.getTimestamp() * 1000));
        }

        PLVideoFrame frameAt(int index, int width, int height) throws IOException, JCodecException {
            grab.seekToFramePrecise(index);
            return next(width, height);
        }

        @Override
        public void close() throws IOException {
            channel.close();
        }
    }

    /** Writes an H.264 MP4 at a fixed size and frame rate, each frame held for as long as it is given. */
    static final class Writer implements Closeable {
        private final SeekableByteChannel channel;
        private final SequenceEncoder encoder;
        private final AtomicBoolean canceled;
        final int width;
        final int height;
        final int fps;
        private double seconds;
        private long written;

        Writer(String path, int width, int height, int fps, AtomicBoolean canceled) throws IOException {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            // Odd sizes round down to even: 721 by 481 becomes 720 by 480.
            this.width = width & ~1;
            this.height = height & ~1;
            this.fps = Math.max(1, fps);
            this.canceled = canceled;
            channel = NIOUtils.writableChannel(file);
            encoder = new SequenceEncoder(channel, Rational.R(this.fps, 1), org.jcodec.common.Format.MOV,
                    org.jcodec.common.Codec.H264, null);
        }

        /** Adds the frame for so many seconds of the output: repeated or dropped to keep time. */
        void hold(Bitmap frame, double duration) throws IOException {
            seconds += duration;
            Picture picture = null;
            // Frames are counted against the rounded running total, so at 30 fps three holds of
            // 0.05 s write 2, 1 and 2 frames.
            while (written < Math.round(seconds * fps)) {
                if (canceled.get()) {
                    throw new CancellationException();
                }
                if (picture == null) {
                    picture = toPicture(scale(frame, width, height));
                }
                encoder.encodeNativeFrame(picture);
                written++;
            }
        }

        @Override
        public void close() throws IOException {
            try {
                if (written == 0) {
                    throw new IOException("no frames to write");
                }
                encoder.finish();
            } finally {
                channel.close();
            }
        }
    }

    static Bitmap scale(Bitmap bitmap, int width, int height) {
        if (width <= 0 || height <= 0 || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    static Bitmap toBitmap(Picture picture) {
        Picture rgb = Picture.create(picture.getWidth(), picture.getHeight(), ColorSpace.RGB);
        ColorUtil.getTransform(picture.getColor(), ColorSpace.RGB).transform(picture, rgb);
        byte[] data = rgb.getPlaneData(0);
        int width = picture.getCroppedWidth();
        int height = picture.getCroppedHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = 3 * (y * rgb.getWidth() + x);
                pixels[y * width + x] = 0xff000000 | (data[i] + 128) << 16 | (data[i + 1] + 128) << 8 | (data[i + 2] + 128);
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    static Picture toPicture(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Picture rgb = Picture.create(width, height, ColorSpace.RGB);
        byte[] data = rgb.getPlaneData(0);
        for (int i = 0; i < pixels.length; i++) {
            data[3 * i] = (byte) (((pixels[i] >> 16) & 0xff) - 128);
            data[3 * i + 1] = (byte) (((pixels[i] >> 8) & 0xff) - 128);
            data[3 * i + 2] = (byte) ((pixels[i] & 0xff) - 128);
        }
        return rgb;
    }
}
