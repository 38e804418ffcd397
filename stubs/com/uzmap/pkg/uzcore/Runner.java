// Stand-in for the APICloud engine's start (host program, not served anywhere): under Robolectric it opens
// the engine window, creates the module that module.json names and plays a calls file (-Dcalls), with
// fs:// mapped to -Dfs.
package com.uzmap.pkg.uzcore;

import android.view.View;
import android.view.ViewGroup;

import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class Runner {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Runner.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        File fs = new File(System.getProperty("fs", "target/fs"));
        fs.mkdirs();
        UZWebView webView = new UZWebView(fs);
        webView.answers = (call, result) -> System.out.println(call + " <- " + result);
        JSONObject registration = new JSONObject(read("module.json"));
        UZModule module = (UZModule) Class.forName(registration.getString("class"))
                .getConstructor(UZWebView.class).newInstance(webView);
        JSONArray steps = new JSONArray(read(System.getProperty("calls")));
        int shown = 0;
        for (int i = 0; i < steps.length(); i++) {
            JSONObject step = steps.getJSONObject(i);
            if (step.has("call")) {
                call(webView, module, step.getString("call"), step.optJSONObject("args"));
            } else if (step.has("wait")) {
                webView.idle(step.getLong("wait"));
            } else if (step.has("views")) {
                for (int v = 0; v < webView.window.getChildCount(); v++) {
                    printView(webView.window.getChildAt(v));
                }
            } else if (step.has("activityResult")) {
                webView.activityResult(step.getInt("activityResult"));
            }
            for (; shown < webView.activity.told.size(); shown++) {
                System.out.println(webView.activity.told.get(shown));
            }
        }
        webView.idle(0);
    }

    private static void call(UZWebView webView, UZModule module, String call, JSONObject args) throws Exception {
        UZModuleContext context = new UZModuleContext(call, args, webView);
        try {
            Method method;
            try {
                method = module.getClass().getMethod("jsmethod_" + call, UZModuleContext.class);
            } catch (NoSuchMethodException e) {
                method = module.getClass().getMethod("jsmethod_" + call + "_sync", UZModuleContext.class);
            }
            Object value = method.invoke(module, context);
            if (method.getReturnType() != void.class) {
                System.out.println(call + " = " + value);
            }
        } catch (InvocationTargetException e) {
            System.out.println(call + " threw " + e.getCause());
        } catch (NoSuchMethodException e) {
            System.out.println(call + ": no such call");
        }
    }

    private static void printView(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        ViewGroup.MarginLayoutParams margins = params instanceof ViewGroup.MarginLayoutParams
                ? (ViewGroup.MarginLayoutParams) params : new ViewGroup.MarginLayoutParams(params);
        String id = view.getId() == View.NO_ID ? "-" : view.getResources().getResourceEntryName(view.getId());
        String visibility = view.getVisibility() == View.VISIBLE ? "visible" : view.getVisibility() == View.GONE ? "gone" : "invisible";
        System.out.println("view " + view.getClass().getSimpleName() + " " + id + " " + visibility
                + " at " + margins.leftMargin + "," + margins.topMargin + " size " + params.width + "x" + params.height);
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)), "UTF-8");
    }
}
