// Part of the stand-in for Qiniu's short-video SDK (a jar with Android native libraries outside any registry):
// face beauty levels (applying them is the renderer's work; the recorder keeps this object).
package com.qiniu.pili.droid.shortvideo;

/**
 * The setters only store values; nothing shown here applies them or checks their range.
 */
public class PLFaceBeautySetting {
    float beautyLevel;
    float whiten;
    float redden;
    boolean enabled = true;

    public PLFaceBeautySetting(float beautyLevel, float whiten, float redden) {
        this.beautyLevel = beautyLevel;
        this.whiten = whiten;
        this.redden = redden;
    }

    public void setBeautyLevel(float level) {
        beautyLevel = level;
    }

    public void setWhiten(float whiten) {
        this.whiten = whiten;
    }

    public void setRedden(float redden) {
        this.redden = redden;
    }

    public void setEnable(boolean enable) {
        enabled = enable;
    }
}
