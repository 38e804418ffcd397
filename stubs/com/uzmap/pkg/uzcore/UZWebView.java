// Stand-in for the APICloud engine (host program, not served anywhere): an Activity whose window is a
// RelativeLayout, where modules insert their views. It does Android's part for the module under
// Robolectric: starts the Activities it starts, binds the Services it binds, and answers its last
// startActivityForResult.
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.uzmodule.UZModule;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

public class UZWebView {

    public final Host activity;
    public final RelativeLayout window;
    private final File fsDir;
    /** Every success of every call, as (call, result); the runner prints them. */
    public BiConsumer<String, JSONObject> answers = (call, result) -> { };
    private UZModule resultModule;
    private int resultRequestCode;

    public UZWebView(File fsDir) {
        this.fsDir = fsDir;
        activity = Robolectric.buildActivity(Host.class).setup().get();
        window = new RelativeLayout(activity);
        activity.setContentView(window);
        // The engine's window has drawn before any module runs: native graphics are set up on the main
        // thread, not first on one of the module's workers.
        File drawn = new File(fsDir, ".drawn.png");
        try (FileOutputStream out = new FileOutputStream(drawn)) {
            Bitmap.createScaledBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), 1, 1, true)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        BitmapFactory.decodeFile(drawn.getPath());
        drawn.delete();
    }

    public String makeRealPath(String path) {
        return path != null && path.startsWith("fs://") ? new File(fsDir, path.substring(5)).getPath() : path;
    }

    public void startActivityForResult(UZModule module, Intent intent, int requestCode) {
        resultModule = module;
        resultRequestCode = requestCode;
        activity.told.add("asked " + (intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction())
                + " for result " + requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Answers the last startActivityForResult with this result code, as the system dialog would: a granted
     * screen capture comes with the system's projection token.
     */
    public void activityResult(int resultCode) {
        if (resultModule != null) {
            Intent data = new Intent();
            if (resultCode == Activity.RESULT_OK) {
                Bundle extras = new Bundle();
                extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, new Projection());
                data.putExtras(extras);
            }
            resultModule.onActivityResult(resultRequestCode, resultCode, data);
        }
    }

    /** The system's screen-capture token. Capturing the screen is a device's work: nothing is drawn. */
    static class Projection extends IMediaProjection.Stub {
        @Override
        public void start(IMediaProjectionCallback callback) {
        }

        @Override
        public void stop() {
        }

        @Override
        public boolean canProjectAudio() {
            return false;
        }

        @Override
        public boolean canProjectVideo() {
            return true;
        }

        @Override
        public boolean canProjectSecureVideo() {
            return false;
        }

        @Override
        public int applyVirtualDisplayFlags(int flags) {
            return flags;
        }

        @Override
        public void registerCallback(IMediaProjectionCallback callback) {
        }

        @Override
        public void unregisterCallback(IMediaProjectionCallback callback) {
        }

        @Override
        public ActivityOptions.LaunchCookie getLaunchCookie() {
            return null;
        }

        @Override
        public void setLaunchCookie(ActivityOptions.LaunchCookie cookie) {
        }

        @Override
        public int getTaskId() {
            return -1;
        }

        @Override
        public void setTaskId(int taskId) {
        }

        @Override
        public boolean isValid() {
            return true;
        }

        @Override
        public void notifyVirtualDisplayCreated(int displayId) {
        }
    }

    /** Lets the main looper and the background work run for this many ms. */
    public void idle(long ms) {
        for (long t = 0; t < ms; t += 10) {
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    public static class Host extends Activity {

        public final List<Activity> started = new ArrayList<>();
        /** What the host did for the module, in order: each Activity started, Service bound, result asked. */
        public final List<String> told = new ArrayList<>();

        @Override
        public void startActivity(Intent intent) {
            super.startActivity(intent);
            try {
                // The Activity is created, started and resumed before startActivity returns,
                // whereas Android launches it later, after the caller's main-thread work is done.
                started.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup().get());
                told.add("started " + intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
        }

        @Override
        public boolean bindService(Intent intent, ServiceConnection conn, int flags) {
            try {
                // The flags are ignored: the Service is created even without BIND_AUTO_CREATE,
                // which Android would not do for one not yet running; its onCreate and onBind run
                // at once, and only onServiceConnected waits for the main looper.
                Service service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Service.class), intent).create().get();
                ComponentName name = intent.getComponent();
                android.os.IBinder binder = service.onBind(intent);
                told.add("bound " + name.getClassName());
                new Handler(Looper.getMainLooper()).post(() -> conn.onServiceConnected(name, binder));
                return true;
            } catch (ClassNotFoundException e) {
                return false;
            }
        }

        /**
         * Empty body: the connection is not released and the Service is never unbound or
         * destroyed, whereas Android would call its onUnbind and, with no other client bound,
         * onDestroy.
         */
        @Override
        public void unbindService(ServiceConnection conn) {
        }
    }
}
