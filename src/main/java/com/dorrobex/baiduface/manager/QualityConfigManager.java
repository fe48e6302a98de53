/*
 * Loads one quality level from a JSON file in the app's assets into a process-wide singleton; each
 * readQualityFile call replaces the stored config, so getConfig reflects the last read.
 */
package com.dorrobex.baiduface.manager;

import android.content.Context;

import com.dorrobex.baiduface.model.QualityConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 读取 assets 中的质量配置文件：0 一般质量(normal)，1 低质量(low)，2 严格质量(strict)
 */
public class QualityConfigManager {

    private static final String FILE_NAME = "quality_config.json";

    private static final String[] LEVEL_NAMES = {"normal", "low", "strict"};

    private static final QualityConfigManager INSTANCE = new QualityConfigManager();

    private QualityConfig config;

    public static QualityConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * 读取 level 对应的质量参数；文件或等级无法读取时 getConfig() 为 null
     */
    public void readQualityFile(Context context, int level) {
        try (InputStream in = context.getAssets().open(FILE_NAME)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the stream in 4096-byte chunks until read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            JSONObject levels = new JSONObject(out.toString("UTF-8"));
            // A level outside 0 to 2 throws an index exception, which the catch turns into a null
            // config.
            config = new QualityConfig(levels.getJSONObject(LEVEL_NAMES[level]));
        } catch (Exception e) {
            // A failure also drops any level read earlier.
            config = null;
        }
    }

    public QualityConfig getConfig() {
        return config;
    }
}
