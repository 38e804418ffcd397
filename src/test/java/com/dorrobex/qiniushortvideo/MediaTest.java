/*
 * Checks media operations on tiny generated clips. These cover reading duration, size and bitrate,
 * saving frames, cutting, transcoding, rotating and reversing, joining clips, turning images into
 * video, and composing GIFs. Long-running calls answer more than once, so each test waits with
 * answer for the nth answer or for one holding a key. Cancellation is tested by setting
 * web.answers to call the cancel method whenever an answer arrives. damaged builds a clip that
 * fails to decode, to reach the error answers.
 */
package com.dorrobex.qiniushortvideo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.qiniu.pili.droid.shortvideo.PLMediaFile;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MediaTest extends ModuleTest {

    /**
     * Reads an fs path back as a PLMediaFile, to check its duration, size or frames.
     */
    PLMediaFile media(String path) {
        return new PLMediaFile(web.makeRealPath(path));
    }

    /**
     * A video whose one key frame can't be decoded: the header of the frame's first NAL unit, after "mdat", the
     * box's 8-byte size and the unit's 4-byte length, is cleared.
     */
    String damaged(String name) throws Exception {
        String video = video(name, 10, 32, 16);
        java.nio.file.Path path = new File(web.makeRealPath(video)).toPath();
        byte[] bytes = java.nio.file.Files.readAllBytes(path);
        // ISO-8859-1 maps each byte to one char, so the string index found is also the byte
        // offset. If mdat were absent, indexOf would give -1 and byte 15 would be cleared instead.
        bytes[new String(bytes, "ISO-8859-1").indexOf("mdat") + 16] = 0;
        java.nio.file.Files.write(path, bytes);
        return video;
    }

    @Test
    public void durationSizeAndBitrateAreReadFromTheFile() throws Exception {
        String video = video("in.mp4", 10, 32, 16);
        UZModuleContext duration = call("{\"path\":\"" + video + "\"}");
        module.jsmethod_getFileDuration(duration);
        // Ten frames at 10 fps give 1000 ms.
        assertEquals(1000, duration.results.get(0).getLong("duration"));
        JSONObject info = (JSONObject) module.jsmethod_getVideoDurations_sync(call("{\"path\":\"" + video + "\"}")).value;
        assertEquals(32, info.getInt("videoWidth"));
        assertEquals(16, info.getInt("videoHeight"));
        // The clip lasts one second, so its size in bits divided by 1000 is its bitrate in kbit/s.
        assertEquals(new File(web.makeRealPath(video)).length() * 8 / 1000, info.getInt("videoBitrate"));
    }

    @Test
    public void framesAreSavedAsImages() throws Exception {
        String video = video("in.mp4", 30, 32, 16);
        UZModuleContext frames = call("{\"path\":\"" + video + "\",\"outPath\":\"fs://frames\",\"keyFrame\":false,\"width\":8,\"height\":4}");
        module.jsmethod_getVideoFrame(frames);
        JSONArray result = answer(frames, 1).getJSONArray("result");
        // keyFrame false yields every frame: 30 frames give 30 images.
        assertEquals(30, result.length());
        // At 10 fps the frames are 100 ms apart, so index 10 sits at 1000 ms.
        assertEquals(1000, result.getJSONObject(10).getLong("time"));
        Bitmap image = BitmapFactory.decodeFile(result.getJSONObject(10).getString("image"));
        assertEquals(8, image.getWidth());

        UZModuleContext byTime = call("{\"path\":\"" + video + "\",\"outPath\":\"fs://frames\",\"time\":1500,\"keyFrame\":false}");
        module.jsmethod_getVideoFrameByTime(byTime);
        JSONObject frame = answer(byTime, 1);
        assertTrue(frame.getBoolean("status"));
        // Without width and height, the saved frame keeps the video's 32-pixel width.
        assertEquals(32, BitmapFactory.decodeFile(frame.getString("path")).getWidth());
    }

    @Test
    public void cutVideoTrimsAccurateOrFromTheKeyFrame() throws Exception {
        String video = video("in.mp4", 30, 32, 16);
        UZModuleContext accurate = call("{\"path\":\"" + video + "\",\"begin\":1,\"end\":2,\"outPath\":\"fs://a.mp4\"}");
        module.jsmethod_cutVideo(accurate);
        // Cutting from 1 to 2 seconds of a 3-second clip answers the path on the eleventh answer,
        // and the result lasts 1000 ms.
        assertEquals(web.makeRealPath("fs://a.mp4"), answer(accurate, 11).getString("path"));
        assertEquals(1000, media("fs://a.mp4").getDurationMs());
        UZModuleContext fast = call("{\"path\":\"" + video + "\",\"begin\":1,\"end\":2,\"mode\":\"FAST\",\"outPath\":\"fs://f.mp4\"}");
        module.jsmethod_cutVideo(fast);
        answer(fast, "path");
        // FAST mode gives 2000 ms for the same 1-to-2-second range, against the exact 1000 ms
        // above.
        assertEquals(2000, media("fs://f.mp4").getDurationMs());

        // From here on, every answer in this test triggers cancelCutVideo. The canceled cut
        // therefore answers status false and leaves no output file.
        web.answers = (call, result) -> module.jsmethod_cancelCutVideo(null);
        UZModuleContext canceled = call("{\"path\":\"" + video + "\",\"end\":3,\"outPath\":\"fs://c.mp4\"}");
        module.jsmethod_cutVideo(canceled);
        assertFalse(answer(canceled, "status").getBoolean("status"));
        assertFalse(new File(web.makeRealPath("fs://c.mp4")).exists());
    }

    @Test
    public void transcoderSendsProgressAndScales() throws Exception {
        String video = video("in.mp4", 10, 32, 16);
        UZModuleContext events = call("{\"name\":\"transcoder\"}");
        module.jsmethod_addEventListener(events);
        module.jsmethod_transcoder(call("{\"path\":\"" + video + "\",\"fileName\":\"t\",\"destSize\":{\"w\":16,\"h\":8}}"));
        JSONObject done = answer(events, 11);
        // The first of the transcoder's progress answers is 0.1, and the eleventh carries the
        // filePath.
        assertEquals(0.1, events.results.get(0).getDouble("progress"), 0.01);
        // destSize 16×8 halves the 32×16 clip.
        assertEquals(16, media("fs://ShortVideo/t.mp4").getVideoWidth());
        assertEquals(web.makeRealPath("fs://ShortVideo/t.mp4"), done.getString("filePath"));

        UZModuleContext canceled = call("{\"name\":\"transcoder\"}");
        module.jsmethod_addEventListener(canceled);
        web.answers = (call, result) -> module.jsmethod_cancelTranscoding(null);
        module.jsmethod_transcoder(call("{\"path\":\"" + video + "\",\"fileName\":\"c\"}"));
        // The first answer triggers cancelTranscoding. gone waits for the output to be deleted,
        // and the size check shows that no further answer followed.
        answer(canceled, 1);
        gone("fs://ShortVideo/c.mp4");
        assertEquals(1, canceled.results.size());

        module.jsmethod_transcoder(call("{\"path\":\"fs://missing.mp4\"}"));
        // The error for the missing input is looked for on canceled, the transcoder listener added
        // last.
        assertEquals("error", answer(canceled, "errorMsg").getString("errorMsg"));
    }

    @Test
    public void transcodeTurnsAndReverses() throws Exception {
        String video = video("in.mp4", 10, 32, 16);
        UZModuleContext transcode = call("{\"path\":\"" + video + "\",\"outPath\":\"fs://r.mp4\",\"rotateBy\":90,\"isReverse\":true}");
        module.jsmethod_transcode(transcode);
        assertTrue(answer(transcode, 1).getBoolean("status"));
        PLMediaFile turned = media("fs://r.mp4");
        // rotateBy 90 swaps the 32×16 size to 16×32.
        assertEquals(16, turned.getVideoWidth());
        assertEquals(32, turned.getVideoHeight());
        int last = media(video).getVideoFrameByIndex(9, false).toBitmap().getPixel(0, 0);
        // Neighbouring frames are 20 apart in each channel, a packed gap of 0x141414. The 0x0a0a0a
        // tolerance is half of that gap, so it tells the last frame apart from its neighbours.
        assertEquals(last, turned.getVideoFrameByIndex(0, false).toBitmap().getPixel(0, 0), 0x0a0a0a);
    }

    @Test
    public void movieComposeJoinsAndCanBeStopped() throws Exception {
        String a = video("a.mp4", 10, 32, 16);
        String b = video("b.mp4", 5, 32, 16);
        UZModuleContext events = call("{\"name\":\"movieCompose\"}");
        module.jsmethod_addEventListener(events);
        module.jsmethod_movieCompose(call("{\"paths\":[\"" + a + "\",\"" + b + "\"],\"fileName\":\"m\",\"sizeLevel\":\"240*240\",\"videoFrameRate\":10}"));
        assertEquals(web.makeRealPath("fs://ShortVideo/m.mp4"), answer(events, 3).getString("filePath"));
        // Clips of 10 and 5 frames at 10 fps join to 1500 ms, and sizeLevel 240*240 sets the width
        // to 240.
        assertEquals(1500, media("fs://ShortVideo/m.mp4").getDurationMs());
        assertEquals(240, media("fs://ShortVideo/m.mp4").getVideoWidth());

        UZModuleContext stopped = call("{\"name\":\"movieCompose\"}");
        module.jsmethod_addEventListener(stopped);
        web.answers = (call, result) -> module.jsmethod_stopComposing(null);
        module.jsmethod_movieCompose(call("{\"paths\":[\"" + a + "\",\"" + b + "\"],\"fileName\":\"s\"}"));
        // The first answer stops composing. The output is then deleted, and no answer follows.
        answer(stopped, 1);
        gone("fs://ShortVideo/s.mp4");
        assertEquals(1, stopped.results.size());
    }

    @Test
    public void videoMergeAndImageToVideoWriteAVideo() throws Exception {
        String a = video("a.mp4", 10, 32, 16);
        UZModuleContext merge = call("{\"videoPaths\":[\"" + a + "\",\"" + a + "\"],\"encodingSizeLevel\":\"320*240\",\"outPath\":\"fs://v.mp4\"}");
        module.jsmethod_videoMerge(merge);
        assertTrue(answer(merge, 1).getBoolean("status"));
        // Two copies of a 1-second clip give 2000 ms at the 320*240 encoding size.
        assertEquals(2000, media("fs://v.mp4").getDurationMs());
        assertEquals(320, media("fs://v.mp4").getVideoWidth());

        String red = web.makeRealPath(image("red.png", RED, 16, 16));
        UZModuleContext images = call("{\"imgInfos\":[{\"imagePath\":\"" + red + "\",\"durationTime\":500},"
                + "{\"imagePath\":\"" + red + "\",\"durationTime\":700}],\"outPath\":\"fs://i.mp4\"}");
        module.jsmethod_imageToVideo(images);
        assertTrue(answer(images, 1).getBoolean("status"));
        // Image durations are in milliseconds: 500 + 700 gives 1200.
        assertEquals(1200, media("fs://i.mp4").getDurationMs());
    }

    @Test
    public void composeGifFromImagesOrAVideo() throws Exception {
        String red = image("red.png", RED, 16, 16);
        UZModuleContext events = call("{\"name\":\"composeGif\"}");
        module.jsmethod_addEventListener(events);
        module.jsmethod_composeGif(call("{\"images\":[\"" + red + "\",\"" + red + "\"],\"gifName\":\"g\"}"));
        JSONObject done = answer(events, 3);
        // With two images the first progress is 0.5, and the third answer is the finished one.
        assertEquals(0.5, events.results.get(0).getDouble("progress"), 0.01);
        assertEquals(16, BitmapFactory.decodeFile(done.getString("filePath")).getWidth());

        module.jsmethod_composeGif(call("{\"images\":[\"" + video("in.mp4", 10, 32, 16) + "\"],\"gifName\":\"v\"}"));
        // A video source adds two more answers on the same listener, and the fifth carries a GIF
        // at the video's 32-pixel width.
        assertEquals(32, BitmapFactory.decodeFile(answer(events, 5).getString("filePath")).getWidth());

        UZModuleContext broken = call("{\"images\":[\"fs://none.png\"]}");
        module.jsmethod_composeGif(broken);
        // A missing image answers once with errorMsg error, and so does the undecodable clip
        // below.
        assertEquals("error", answer(events, 6).getString("errorMsg"));
        module.jsmethod_composeGif(call("{\"images\":[\"" + damaged("d.mp4") + "\"]}"));
        assertEquals("error", answer(events, 7).getString("errorMsg"));

        web.answers = (call, result) -> module.jsmethod_cancelComposeGif(null);
        module.jsmethod_composeGif(call("{\"images\":[\"" + red + "\",\"" + red + "\"],\"gifName\":\"c\"}"));
        answer(events, 8);
        gone("fs://ShortVideo/c.gif");
        // Cancelling on the first answer deletes c.gif and leaves the count at eight, so no answer
        // follows the cancel.
        assertEquals(8, events.results.size());
    }

    @Test
    public void videoToGifWritesTheKeyFrames() throws Exception {
        UZModuleContext gif = call("{\"path\":\"" + video("in.mp4", 10, 32, 16) + "\",\"outPath\":\"fs://o.gif\"}");
        module.jsmethod_videoToGif(gif);
        assertTrue(answer(gif, 1).getBoolean("status"));
        // The GIF keeps the clip's 16-pixel height.
        assertEquals(16, BitmapFactory.decodeFile(web.makeRealPath("fs://o.gif")).getHeight());
        UZModuleContext damaged = call("{\"path\":\"" + damaged("d.mp4") + "\",\"outPath\":\"fs://d.gif\"}");
        module.jsmethod_videoToGif(damaged);
        // A clip whose key frame can't be decoded answers status false.
        assertFalse(answer(damaged, 1).getBoolean("status"));
    }
}
