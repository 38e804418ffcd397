// Part of the stand-in for Qiniu's short-video SDK (a jar with Android native libraries outside any registry):
// the recorder. The camera and microphone are a device, so the stand-in camera gives blank frames at the
// encode setting's size and frame rate; each section is a real MP4 of the time recorded, read from
// SystemClock and scaled by the record speed. The settings are kept by reference and read when used.
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class PLShortVideoRecorder {

    static final class Section {
        final String path;
        final long durationMs;

        Section(String path, long durationMs) {
            this.path = path;
            this.durationMs = durationMs;
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    /** Sections are written, deleted and joined in the order they were asked for. */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final List<Section> sections = Collections.synchronizedList(new ArrayList<>());
    private final Runnable autoStop = this::completeSection;
    private PLRecordStateListener stateListener;
    private Context context;
    private PLVideoEncodeSetting encodeSetting;
    private PLRecordSetting recordSetting;
    private double speed = 1;
    private long sectionStart = -1;
    /** What the renderer and the camera were told, kept for whoever looks. */
    public String builtinFilter;
    public PLWatermarkSetting watermark;
    public boolean flashEnabled;
    public PLCameraSetting.CAMERA_FACING_ID facing;

    public void setRecordStateListener(PLRecordStateListener listener) {
        stateListener = listener;
    }

    /**
     * The listener is dropped, so no focus callback ever comes, unlike the SDK, which reports
     * focusing to it.
     */
    public void setFocusListener(PLFocusListener listener) {
    }

    public void prepare(GLSurfaceView preview, PLCameraSetting cameraSetting, PLMicrophoneSetting microphoneSetting,
                        PLVideoEncodeSetting videoEncodeSetting, PLAudioEncodeSetting audioEncodeSetting,
                        PLFaceBeautySetting faceBeautySetting, PLRecordSetting recordSetting) {
        // Only the context, camera facing, video encode and record settings are kept; the preview
        // surface, microphone, audio encode and face-beauty settings are ignored, whereas the SDK
        // shows the camera preview in the surface and applies the beauty setting.
        context = preview.getContext();
        facing = cameraSetting.cameraId;
        encodeSetting = videoEncodeSetting;
        this.recordSetting = recordSetting;
    }

    /** Opens the camera; it is ready at once. */
    public void resume() {
        main.post(() -> stateListener.onReady());
    }

    /** Closes the camera; a section still recording is dropped. */
    public void pause() {
        if (sectionStart >= 0) {
            main.removeCallbacks(autoStop);
            sectionStart = -1;
            stateListener.onRecordStopped();
        }
    }

    public void destroy() {
        pause();
    }

    public void setRecordSpeed(double speed) {
        this.speed = speed;
    }

    public boolean beginSection() {
        if (sectionStart >= 0 || totalMs() >= recordSetting.maxRecordDuration) {
            return false;
        }
        sectionStart = SystemClock.uptimeMillis();
        main.postDelayed(autoStop, (long) Math.ceil((recordSetting.maxRecordDuration - totalMs()) * speed));
        stateListener.onRecordStarted();
        return true;
    }

    private void completeSection() {
        if (endSection()) {
            stateListener.onRecordCompleted();
        }
    }

    public boolean endSection() {
        if (sectionStart < 0) {
            return false;
        }
        main.removeCallbacks(autoStop);
        long durationMs = Math.min(Math.round((SystemClock.uptimeMillis() - sectionStart) / speed),
                recordSetting.maxRecordDuration - totalMs());
        sectionStart = -1;
        Section section = new Section(new File(recordSetting.videoCacheDir, "section_" + System.nanoTime() + ".mp4").getPath(), durationMs);
        sections.add(section);
        long total = totalMs();
        int count = sections.size();
        int width = encodeSetting.sizeLevel.width;
        int height = encodeSetting.sizeLevel.height;
        int fps = encodeSetting.fps;
        stateListener.onRecordStopped();
        worker.execute(() -> {
            try (Media.Writer writer = new Media.Writer(section.path, width, height, fps, new AtomicBoolean())) {
                writer.hold(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888), Math.max(durationMs, 1000 / fps) / 1000.0);
                stateListener.onSectionIncreased(durationMs, total, count);
            } catch (Exception e) {
                stateListener.onError(Media.ERROR_IO);
            }
        });
        return true;
    }

    public boolean deleteLastSection() {
        if (sections.isEmpty()) {
            return false;
        }
        Section last = sections.remove(sections.size() - 1);
        worker.execute(() -> new File(last.path).delete());
        stateListener.onSectionDecreased(last.durationMs, totalMs(), sections.size());
        return true;
    }

    public boolean deleteAllSections() {
        while (deleteLastSection()) {
            // each section is removed with its file
        }
        return true;
    }

    public boolean saveToDraftBox(String tag) {
        if (sections.isEmpty()) {
            return false;
        }
        PLDraftBox.getInstance(context).save(new PLDraft(tag, sections));
        return true;
    }

    /** Joins the sections into the record setting's video file. */
    public void concatSections(PLVideoSaveListener listener) {
        List<String> paths = new ArrayList<>();
        for (Section section : sections) {
            paths.add(section.path);
        }
        String dst = recordSetting.videoFilepath;
        AtomicBoolean canceled = new AtomicBoolean();
        worker.execute(Media.task(dst, listener, canceled, c -> PLShortVideoComposer.join(paths, dst, encodeSetting, c, listener)));
    }

    private long totalMs() {
        long total = 0;
        synchronized (sections) {
            for (Section section : sections) {
                total += section.durationMs;
            }
        }
        return total;
    }

    public void switchCamera() {
        // Only the stored facing flips; no camera is reopened, unlike the SDK, which switches the
        // preview to the other camera.
        facing = facing == PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT
                ? PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK : PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
    }

    public void setFlashEnabled(boolean enabled) {
        flashEnabled = enabled;
    }

    /** One filter per folder in assets/filters, with its thumbnail. */
    public PLBuiltinFilter[] getBuiltinFilterList() {
        List<PLBuiltinFilter> filters = new ArrayList<>();
        try {
            Set<String> names = new LinkedHashSet<>();
            for (String entry : context.getAssets().list("filters")) {
                names.add(entry.split("/")[0]);
            }
            for (String name : names) {
                String[] files = context.getAssets().list("filters/" + name);
                if (files != null && files.length > 0) {
                    filters.add(new PLBuiltinFilter(name, "filters/" + name + "/" + files[0]));
                }
            }
        } catch (IOException e) {
            return new PLBuiltinFilter[0];
        }
        return filters.toArray(new PLBuiltinFilter[0]);
    }

    public void setBuiltinFilter(String name) {
        builtinFilter = name;
    }

    public void setWatermark(PLWatermarkSetting setting) {
        watermark = setting;
    }
}
