/*
 * Turns a call's optional rect into RelativeLayout parameters, converting dp to pixels with the
 * system display density.
 */
package com.dorrobex.baiduface.zhaofei;

import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

/**
 * 由参数 rect {x, y, w, h}（页面单位 dp）得到布局参数；未给出的部分占满窗口
 */
public class RectUtils {

    public static RelativeLayout.LayoutParams getRlpByContext(UZModuleContext moduleContext) {
        JSONObject rect = moduleContext.optJSONObject("rect");
        // No rect means a full-window layout at the origin.
        if (rect == null) {
            rect = new JSONObject();
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                rect.has("w") ? dipToPix(rect.optInt("w")) : ViewGroup.LayoutParams.MATCH_PARENT,
                rect.has("h") ? dipToPix(rect.optInt("h")) : ViewGroup.LayoutParams.MATCH_PARENT);
        // A missing x or y reads as 0 through optInt. For example, {x:10, w:300} at density 2
        // gives left margin 20, width 600, top margin 0 and full height.
        params.leftMargin = dipToPix(rect.optInt("x"));
        params.topMargin = dipToPix(rect.optInt("y"));
        return params;
    }

    private static int dipToPix(int dip) {
        return Math.round(dip * Resources.getSystem().getDisplayMetrics().density);
    }
}
