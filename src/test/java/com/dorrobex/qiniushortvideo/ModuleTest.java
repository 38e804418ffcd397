/*
 * Base class for the module tests. Every test gets a fresh temporary folder as the window's root
 * and a new ShortVideo in that window. Helpers build call contexts and generate small videos and
 * PNGs. Others drive the looper and workers until answers arrive or files vanish, stopping after
 * 3000 rounds of idle(10) and failing the test rather than hanging.
 */
package com.dorrobex.qiniushortvideo;

import android.graphics.Bitmap;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

/** The engine window, the module in it, and tiny media in its fs folder. */
@RunWith(RobolectricTestRunner.class)
public abstract class ModuleTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    UZWebView web;
    ShortVideo module;

    @Before
    public void openWindow() {
        // TemporaryFolder is new for each test, so files written by one test don't carry over to
        // the next.
        web = new UZWebView(folder.getRoot());
        module = new ShortVideo(web);
    }

    UZModuleContext call(String args) throws Exception {
        // args is parsed as JSON, so malformed text throws before the module is called.
        return new UZModuleContext("call", new JSONObject(args), web);
    }

    /** Runs the looper and the workers until the call has answered that many times. */
    JSONObject answer(UZModuleContext context, int count) {
        // This passes at most 30000 ms to idle in total. count is 1-based: 3 waits for the third
        // answer.
        for (int i = 0; i < 3000 && context.results.size() < count; i++) {
            web.idle(10);
        }
        if (context.results.size() < count) {
            fail("no answer " + count + ": " + context.results);
        }
        return context.results.get(count - 1);
    }

    /** Runs the looper and the workers until the call has given an answer with this key. */
    JSONObject answer(UZModuleContext context, String key) {
        // No upper bound is needed here, because answer(context, i) fails once the i-th answer
        // doesn't arrive.
        for (int i = 1; ; i++) {
            if (answer(context, i).has(key)) {
                return context.results.get(i - 1);
            }
        }
    }

    /** Runs the looper and the workers until the file is gone. */
    void gone(String path) {
        File file = new File(web.makeRealPath(path));
        for (int i = 0; i < 3000 && file.exists(); i++) {
            web.idle(10);
        }
        assertFalse(path + " is left", file.exists());
    }

    /** A 10 fps video of frames, each its own grey, with a key frame every 5. */
    String video(String name, int frames, int width, int height) throws Exception {
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(new File(web.makeRealPath("fs://" + name)), 10);
        for (int i = 0; i < frames; i++) {
            Picture picture = Picture.create(width, height, ColorSpace.RGB);
            // The byte cast wraps: frame 0 is -128, frame 12 is 112, and frame 13's 132 becomes
            // -124. Steps of 20 keep the values distinct for 64 frames.
            java.util.Arrays.fill(picture.getPlaneData(0), (byte) (i * 20 - 128));
            encoder.encodeNativeFrame(picture);
        }
        encoder.finish();
        return "fs://" + name;
    }

    String image(String name, int color, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(web.makeRealPath("fs://" + name))) {
            // PNG is lossless, so the quality of 100 is ignored and the colour is stored exactly.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return "fs://" + name;
    }

    static final int RED = 0xffff0000;

    /** A field that the module or a stand-in keeps to itself. */
    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's own class, not its superclasses, and throws
        // if the name isn't there.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
