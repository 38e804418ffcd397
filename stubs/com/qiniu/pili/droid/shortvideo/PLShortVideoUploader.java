// Part of the stand-in for Qiniu's short-video SDK (a jar with Android native libraries outside any registry):
// the uploader. Qiniu's storage server can't be had, so the file is stored under its key in a local bucket
// folder (the app's files/bucket). An empty token is refused as the server refuses it.
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicBoolean;

public class PLShortVideoUploader {

    private static final int CHUNK = 64 * 1024;
    private final File bucket;
    private final AtomicBoolean canceled = new AtomicBoolean();
    private PLUploadProgressListener progressListener;
    private PLUploadResultListener resultListener;

    public PLShortVideoUploader(Context context, PLUploadSetting setting) {
        bucket = new File(context.getFilesDir(), "bucket");
    }

    public void setUploadProgressListener(PLUploadProgressListener listener) {
        progressListener = listener;
    }

    public void setUploadResultListener(PLUploadResultListener listener) {
        resultListener = listener;
    }

    /** The upload starts on a worker thread once the caller has returned. */
    public void startUpload(String filePath, String key, String token) {
        canceled.set(false);
        new Handler(Looper.getMainLooper()).post(() -> new Thread(() -> upload(filePath, key, token)).start());
    }

    private void upload(String filePath, String key, String token) {
        // Only an empty token is refused here; any other string passes, whereas Qiniu's server
        // checks the token's signature and scope.
        if (TextUtils.isEmpty(token)) {
            resultListener.onUploadVideoFailed(401, "bad token");
            return;
        }
        File file = new File(filePath);
        File part = new File(bucket, "." + System.nanoTime());
        try {
            bucket.mkdirs();
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            long done = 0;
            try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(part)) {
                byte[] chunk = new byte[CHUNK];
                for (int n; (n = in.read(chunk)) > 0; ) {
                    if (canceled.get()) {
                        throw new InterruptedException("canceled");
                    }
                    out.write(chunk, 0, n);
                    sha1.update(chunk, 0, n);
                    done += n;
                    progressListener.onUploadProgress(key, (double) done / file.length());
                }
            }
            // This is the whole file's SHA-1 in 40 hex digits, not the URL-safe base64 etag that
            // Qiniu's server returns as the hash.
            String hash = String.format("%040x", new BigInteger(1, sha1.digest()));
            String stored = TextUtils.isEmpty(key) ? hash : key;
            File target = new File(bucket, stored);
            target.getParentFile().mkdirs();
            if (!part.renameTo(target)) {
                throw new java.io.IOException("cannot store " + stored);
            }
            resultListener.onUploadVideoSuccess(new JSONObject().put("key", stored).put("hash", hash));
        } catch (Exception e) {
            part.delete();
            resultListener.onUploadVideoFailed(-1, String.valueOf(e.getMessage()));
        }
    }

    public void cancelUpload() {
        canceled.set(true);
    }
}
