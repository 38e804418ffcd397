// Part of the stand-in for Qiniu's short-video SDK (a jar with Android native libraries outside any registry):
// the listener of a save, transcode, trim or compose.
package com.qiniu.pili.droid.shortvideo;

public interface PLVideoSaveListener {
    void onSaveVideoSuccess(String filePath);

    void onSaveVideoFailed(int errorCode);

    void onSaveVideoCanceled();

    void onProgressUpdate(float percentage);
}
