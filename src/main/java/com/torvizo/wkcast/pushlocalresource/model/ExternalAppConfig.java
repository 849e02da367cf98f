/*
 * Reads one app entry from a JSON object: package names, an intent string, a download value, a
 * type name and the MIME types it handles. Missing string keys become empty strings through
 * optString.
 */
package com.torvizo.wkcast.pushlocalresource.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExternalAppConfig {
    public String supportPackage;
    public String wkIntent;
    public String packageName;
    public String download;
    public String typeName;
    public List<String> mimeTypes;

    public ExternalAppConfig(JSONObject obj) {
        supportPackage = obj.optString("supportpackage");
        wkIntent = obj.optString("wkintent");
        packageName = obj.optString("packagename");
        typeName = obj.optString("typename");
        download = obj.optString("download");
        JSONArray array = obj.optJSONArray("mimetypes");
        // The list is created before the null check, so mimeTypes is never null; a missing or
        // non-array mimetypes key leaves it empty.
        mimeTypes = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                mimeTypes.add(array.optString(i));
            }
        }
    }
}
