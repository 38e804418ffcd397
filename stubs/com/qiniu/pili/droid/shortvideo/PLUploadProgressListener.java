// Part of the stand-in for Qiniu's short-video SDK (a jar with Android native libraries outside any registry):
// the uploader's progress listener.
package com.qiniu.pili.droid.shortvideo;

public interface PLUploadProgressListener {
    void onUploadProgress(String key, double percent);
}
