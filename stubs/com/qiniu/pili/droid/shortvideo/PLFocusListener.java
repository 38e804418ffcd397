// Part of the stand-in for Qiniu's short-video SDK (a jar with Android native libraries outside any registry):
// the camera focus listener (the stand-in camera never focuses).
package com.qiniu.pili.droid.shortvideo;

public interface PLFocusListener {
    void onManualFocusStart(boolean result);

    void onManualFocusStop(boolean result);

    void onManualFocusCancel();

    void onAutoFocusStart();

    void onAutoFocusStop();
}
