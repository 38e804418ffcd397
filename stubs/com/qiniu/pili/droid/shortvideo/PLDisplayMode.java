// Part of the stand-in for Qiniu's short-video SDK (a jar with Android native libraries outside any registry):
// how the editor fits the video in its view.
package com.qiniu.pili.droid.shortvideo;

public enum PLDisplayMode {
    FIT, FULL
}
