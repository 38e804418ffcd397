// Part of the stand-in for Qiniu's short-video SDK (a jar with Android native libraries outside any registry):
// the editor. Playback, seeking, display mode, music mix, MV effect and external filter are a renderer's work:
// the stand-in keeps what it was told. save() is real: the source written to the destination at the set speed.
package com.qiniu.pili.droid.shortvideo;

import android.opengl.GLSurfaceView;

import java.util.concurrent.atomic.AtomicBoolean;

public class PLShortVideoEditor {

    private final PLVideoEditSetting setting;
    private PLVideoSaveListener saveListener;
    /** What the renderer was told, kept for whoever looks. */
    public double speed = 1;
    public PLDisplayMode displayMode = PLDisplayMode.FIT;
    public boolean playing;
    public boolean loop;
    public int positionMs;
    public String audioMixFile;
    public long audioMixStartMs;
    public long audioMixDurationMs;
    public float volume = 1;
    public float audioMixVolume = 1;
    public String mvColorPath;
    public String mvAlphaPath;
    public String externalFilter;

    /**
     * The view is not kept and nothing is drawn into it, unlike the SDK, which previews the edit
     * in this surface.
     */
    public PLShortVideoEditor(GLSurfaceView view, PLVideoEditSetting setting) {
        this.setting = setting;
    }

    public void setVideoSaveListener(PLVideoSaveListener listener) {
        saveListener = listener;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setDisplayMode(PLDisplayMode mode) {
        displayMode = mode;
    }

    public void setPlaybackLoop(boolean loop) {
        this.loop = loop;
    }

    public boolean startPlayback() {
        playing = true;
        return true;
    }

    public void seekTo(int timeMs) {
        positionMs = timeMs;
    }

    public void pausePlayback() {
        playing = false;
    }

    public void resumePlayback() {
        playing = true;
    }

    public void stopPlayback() {
        playing = false;
        positionMs = 0;
    }

    public void setAudioMixFile(String path) {
        audioMixFile = path;
    }

    public void setAudioMixFileRange(long beginMs, long durationMs) {
        audioMixStartMs = beginMs;
        audioMixDurationMs = durationMs;
    }

    public void setAudioMixVolume(float volume, float audioMixVolume) {
        this.volume = volume;
        this.audioMixVolume = audioMixVolume;
    }

    public void setMVEffect(String colorPath, String alphaPath) {
        mvColorPath = colorPath;
        mvAlphaPath = alphaPath;
    }

    public void setExternalFilter(String path) {
        externalFilter = path;
    }

    /** Writes the source to the destination at the set speed. */
    public void save() {
        // Only the speed reaches the output: the filter, MV effect, mixed music and volumes set
        // above are never applied, though the SDK's save renders them into the file.
        String dst = setting.destFilepath;
        Media.start(dst, saveListener, new AtomicBoolean(), c -> {
            try (Media.Reader reader = new Media.Reader(setting.sourceFilepath);
                 Media.Writer writer = new Media.Writer(dst, reader.width(), reader.height(), (int) Math.round(reader.fps()), c)) {
                int count = reader.frameCount();
                int i = 0;
                for (PLVideoFrame frame; (frame = reader.next(0, 0)) != null; ) {
                    writer.hold(frame.toBitmap(), 1 / reader.fps() / speed);
                    saveListener.onProgressUpdate(++i / (float) count);
                }
            }
        });
    }
}
