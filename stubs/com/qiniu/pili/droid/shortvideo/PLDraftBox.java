// Part of the stand-in for Qiniu's short-video SDK (a jar with Android native libraries outside any registry):
// the draft box, kept for the life of the process.
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One shared in-memory instance, whatever the context, holds drafts in save order. Saving a tag
 * again removes it first so it moves to the end of getAllDrafts, where a plain put would keep its
 * old place.
 */
public class PLDraftBox {

    private static final PLDraftBox INSTANCE = new PLDraftBox();
    private final Map<String, PLDraft> drafts = new LinkedHashMap<>();

    public static PLDraftBox getInstance(Context context) {
        return INSTANCE;
    }

    synchronized void save(PLDraft draft) {
        drafts.remove(draft.tag);
        drafts.put(draft.tag, draft);
    }

    public synchronized List<PLDraft> getAllDrafts() {
        return new ArrayList<>(drafts.values());
    }

    public synchronized PLDraft getDraftByTag(String tag) {
        return drafts.get(tag);
    }

    public synchronized void removeDraftByTag(String tag, boolean deleteFiles) {
        PLDraft draft = drafts.remove(tag);
        if (draft != null && deleteFiles) {
            for (PLShortVideoRecorder.Section section : draft.sections) {
                new File(section.path).delete();
            }
        }
    }

    public synchronized void removeAllDrafts(boolean deleteFiles) {
        for (String tag : new ArrayList<>(drafts.keySet())) {
            removeDraftByTag(tag, deleteFiles);
        }
    }
}
