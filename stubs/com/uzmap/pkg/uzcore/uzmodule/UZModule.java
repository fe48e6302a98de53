// Stand-in for the APICloud engine's module base class (a host program, not rebuilt here): what a
// module calls on its page. The stand-in has no frames, so every view goes into the page's window.
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {

    private final UZWebView webView;

    public UZModule(UZWebView webView) {
        this.webView = webView;
        webView.addCleaner(this::onClean);
    }

    public Context context() {
        return webView.getActivity();
    }

    public Activity activity() {
        return webView.getActivity();
    }

    public String getFeatureValue(String feature, String param) {
        return webView.getFeatureValue(feature, param);
    }

    /**
     * winName and frameName are ignored, and the script is only added to the page's list. The
     * APICloud engine runs the script in the named window and frame.
     */
    public void execScript(String winName, String frameName, String script) {
        webView.runScript(script);
    }

    public void runOnUiThread(Runnable action) {
        webView.getActivity().runOnUiThread(action);
    }

    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params) {
        webView.getWindow().addView(view, params);
    }

    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params, String fixedOn, boolean fixed) {
        insertViewToCurWindow(view, params);
    }

    public void removeViewFromCurWindow(View view) {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    protected void onClean() {
    }
}
