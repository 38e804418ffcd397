/*
 * Checks calls that act on the module as a whole. These open the editing screen, deliver events to
 * a named listener until it is removed, delete the ShortVideo cache folder, and return the fixed
 * filter view height.
 */
package com.dorrobex.qiniushortvideo;

import android.app.Activity;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

public class EngineTest extends ModuleTest {

    @Test
    public void startEditOpensTheEditingScreen() throws Exception {
        module.jsmethod_startEdit(call("{}"));
        // The first activity the window starts must be EditActivity, with its layout's
        // glSufaceView inflated.
        Activity edit = web.activity.started.get(0);
        assertEquals(EditActivity.class, edit.getClass());
        assertNotNull(edit.findViewById(R.id.glSufaceView));
    }

    @Test
    public void eventsGoToTheListenerUntilItIsRemoved() throws Exception {
        UZModuleContext listener = call("{\"name\":\"videoRecord\"}");
        module.jsmethod_addEventListener(listener);
        module.onRecordStarted();
        assertEquals("startVideoRecord", listener.results.get(0).getString("eventType"));
        module.jsmethod_removeEventListener(call("{\"name\":\"videoRecord\"}"));
        module.onRecordStarted();
        // After removal onRecordStarted still runs but adds no answer, so the count stays at 1.
        assertEquals(1, listener.results.size());
    }

    @Test
    public void clearCacheDeletesTheCacheFolder() throws Exception {
        // A file inside a nested folder shows that the whole tree is deleted, not only empty
        // folders.
        File cached = new File(web.makeRealPath("fs://ShortVideo/a/b.mp4"));
        cached.getParentFile().mkdirs();
        cached.createNewFile();
        module.jsmethod_clearCache(call("{}"));
        assertFalse(new File(web.makeRealPath("fs://ShortVideo")).exists());
    }

    @Test
    public void filterViewHeightIs105() throws Exception {
        assertEquals(105, module.jsmethod_getFilterViewHeight_sync(call("{}")).value);
    }
}
