// Stand-in for the APICloud engine's call context (a host program, not rebuilt here): one call of a
// jsmethod_, with the page's JSON parameters and the page's callback function(ret, err).
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONArray;
import org.json.JSONObject;

public class UZModuleContext {

    /** The page's callback. */
    public interface Callback {
        void onResult(JSONObject ret, JSONObject err);
    }

    private final JSONObject params;
    private Callback callback;

    public UZModuleContext(JSONObject params, Callback callback) {
        this.params = params;
        this.callback = callback;
    }

    public String optString(String name) {
        return params.optString(name);
    }

    public String optString(String name, String fallback) {
        return params.optString(name, fallback);
    }

    public int optInt(String name) {
        return params.optInt(name);
    }

    public int optInt(String name, int fallback) {
        return params.optInt(name, fallback);
    }

    public double optDouble(String name) {
        return params.optDouble(name);
    }

    public double optDouble(String name, double fallback) {
        return params.optDouble(name, fallback);
    }

    public boolean optBoolean(String name) {
        return params.optBoolean(name);
    }

    public boolean optBoolean(String name, boolean fallback) {
        return params.optBoolean(name, fallback);
    }

    public JSONArray optJSONArray(String name) {
        return params.optJSONArray(name);
    }

    public JSONObject optJSONObject(String name) {
        return params.optJSONObject(name);
    }

    /** delete: the page's callback is dropped after this answer. */
    public void success(JSONObject ret, boolean delete) {
        answer(ret, null, delete);
    }

    public void error(JSONObject ret, JSONObject err, boolean delete) {
        answer(ret, err, delete);
    }

    private void answer(JSONObject ret, JSONObject err, boolean delete) {
        if (callback != null) {
            Callback page = callback;
            if (delete) {
                callback = null;
            }
            page.onResult(ret, err);
        }
    }
}
