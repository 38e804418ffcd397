// Part of the stand-in for Qiniu's short-video SDK (a jar with Android native libraries outside any registry):
// audio encoding settings (the stand-in records no sound).
package com.qiniu.pili.droid.shortvideo;

/**
 * Both values are stored and never read, so they change nothing in any output.
 */
public class PLAudioEncodeSetting {
    private boolean hwCodecEnabled = true;
    private int channels = 1;

    public PLAudioEncodeSetting setHWCodecEnabled(boolean enabled) {
        hwCodecEnabled = enabled;
        return this;
    }

    public PLAudioEncodeSetting setChannels(int channels) {
        this.channels = channels;
        return this;
    }
}
