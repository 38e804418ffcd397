// Stand-in for the APICloud engine's UZModuleContext (host program, not served anywhere): one call's
// arguments from the page, and the way back to it.
package com.uzmap.pkg.uzcore.uzmodule;

import com.uzmap.pkg.uzcore.UZWebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UZModuleContext {

    private final String call;
    private final JSONObject args;
    private final UZWebView webView;
    /** What the module answered, in order. */
    public final List<JSONObject> results = new CopyOnWriteArrayList<>();

    public UZModuleContext(String call, JSONObject args, UZWebView webView) {
        this.call = call;
        this.args = args == null ? new JSONObject() : args;
        this.webView = webView;
    }

    /**
     * Unlike APICloud, delete is ignored here and every answer reaches the page; in the engine,
     * true drops the callback after this answer.
     */
    public void success(JSONObject result, boolean delete) {
        results.add(result);
        webView.answers.accept(call, result);
    }

    public String makeRealPath(String path) {
        return webView.makeRealPath(path);
    }

    public boolean isNull(String name) {
        return args.isNull(name);
    }

    public String optString(String name) {
        return args.optString(name);
    }

    public String optString(String name, String fallback) {
        return args.optString(name, fallback);
    }

    public int optInt(String name) {
        return args.optInt(name);
    }

    public int optInt(String name, int fallback) {
        return args.optInt(name, fallback);
    }

    public long optLong(String name) {
        return args.optLong(name);
    }

    public long optLong(String name, long fallback) {
        return args.optLong(name, fallback);
    }

    public double optDouble(String name) {
        return args.optDouble(name);
    }

    public double optDouble(String name, double fallback) {
        return args.optDouble(name, fallback);
    }

    public boolean optBoolean(String name) {
        return args.optBoolean(name);
    }

    public boolean optBoolean(String name, boolean fallback) {
        return args.optBoolean(name, fallback);
    }

    public JSONObject optJSONObject(String name) {
        return args.optJSONObject(name);
    }

    public JSONArray optJSONArray(String name) {
        return args.optJSONArray(name);
    }
}
