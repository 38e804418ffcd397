// Part of the stand-in for Qiniu's short-video SDK (a jar with Android native libraries outside any registry):
// where the recorder writes, and how long it records.
package com.qiniu.pili.droid.shortvideo;

/**
 * The setters store values as given, without checking the path or that the duration is positive.
 */
public class PLRecordSetting {
    String videoCacheDir;
    String videoFilepath;
    long maxRecordDuration = 10000;

    public PLRecordSetting setVideoCacheDir(String dir) {
        videoCacheDir = dir;
        return this;
    }

    public PLRecordSetting setVideoFilepath(String path) {
        videoFilepath = path;
        return this;
    }

    public PLRecordSetting setMaxRecordDuration(long durationMs) {
        maxRecordDuration = durationMs;
        return this;
    }
}
