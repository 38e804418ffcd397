/*
 * Records the screen into an MP4 file by drawing a MediaProjection's virtual display onto a
 * MediaRecorder's input surface. A client binds with an intent carrying the output path and frame
 * rate, gets the service through RecordBinder, and must call setMediaProject and setConfig before
 * startRecord. The running flag stops a second start or stop from taking effect. stopRecord
 * releases the recorder and the display and stops the projection, so every recording needs a fresh
 * projection.
 */
package com.dorrobex.qiniushortvideo.screen;

import android.app.Service;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 *  屏幕录制服务：MediaProjection 的虚拟显示绘制到 MediaRecorder 的 Surface 上
 */
public class RecordService extends Service {

    private MediaProjection mediaProjection;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    private boolean running;
    private int width;
    private int height;
    private int dpi;
    private String path;
    private int videoFrameRate;

    @Override
    public IBinder onBind(Intent intent) {
        path = intent.getStringExtra("path");
        // Without a videoFrameRate extra the rate is 25 frames per second.
        videoFrameRate = intent.getIntExtra("videoFrameRate", 25);
        return new RecordBinder();
    }

    public void setMediaProject(MediaProjection project) {
        mediaProjection = project;
    }

    public boolean isRunning() {
        return running;
    }

    public void setConfig(int width, int height, int dpi) {
        this.width = width;
        this.height = height;
        this.dpi = dpi;
    }

    public boolean startRecord() throws IOException {
        if (mediaProjection == null || running) {
            return false;
        }
        // path must have a parent directory, since getParentFile() returns null for a bare file
        // name and is dereferenced here.
        new File(path).getParentFile().mkdirs();
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(path);
        mediaRecorder.setVideoSize(width, height);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // 5 * 1024 * 1024 is 5242880 bits per second.
        mediaRecorder.setVideoEncodingBitRate(5 * 1024 * 1024);
        mediaRecorder.setVideoFrameRate(videoFrameRate);
        // prepare() comes after every setter and before getSurface(), because the recorder's
        // surface exists only once it is prepared.
        mediaRecorder.prepare();
        // Android 14 起开始捕获前必须注册回调：投影结束时停止录制
        mediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                stopRecord();
            }
        }, null);
        // The display renders straight into the recorder's surface at setConfig's width, height
        // and dpi, so it is created before start().
        virtualDisplay = mediaProjection.createVirtualDisplay("RecordService", width, height, dpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
        mediaRecorder.start();
        running = true;
        return true;
    }

    public boolean stopRecord() {
        if (!running) {
            return false;
        }
        // This is cleared before anything is released, so when mediaProjection.stop() below fires
        // the onStop callback, that second stopRecord sees running false and returns at once.
        running = false;
        mediaRecorder.stop();
        mediaRecorder.reset();
        mediaRecorder.release();
        virtualDisplay.release();
        mediaProjection.stop();
        return true;
    }

    public class RecordBinder extends Binder {
        public RecordService getRecordService() {
            return RecordService.this;
        }
    }
}
