// Part of the stand-in for Qiniu's short-video SDK (a jar with Android native libraries outside any registry):
// upload settings.
package com.qiniu.pili.droid.shortvideo;

public class PLUploadSetting {
    private boolean httpsEnabled = true;

    public PLUploadSetting setHttpsEnabled(boolean enabled) {
        httpsEnabled = enabled;
        return this;
    }
}
