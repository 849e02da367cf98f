/*
 * Loads website_en.json from the app assets once and keeps the parsed object in a lazily created
 * singleton, so later getWebsiteConfig calls return the same JSONObject without rereading.
 * readJsonFromAssets and configurePageCache are static helpers that work without the instance.
 */
package com.torvizo.wkcast.util;

import android.content.Context;
import android.webkit.WebSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class WebsiteConfig {
    private static WebsiteConfig instance = null;

    public static WebsiteConfig getInstance() {
        if (instance == null) {
            synchronized (WebsiteConfig.class) {
                if (instance == null) {
                    instance = new WebsiteConfig();
                }
            }
        }

        return instance;
    }

    private WebsiteConfig() {

    }

    private JSONObject cachedConfig = null;

    /**
     * Concatenates lines without separators, which JSON parsing tolerates. A null context, a
     * missing or unreadable asset, or invalid JSON all yield an empty JSONObject rather than null.
     */
    public static JSONObject readJsonFromAssets(Context context, String file) {
        if (context == null) {
            return new JSONObject();
        }

        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();

        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(file)));

            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {

        }
        finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {

            }
        }

        JSONObject o;
        try {
            o = new JSONObject(builder.toString());
        } catch (JSONException e) {
            o = new JSONObject();
        }
        return o;
    }

    /**
     * Reflectively calls setPageCacheCapacity(5) on WebSettingsClassic; where that class or method
     * is absent, the exception is printed and the settings stay unchanged.
     */
    public static void configurePageCache(WebSettings webSettings) {
        try {
            Class<?> localClass = Class.forName("android.webkit.WebSettingsClassic");
            localClass.getMethod("setPageCacheCapacity", Integer.TYPE).invoke(webSettings, 5);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String websiteFileName = "website_en.json";
    /**
     * An empty object from a failed read is cached too, so the asset is not read again; the
     * context matters only on the first call.
     */
    public JSONObject getWebsiteConfig(Context context) {
        if (cachedConfig == null) {
            cachedConfig = readJsonFromAssets(context, websiteFileName);
        }

        return cachedConfig;
    }
}
