// Stand-in for the APICloud engine's UZModule (host program, not served anywhere): the base of a module,
// joined to the engine window that created it.
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {

    protected final UZWebView mWebView;

    public UZModule(UZWebView webView) {
        mWebView = webView;
    }

    public Context context() {
        return mWebView.activity;
    }

    public String makeRealPath(String path) {
        return mWebView.makeRealPath(path);
    }

    /** The stand-in has one window, so every fixedOn frame is it. */
    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params, String fixedOn, boolean fixed) {
        mWebView.window.addView(view, params);
    }

    public void removeViewFromCurWindow(View view) {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public void startActivity(Intent intent) {
        mWebView.activity.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        mWebView.startActivityForResult(this, intent, requestCode);
    }

    public void runOnUiThread(Runnable action) {
        mWebView.activity.runOnUiThread(action);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
