/*
 * Checks the recorder flow. configuration places a camera preview at a rect, and recording sends
 * startVideoRecord, videoRecording and finishRecording and writes a video. Speed, cancelling,
 * preview moves, camera, beauty, watermark, draft box and filter calls either reach the recorder
 * or answer the call. Every test starts from one configuration with the videoRecord listener kept
 * in events, and record runs one full start, wait and stop cycle.
 */
package com.dorrobex.qiniushortvideo;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.qiniu.pili.droid.shortvideo.PLCameraSetting;
import com.qiniu.pili.droid.shortvideo.PLFaceBeautySetting;
import com.qiniu.pili.droid.shortvideo.PLMediaFile;
import com.qiniu.pili.droid.shortvideo.PLShortVideoRecorder;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RecordingTest extends ModuleTest {

    UZModuleContext events;

    @Before
    public void configure() throws Exception {
        // Clears any recorded sections before configuring, so the section counts start from
        // nothing.
        module.jsmethod_deleteAllFiles(call("{}"));
        events = call("{\"name\":\"videoRecord\"}");
        // The listener is added before any recording, so the first event lands at index 0.
        module.jsmethod_addEventListener(events);
        // maxDuration 2 stops any recording at 2000 ms, and the rect is at 10, 20 with a size of
        // 100 by 120.
        module.jsmethod_configuration(call("{\"rect\":{\"x\":10,\"y\":20,\"w\":100,\"h\":120},\"maxDuration\":2,"
                + "\"videoSize\":\"240*240\",\"videoFrameRate\":10,\"cameraPreviewSizeLevel\":\"1080P\"}"));
        module.jsmethod_startCaptureSession(call("{}"));
    }

    PLShortVideoRecorder recorder() throws Exception {
        return (PLShortVideoRecorder) field(module, "mShortVideoRecorder");
    }

    boolean isRecording() throws Exception {
        UZModuleContext context = call("{}");
        module.jsmethod_isRecording(context);
        // isRecording answers at once, so its first result is read without waiting.
        return context.results.get(0).getBoolean("isRecording");
    }

    /** Records for that long, stops, and waits for finishRecording. */
    JSONObject record(long ms) throws Exception {
        // The answers already present are counted, so the three new events are looked for after
        // them.
        int before = events.results.size();
        module.jsmethod_startRecording(call("{}"));
        web.idle(ms);
        // ms must stay under the 2000 ms maxDuration, or the recording has already stopped by
        // itself.
        assertTrue(isRecording());
        module.jsmethod_stopRecording(call("{}"));
        // Start, one videoRecording and finishRecording make three new answers.
        return answer(events, before + 3);
    }

    @Test
    public void configurationAndCaptureSessionShowThePreviewAtTheRect() throws Exception {
        View root = web.window.getChildAt(0);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) root.getLayoutParams();
        // configuration uses the rect without conversion: margins of 10 and 20 and a size of 100
        // by 120.
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertEquals(100, params.width);
        assertEquals(120, params.height);
        assertNotNull(root.findViewById(R.id.glSufaceView));
        // cameraPreviewSizeLevel 1080P reaches previewSizeLevel in the camera setting.
        assertEquals(PLCameraSetting.CAMERA_PREVIEW_SIZE_LEVEL.PREVIEW_SIZE_LEVEL_1080P, field(field(module, "mCameraSetting"), "previewSizeLevel"));

        module.jsmethod_startRecording(call("{}"));
        answer(events, 1);
        module.jsmethod_configuration(call("{\"rect\":{\"w\":100,\"h\":120}}"));
        // Configuring again while recording must leave no recorder recording.
        assertFalse("the previous recorder still records", isRecording());
    }

    @Test
    public void recordingSendsItsEventsAndWritesTheVideo() throws Exception {
        JSONObject finish = record(1000);
        assertFalse(isRecording());
        assertEquals("startVideoRecord", events.results.get(0).getString("eventType"));
        JSONObject recording = events.results.get(1);
        assertEquals("videoRecording", recording.getString("eventType"));
        // The 1000 ms recorded appears unchanged as the progress, the total and the written file's
        // duration.
        assertEquals(1000, recording.getLong("fileDuration"));
        assertEquals("finishRecording", finish.getString("eventType"));
        assertEquals(1000, finish.getLong("totalDuration"));
        assertEquals(1000, new PLMediaFile(web.makeRealPath(finish.getString("filePath"))).getDurationMs());
    }

    @Test
    public void recordingStopsByItselfAtMaxDuration() throws Exception {
        module.jsmethod_startRecording(call("{}"));
        JSONObject finish = answer(events, 3);
        // With no stop call, finishRecording arrives by itself at the 2000 ms maxDuration.
        assertEquals(2000, finish.getLong("totalDuration"));
        assertFalse(isRecording());
    }

    @Test
    public void recoderRateScalesTheRecordedTime() throws Exception {
        module.jsmethod_recoderRate(call("{\"recoderRate\":\"topFast\"}"));
        record(1000);
        // topFast halves the recorded time: 1000 ms recorded counts as 500 ms.
        assertEquals(500, events.results.get(1).getLong("fileDuration"));
    }

    @Test
    public void cancelRecordingDropsTheSection() throws Exception {
        module.jsmethod_startRecording(call("{}"));
        web.idle(500);
        module.jsmethod_cancelRecording(call("{}"));
        web.idle(500);
        assertFalse(isRecording());
        // Only startVideoRecord arrived, because the cancelled section sends neither progress nor
        // finish.
        assertEquals(1, events.results.size());
    }

    @Test
    public void previewCanBeShownHiddenMovedAndClosed() throws Exception {
        View root = web.window.getChildAt(0);
        module.jsmethod_hidePreviewView(call("{}"));
        assertEquals(View.GONE, root.getVisibility());
        module.jsmethod_showPreviewView(call("{}"));
        assertEquals(View.VISIBLE, root.getVisibility());
        module.jsmethod_setPreviewViewRect(call("{\"rect\":{\"x\":5,\"w\":50}}"));
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) root.findViewById(R.id.glSufaceView).getLayoutParams();
        // setPreviewViewRect converts through dipToPix and sizes the glSufaceView, not the root. y
        // 20 is kept from configuration because only x and w are given.
        assertEquals(UZUtility.dipToPix(5), params.leftMargin);
        assertEquals(UZUtility.dipToPix(20), params.topMargin);
        assertEquals(UZUtility.dipToPix(50), params.width);
        module.jsmethod_closeVideoRecorder(call("{}"));
        assertEquals(0, web.window.getChildCount());
        assertNull(field(module, "mShortVideoRecorder"));
    }

    @Test
    public void cameraTorchAndBeautyReachTheRecorder() throws Exception {
        module.jsmethod_torchOn(call("{\"torchOn\":true}"));
        UZModuleContext torch = call("{}");
        module.jsmethod_isTorchOn(torch);
        assertTrue(torch.results.get(0).getBoolean("isTorchOn"));
        assertTrue(recorder().flashEnabled);
        PLCameraSetting.CAMERA_FACING_ID facing = recorder().facing;
        module.jsmethod_toggleCamera(call("{}"));
        // toggleCamera must change the facing from whatever it was before.
        assertFalse(facing == recorder().facing);
        module.jsmethod_setBeautifyModeOn(call("{\"on\":true}"));
        module.jsmethod_setBeautify(call("{\"beautify\":0.5}"));
        module.jsmethod_setWhiten(call("{\"whiten\":0.25}"));
        module.jsmethod_setRedden(call("{\"redden\":0.75}"));
        PLFaceBeautySetting beauty = (PLFaceBeautySetting) field(module, "mFaceBeautySetting");
        assertEquals(true, field(beauty, "enabled"));
        assertEquals(0.5f, field(beauty, "beautyLevel"));
        assertEquals(0.25f, field(beauty, "whiten"));
        assertEquals(0.75f, field(beauty, "redden"));
        module.jsmethod_setWaterMark(call("{\"origin\":{\"x\":3,\"y\":4}}"));
        // The watermark origin x of 3 reaches the recorder as 3f, together with the module's logo
        // drawable.
        assertEquals(3f, field(recorder().watermark, "x"));
        assertEquals(R.drawable.qiniu_logo, field(recorder().watermark, "resourceId"));
    }

    @Test
    public void draftBoxHoldsTheRecordedSections() throws Exception {
        record(500);
        UZModuleContext save = call("{\"draftBoxName\":\"mine\"}");
        module.jsmethod_saveToDraftBox(save);
        // The draft box calls answer at once, so results.get(0) is read directly.
        assertTrue(save.results.get(0).getBoolean("status"));
        UZModuleContext count = call("{}");
        module.jsmethod_getFilesCount(count);
        assertEquals(2, count.results.get(0).getInt("count"));
        UZModuleContext total = call("{}");
        module.jsmethod_getTotalDuration(total);
        assertEquals(1000, total.results.get(0).getLong("totalDuration"));
        UZModuleContext all = call("{}");
        module.jsmethod_getAllFiles(all);
        JSONArray files = all.results.get(0).getJSONArray("allFiles");
        assertEquals(2, files.length());
        assertTrue(new File(files.getString(0)).exists());
        module.jsmethod_deleteLastFile(call("{}"));
        // deleteLastFile answers through the videoRecord listener, and its deleteFile event is the
        // latest one.
        assertEquals("deleteFile", events.results.get(events.results.size() - 1).getString("eventType"));
        module.jsmethod_deleteAllFiles(call("{}"));
        UZModuleContext none = call("{}");
        module.jsmethod_getFilesCount(none);
        assertEquals(0, none.results.get(0).getInt("count"));
    }

    @Test
    public void filtersAreListedAndApplied() throws Exception {
        UZModuleContext info = call("{}");
        module.jsmethod_getFilterInfo(info);
        JSONArray filters = info.results.get(0).getJSONArray("FilterInfos");
        assertEquals(33, filters.length());
        module.jsmethod_addFilter(call("{\"index\":2}"));
        // index picks from the same list that getFilterInfo returns.
        assertEquals(filters.getJSONObject(2).getString("name"), recorder().builtinFilter);

        module.jsmethod_openFilterSelectView(call("{\"y\":30}"));
        RecyclerView list = web.window.getChildAt(0).findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The picker has 34 items for 33 filters, one item more.
        assertEquals(34, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder item = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(item, 1);
        item.itemView.findViewById(R.id.icon).performClick();
        // Clicking item 1 applies filter 0, so each list position is one past its filter index.
        assertEquals(filters.getJSONObject(0).getString("name"), recorder().builtinFilter);

        module.jsmethod_hideFilterSelectView(call("{}"));
        assertEquals(View.GONE, list.getVisibility());
        module.jsmethod_showFilterSelectView(call("{}"));
        assertEquals(View.VISIBLE, list.getVisibility());
        module.jsmethod_closeFilterSelectView(call("{}"));
        assertEquals(View.GONE, list.getVisibility());
        // Closing hides the list and drops the module's filter list.
        assertNull(field(module, "mFiltersList"));
    }
}
