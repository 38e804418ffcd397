// Part of the stand-in for Qiniu's short-video SDK (a jar with Android native libraries outside any registry):
// one image of composeImages, held for its duration.
package com.qiniu.pili.droid.shortvideo;

/**
 * transitionTimeMs is stored but never read by composeImages, so images cut straight from one to
 * the next.
 */
public class PLComposeItem {
    final String filePath;
    long durationMs;
    long transitionTimeMs;

    public PLComposeItem(String filePath) {
        this.filePath = filePath;
    }

    public PLComposeItem setDurationMs(long durationMs) {
        this.durationMs = durationMs;
        return this;
    }

    public PLComposeItem setTransitionTimeMs(long transitionTimeMs) {
        this.transitionTimeMs = transitionTimeMs;
        return this;
    }
}
