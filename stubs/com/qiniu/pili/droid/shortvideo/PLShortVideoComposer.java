// Part of the stand-in for Qiniu's short-video SDK (a jar with Android native libraries outside any registry):
// the composer: videos joined, images held for their durations, bitmaps written as an animated GIF.
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * Each job runs on its own thread through Media.start. composeVideos and composeImages share one
 * cancel flag, and composeToGIF has its own. Starting a job clears its flag, so one cancel stops
 * every running job of that kind.
 */
public class PLShortVideoComposer {

    private final AtomicBoolean videosCanceled = new AtomicBoolean();
    private final AtomicBoolean gifCanceled = new AtomicBoolean();

    public PLShortVideoComposer(Context context) {
    }

    /** Joins the videos in order, at the setting's size and frame rate. */
    public boolean composeVideos(List<String> videos, String dst, PLVideoEncodeSetting setting, PLVideoSaveListener listener) {
        videosCanceled.set(false);
        Media.start(dst, listener, videosCanceled, c -> join(videos, dst, setting, c, listener));
        return true;
    }

    static void join(List<String> videos, String dst, PLVideoEncodeSetting setting, AtomicBoolean canceled,
                     PLVideoSaveListener listener) throws IOException {
        try (Media.Writer writer = new Media.Writer(dst, setting.sizeLevel.width, setting.sizeLevel.height, setting.fps, canceled)) {
            for (int i = 0; i < videos.size(); i++) {
                try (Media.Reader reader = new Media.Reader(videos.get(i))) {
                    for (PLVideoFrame frame; (frame = reader.next(0, 0)) != null; ) {
                        // Each source frame is held for 1/fps of its own video, so a 25 fps input
                        // into a 30 fps output repeats about one frame in five; sound is not
                        // carried over.
                        writer.hold(frame.toBitmap(), 1 / reader.fps());
                    }
                }
                listener.onProgressUpdate((i + 1f) / videos.size());
            }
        }
    }

    /** Each image is held for its duration. */
    public boolean composeImages(List<PLComposeItem> items, String dst, PLVideoEncodeSetting setting, PLVideoSaveListener listener) {
        videosCanceled.set(false);
        Media.start(dst, listener, videosCanceled, c -> {
            try (Media.Writer writer = new Media.Writer(dst, setting.sizeLevel.width, setting.sizeLevel.height, setting.fps, c)) {
                for (int i = 0; i < items.size(); i++) {
                    Bitmap image = BitmapFactory.decodeFile(items.get(i).filePath);
                    if (image == null) {
                        throw new IOException("not a readable image: " + items.get(i).filePath);
                    }
                    // An image of 0 ms writes no frame, and if every image is 0 ms, close throws
                    // and the job fails.
                    writer.hold(image, items.get(i).durationMs / 1000.0);
                    listener.onProgressUpdate((i + 1f) / items.size());
                }
            }
        });
        return true;
    }

    public void cancelComposeVideos() {
        videosCanceled.set(true);
    }

    /** An animated GIF at the first bitmap's size, each frame shown for delayMs. */
    public void composeToGIF(List<Bitmap> bitmaps, int delayMs, boolean loop, String dst, PLVideoSaveListener listener) {
        gifCanceled.set(false);
        Media.start(dst, listener, gifCanceled, c -> {
            if (bitmaps.isEmpty() || bitmaps.contains(null)) {
                throw new IOException("a frame is missing");
            }
            new File(dst).getAbsoluteFile().getParentFile().mkdirs();
            new File(dst).delete();
            int width = bitmaps.get(0).getWidth();
            int height = bitmaps.get(0).getHeight();
            ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
            try (ImageOutputStream out = ImageIO.createImageOutputStream(new File(dst))) {
                writer.setOutput(out);
                writer.prepareWriteSequence(null);
                for (int i = 0; i < bitmaps.size(); i++) {
                    if (c.get()) {
                        throw new CancellationException();
                    }
                    int[] pixels = new int[width * height];
                    Media.scale(bitmaps.get(i), width, height).getPixels(pixels, 0, width, 0, 0, width, height);
                    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                    image.setRGB(0, 0, width, height, pixels, 0, width);
                    ImageWriteParam param = writer.getDefaultWriteParam();
                    IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), param);
                    String format = metadata.getNativeMetadataFormatName();
                    IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(format);
                    IIOMetadataNode control = child(root, "GraphicControlExtension");
                    control.setAttribute("disposalMethod", "none");
                    control.setAttribute("userInputFlag", "FALSE");
                    control.setAttribute("transparentColorFlag", "FALSE");
                    control.setAttribute("transparentColorIndex", "0");
                    // GIF delay is in hundredths of a second, so 95 ms becomes 9.
                    control.setAttribute("delayTime", String.valueOf(delayMs / 10));
                    if (i == 0 && loop) {
                        IIOMetadataNode netscape = new IIOMetadataNode("ApplicationExtension");
                        netscape.setAttribute("applicationID", "NETSCAPE");
                        netscape.setAttribute("authenticationCode", "2.0");
                        netscape.setUserObject(new byte[] {1, 0, 0});
                        child(root, "ApplicationExtensions").appendChild(netscape);
                    }
                    metadata.setFromTree(format, root);
                    writer.writeToSequence(new IIOImage(image, null, metadata), param);
                    listener.onProgressUpdate((i + 1f) / bitmaps.size());
                }
                writer.endWriteSequence();
            } finally {
                writer.dispose();
            }
        });
    }

    public void cancelComposeToGIF() {
        gifCanceled.set(true);
    }

    private static IIOMetadataNode child(IIOMetadataNode root, String name) {
        for (int i = 0; i < root.getLength(); i++) {
            if (root.item(i).getNodeName().equals(name)) {
                return (IIOMetadataNode) root.item(i);
            }
        }
        IIOMetadataNode node = new IIOMetadataNode(name);
        root.appendChild(node);
        return node;
    }
}
