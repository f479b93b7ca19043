/*
 * Looks up keys in two properties files read from assets, where a non-empty value in
 * ntescfg_custom overrides ntescfg. getValue locks on configProps and loads both files whenever
 * configProps is empty. It returns null for an empty key or for a key found in neither file.
 */
package com.netease.gulu.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Ntes 应用配置文件
 * 加载和使用 asset 目录下的 ntescfg 和 ntescfg_custom 文件
 */
public class NtesConfig {

    private final static Properties configProps = new Properties();
    private final static Properties customProps = new Properties();

    private static void loadConfigs(Context ctx) {
        loadProperties(ctx, configProps, "ntescfg");
        loadProperties(ctx, customProps, "ntescfg_custom");
    }

    /**
     * A missing asset or a parse error is silently ignored, leaving props empty or only partly
     * filled.
     */
    private static void loadProperties(Context ctx, Properties props, String assetFileName) {
        InputStream is = null;
        try {
            is = ctx.getAssets().open(assetFileName);
        } catch (IOException e) {
        }

        if (is != null) {
            // 加载properties
            try {
                props.load(is);
            } catch (Exception e) {
            }

            try {
                is.close();
            } catch (Exception e) {
            }
        }
    }

    public static String getValue(Context context, String key) {
        synchronized (configProps) {
            if (TextUtils.isEmpty(key)) {
                return null;
            }
            if (configProps.isEmpty()) {
                loadConfigs(context);
            }
            // An empty custom value does not override; e.g. "key=" in ntescfg_custom falls through
            // to the value in ntescfg.
            String value = customProps.getProperty(key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
            return configProps.getProperty(key);
        }
    }
}
