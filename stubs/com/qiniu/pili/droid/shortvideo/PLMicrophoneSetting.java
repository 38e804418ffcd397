// Part of the stand-in for Qiniu's short-video SDK (a jar with Android native libraries outside any registry):
// microphone settings (the microphone is a device: the stand-in records no sound).
package com.qiniu.pili.droid.shortvideo;

/**
 * The value is stored and never read.
 */
public class PLMicrophoneSetting {
    private int channelConfig;

    public PLMicrophoneSetting setChannelConfig(int channelConfig) {
        this.channelConfig = channelConfig;
        return this;
    }
}
