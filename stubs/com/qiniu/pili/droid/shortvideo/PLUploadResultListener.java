// Part of the stand-in for Qiniu's short-video SDK (a jar with Android native libraries outside any registry):
// the uploader's result listener.
package com.qiniu.pili.droid.shortvideo;

import org.json.JSONObject;

public interface PLUploadResultListener {
    void onUploadVideoSuccess(JSONObject response);

    void onUploadVideoFailed(int statusCode, String error);
}
