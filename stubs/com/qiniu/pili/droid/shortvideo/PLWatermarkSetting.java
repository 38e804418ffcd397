// Part of the stand-in for Qiniu's short-video SDK (a jar with Android native libraries outside any registry):
// a watermark drawn over the recording.
package com.qiniu.pili.droid.shortvideo;

public class PLWatermarkSetting {
    float x;
    float y;
    int resourceId;

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }
}
