/*
 * Checks the video editor flow. A configured clip is previewed in a view at a rect, played from
 * its start time, stopped, restarted, hidden, shown, moved and closed. The display mode, volume,
 * music, MV layer and filter effects are read back from the editor's fields, and saving and
 * uploading are judged by the answers to the calls.
 */
package com.dorrobex.qiniushortvideo;

import android.view.View;
import android.widget.RelativeLayout;

import com.qiniu.pili.droid.shortvideo.PLDisplayMode;
import com.qiniu.pili.droid.shortvideo.PLMediaFile;
import com.qiniu.pili.droid.shortvideo.PLShortVideoEditor;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class EditingTest extends ModuleTest {

    String video;

    /**
     * Every test starts from the same 1-second 32×16 clip, configured with rateType 2, a start
     * time of 300 ms and a rect at x 1, y 2 that is 30 wide and 40 tall.
     */
    @Before
    public void configureEditor() throws Exception {
        video = video("in.mp4", 10, 32, 16);
        module.jsmethod_configurationVideoEditor(call("{\"path\":\"" + video + "\",\"fileName\":\"e\",\"rateType\":2,"
                + "\"timeRange\":{\"start\":300},\"rect\":{\"x\":1,\"y\":2,\"w\":30,\"h\":40}}"));
    }

    PLShortVideoEditor editor() throws Exception {
        return (PLShortVideoEditor) field(module, "mShortVideoEditor");
    }

    @Test
    public void editingStartsStopsShowsAndCloses() throws Exception {
        module.jsmethod_startEditing(call("{}"));
        View view = web.window.getChildAt(0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // startEditing places the rect's values without conversion: a left margin of 1 and a
        // height of 40.
        assertEquals(1, params.leftMargin);
        assertEquals(40, params.height);
        assertTrue(editor().playing);
        // Playback starts at timeRange.start, 300 ms.
        assertEquals(300, editor().positionMs);
        module.jsmethod_stopEditing(call("{}"));
        assertFalse(editor().playing);
        module.jsmethod_startEditing(call("{}"));
        assertTrue(editor().playing);
        // Starting again after a stop reuses the existing view rather than adding a second one.
        assertEquals(1, web.window.getChildCount());
        module.jsmethod_hideVideoEditor(call("{}"));
        assertEquals(View.GONE, view.getVisibility());
        module.jsmethod_showVideoEditor(call("{}"));
        assertEquals(View.VISIBLE, view.getVisibility());
        module.jsmethod_setVideoEditorRect(call("{\"rect\":{\"w\":60}}"));
        params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // setVideoEditorRect converts through dipToPix and keeps the earlier x of 1 when only w is
        // given. The margin therefore becomes dipToPix(1) rather than the raw 1 that startEditing
        // set.
        assertEquals(UZUtility.dipToPix(60), params.width);
        assertEquals(UZUtility.dipToPix(1), params.leftMargin);
        module.jsmethod_closeVideoEditor(call("{}"));
        assertEquals(0, web.window.getChildCount());
        // Closing removes the view and drops the module's editor reference.
        assertNull(editor());
    }

    @Test
    public void effectsReachTheEditor() throws Exception {
        module.jsmethod_editorFillMode(call("{\"fillMode\":\"stretch\"}"));
        // fillMode stretch maps to PLDisplayMode.FULL.
        assertEquals(PLDisplayMode.FULL, editor().displayMode);
        module.jsmethod_setVolume(call("{\"volume\":\"0.5\",\"bgVolume\":\"0.25\"}"));
        // The volumes arrive as strings, and bgVolume 0.25 becomes the editor's mix volume.
        assertEquals(0.25f, editor().audioMixVolume, 0);
        module.jsmethod_addMusic(call("{\"musicPath\":\"" + video + "\",\"timeRange\":{\"start\":2,\"duration\":5}}"));
        assertEquals(web.makeRealPath(video), editor().audioMixFile);
        // timeRange values for music are in seconds: a duration of 5 becomes 5000 ms.
        assertEquals(5000, editor().audioMixDurationMs);
        module.jsmethod_addMusic(call("{\"musicPath\":\"fs://missing.mp3\"}"));
        // A music path to a missing file clears the mix file instead of keeping the previous one.
        assertNull(editor().audioMixFile);
        module.jsmethod_addMVLayer(call("{\"colorPath\":\"fs://c.mp4\",\"alphaPath\":\"fs://a.mp4\"}"));
        assertEquals(web.makeRealPath("fs://a.mp4"), editor().mvAlphaPath);
        module.jsmethod_editorAddFilter(call("{\"colorImagePath\":\"fs://f.png\"}"));
        assertEquals(web.makeRealPath("fs://f.png"), editor().externalFilter);
    }

    @Test
    public void saveVideoWritesTheEditAtItsSpeed() throws Exception {
        UZModuleContext save = call("{}");
        module.jsmethod_saveVideo(save);
        JSONObject saved = answer(save, 1);
        assertTrue(saved.getBoolean("status"));
        // The clip lasts 1000 ms, so the saved 500 ms is half its length under rateType 2.
        assertEquals(500, new PLMediaFile(saved.getString("filePath")).getDurationMs());
        // fileName e is saved as e.mp4 in the ShortVideo folder.
        assertEquals(web.makeRealPath("fs://ShortVideo/e.mp4"), saved.getString("filePath"));
    }

    @Test
    public void uploadStoresTheFileUnderItsKey() throws Exception {
        UZModuleContext events = call("{\"name\":\"upload\"}");
        module.jsmethod_addEventListener(events);
        module.jsmethod_uploadVideoFile(call("{\"path\":\"" + video + "\",\"token\":\"t\",\"videoKey\":\"k.mp4\"}"));
        // All three uploads answer on the same listener, so the expected answer count keeps
        // rising: 2, then 3, then 4. For the first upload, answer 1 is progress at 1.0 and answer
        // 2 is uploadSuccess.
        assertEquals("uploadSuccess", answer(events, 2).getString("eventType"));
        assertEquals(1.0, events.results.get(0).getDouble("progress"), 0);
        // The upload lands in the files directory under bucket/ plus the key, byte for byte equal
        // to the source.
        File stored = new File(web.activity.getFilesDir(), "bucket/k.mp4");
        assertArrayEquals(Files.readAllBytes(new File(web.makeRealPath(video)).toPath()), Files.readAllBytes(stored.toPath()));

        module.jsmethod_uploadVideoFile(call("{\"path\":\"" + video + "\",\"videoKey\":\"n.mp4\"}"));
        // Without a token the upload fails with errorMsg bad token.
        assertEquals("bad token", answer(events, 3).getString("errorMsg"));

        module.jsmethod_uploadVideoFile(call("{\"path\":\"" + video + "\",\"token\":\"t\",\"videoKey\":\"c.mp4\"}"));
        module.jsmethod_cancelUpload(call("{}"));
        // Cancelling right after the start answers with an errorMsg and leaves no stored file.
        assertTrue(answer(events, 4).has("errorMsg"));
        assertFalse(new File(web.activity.getFilesDir(), "bucket/c.mp4").exists());
    }
}
