// Stand-in for the APICloud engine's page (a host program, not rebuilt here): the page that the host
// makes on an Activity, with the app's feature settings, a window that modules put their views into,
// and the scripts that modules run in it.
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UZWebView {

    private final Activity activity;
    private final Map<String, Map<String, String>> features;
    private final RelativeLayout window;
    private final List<String> scripts = new ArrayList<>();
    private final List<Runnable> cleaners = new ArrayList<>();

    /** features: feature name to its param values, as the app's config.xml gives them. */
    public UZWebView(Activity activity, Map<String, Map<String, String>> features) {
        this.activity = activity;
        this.features = features;
        this.window = new RelativeLayout(activity);
        activity.setContentView(window);
    }

    public Activity getActivity() {
        return activity;
    }

    public RelativeLayout getWindow() {
        return window;
    }

    public String getFeatureValue(String feature, String param) {
        Map<String, String> values = features.get(feature);
        return values == null ? null : values.get(param);
    }

    /** The page runs a script: kept in the order it ran. */
    public void runScript(String script) {
        scripts.add(script);
    }

    public List<String> getScripts() {
        return scripts;
    }

    public void addCleaner(Runnable cleaner) {
        cleaners.add(cleaner);
    }

    /** The page goes away: every module made on it cleans up. */
    public void destroy() {
        for (Runnable cleaner : cleaners) {
            cleaner.run();
        }
    }
}
