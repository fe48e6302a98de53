/*
 * Immutable thresholds for one quality level, built from the JSON object that QualityConfigManager
 * picks from its file. The constructor reads every key with a getter that throws when the key is
 * missing, so an object is either complete or never built.
 */
package com.dorrobex.baiduface.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个质量等级的质量控制参数
 */
public class QualityConfig {

    /**
     * Floating-point thresholds: each JSON number is read as a double and narrowed to float, so
     * precision beyond float is lost.
     */
    private final float blur;
    private final float minIllum;
    private final float maxIllum;
    private final float leftEyeOcclusion;
    private final float rightEyeOcclusion;
    private final float noseOcclusion;
    private final float mouseOcclusion;
    private final float leftContourOcclusion;
    private final float rightContourOcclusion;
    private final float chinOcclusion;
    /**
     * Pitch, yaw and roll are whole numbers; org.json's getInt truncates a fractional value, so
     * 15.7 becomes 15.
     */
    private final int pitch;
    private final int yaw;
    private final int roll;

    /**
     * A JSONException from any key propagates to the caller, and QualityConfigManager's catch then
     * leaves its config null.
     */
    public QualityConfig(JSONObject json) throws JSONException {
        // Keys are case-sensitive and must match exactly as written, including mouseOcclusion.
        blur = (float) json.getDouble("blur");
        minIllum = (float) json.getDouble("minIllum");
        maxIllum = (float) json.getDouble("maxIllum");
        leftEyeOcclusion = (float) json.getDouble("leftEyeOcclusion");
        rightEyeOcclusion = (float) json.getDouble("rightEyeOcclusion");
        noseOcclusion = (float) json.getDouble("noseOcclusion");
        mouseOcclusion = (float) json.getDouble("mouseOcclusion");
        leftContourOcclusion = (float) json.getDouble("leftContourOcclusion");
        rightContourOcclusion = (float) json.getDouble("rightContourOcclusion");
        chinOcclusion = (float) json.getDouble("chinOcclusion");
        pitch = json.getInt("pitch");
        yaw = json.getInt("yaw");
        roll = json.getInt("roll");
    }

    public float getBlur() {
        return blur;
    }

    public float getMinIllum() {
        return minIllum;
    }

    public float getMaxIllum() {
        return maxIllum;
    }

    public float getLeftEyeOcclusion() {
        return leftEyeOcclusion;
    }

    public float getRightEyeOcclusion() {
        return rightEyeOcclusion;
    }

    public float getNoseOcclusion() {
        return noseOcclusion;
    }

    public float getMouseOcclusion() {
        return mouseOcclusion;
    }

    public float getLeftContourOcclusion() {
        return leftContourOcclusion;
    }

    public float getRightContourOcclusion() {
        return rightContourOcclusion;
    }

    public float getChinOcclusion() {
        return chinOcclusion;
    }

    public int getPitch() {
        return pitch;
    }

    public int getYaw() {
        return yaw;
    }

    public int getRoll() {
        return roll;
    }
}
