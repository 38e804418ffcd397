// Part of the stand-in for Qiniu's short-video SDK (a jar with Android native libraries outside any registry):
// a saved draft: the recorder's sections at the time it was saved.
package com.qiniu.pili.droid.shortvideo;

import java.util.ArrayList;
import java.util.List;

/**
 * The section list is copied when saved; an index outside 0 to count minus 1 throws
 * IndexOutOfBoundsException.
 */
public class PLDraft {

    final String tag;
    final List<PLShortVideoRecorder.Section> sections;

    PLDraft(String tag, List<PLShortVideoRecorder.Section> sections) {
        this.tag = tag;
        this.sections = new ArrayList<>(sections);
    }

    public int getSectionCount() {
        return sections.size();
    }

    public long getSectionDuration(int index) {
        return sections.get(index).durationMs;
    }

    public String getSectionFilePath(int index) {
        return sections.get(index).path;
    }
}
