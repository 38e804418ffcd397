/*
 * Checks the module's GIF and screen display calls: loadGif composes images or video frames into a
 * file and shows it at a rect, showGif shows an existing GIF, and screen recording runs through
 * RecordService once capture is granted. Each test makes a jsmethod call and then waits through
 * shownGif or answer for the asynchronous work to finish.
 */
package com.dorrobex.qiniushortvideo;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.dorrobex.qiniushortvideo.screen.RecordService;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.junit.Test;

import java.io.File;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DisplayTest extends ModuleTest {

    /**
     * Polls for up to 3000 rounds of idle(10) until the window holds a view. If none appears,
     * getChildAt(0) returns null and the test gets a null view.
     */
    GifImageView shownGif() {
        for (int i = 0; i < 3000 && web.window.getChildCount() == 0; i++) {
            web.idle(10);
        }
        return (GifImageView) web.window.getChildAt(0);
    }

    @Test
    public void loadGifComposesAndShowsItAtTheRectUntilRemoved() throws Exception {
        String red = image("red.png", RED, 16, 16);
        String blue = image("blue.png", 0xff0000ff, 16, 16);
        module.jsmethod_loadGif(call("{\"images\":[\"" + red + "\",\"" + blue + "\"],\"rect\":{\"x\":7,\"y\":8,\"w\":20,\"h\":30},"
                + "\"outputPath\":\"fs://l.gif\",\"repeatCount\":3}"));
        GifImageView view = shownGif();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // The rect's x and y become the margins without conversion: 7 and 8.
        assertEquals(7, params.leftMargin);
        assertEquals(8, params.topMargin);
        // repeatCount 3 is read back from the drawable's private loopCount field.
        assertEquals(3, field(view.getBackground(), "loopCount"));
        try (ImageInputStream in = ImageIO.createImageInputStream(new File(web.makeRealPath("fs://l.gif")))) {
            ImageReader reader = ImageIO.getImageReaders(in).next();
            reader.setInput(in);
            // getNumImages(true) scans the whole file, so the two input images must give exactly
            // two GIF frames.
            assertEquals(2, reader.getNumImages(true));
        }
        module.jsmethod_removeGif(call("{}"));
        assertEquals(0, web.window.getChildCount());
    }

    @Test
    public void loadGifTakesTheFramesOfAVideo() throws Exception {
        module.jsmethod_loadGif(call("{\"images\":[\"" + video("in.mp4", 10, 32, 16) + "\"],\"rect\":{\"x\":1}}"));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) shownGif().getLayoutParams();
        // The rect gives no w, so the width is the video's 32 pixels passed through dipToPix.
        assertEquals(com.uzmap.pkg.uzkit.UZUtility.dipToPix(32), params.width);
    }

    @Test
    public void showGifShowsTheGifAtThePath() throws Exception {
        UZModuleContext gif = call("{\"path\":\"" + video("in.mp4", 10, 32, 16) + "\",\"outPath\":\"fs://s.gif\"}");
        module.jsmethod_videoToGif(gif);
        // showGif reads a file that videoToGif writes, so the test waits for the first answer from
        // videoToGif before calling it.
        answer(gif, 1);
        module.jsmethod_showGif(call("{\"path\":\"fs://s.gif\"}"));
        assertEquals(32, ((GifDrawable) shownGif().getBackground()).getBitmap().getWidth());
    }

    @Test
    public void viewRecorderRecordsOnceCaptureIsGranted() throws Exception {
        UZModuleContext recorder = call("{\"fileName\":\"screen\"}");
        module.jsmethod_viewRecorder(recorder);
        web.idle(10);
        // The capture request is started for a result with request code 101. The service runs only
        // after web.activityResult answers that request with RESULT_OK.
        assertEquals(101, shadowOf(web.activity).getNextStartedActivityForResult().requestCode);
        RecordService service = (RecordService) field(module, "recordService");
        assertFalse(service.isRunning());
        web.activityResult(Activity.RESULT_OK);
        assertTrue(service.isRunning());
        module.jsmethod_stopViewRecorder(call("{}"));
        assertFalse(service.isRunning());
        // fileName screen becomes screen.mp4 in the ShortVideo folder.
        assertTrue(recorder.results.get(0).getString("filePath").endsWith("/ShortVideo/screen.mp4"));
    }
}
