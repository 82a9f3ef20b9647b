/*
 * Stand-in for the NetEase IM SDK's ImageAttachment: a picture message's file. The sender's copy keeps the
 * local path; sending uploads the file to the IM service, and the JSON (without the path) gives the receivers its URL.
 */
package com.netease.nimlib.sdk.msg.attachment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ImageAttachment implements MsgAttachment {
    private String path;
    private String url;
    private String displayName;
    private int width;
    private int height;
    private long size;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setSize(int width, int height, long size) {
        this.width = width;
        this.height = height;
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    @Override
    public String toJson(boolean send) {
        JsonObject o = new JsonObject();
        if (url != null) {
            o.addProperty("url", url);
        }
        if (displayName != null) {
            o.addProperty("name", displayName);
        }
        o.addProperty("w", width);
        o.addProperty("h", height);
        o.addProperty("size", size);
        return o.toString();
    }

    public static ImageAttachment fromJson(String json) {
        ImageAttachment a = new ImageAttachment();
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        a.url = o.has("url") ? o.get("url").getAsString() : null;
        a.displayName = o.has("name") ? o.get("name").getAsString() : null;
        a.width = o.has("w") ? o.get("w").getAsInt() : 0;
        a.height = o.has("h") ? o.get("h").getAsInt() : 0;
        a.size = o.has("size") ? o.get("size").getAsLong() : 0;
        return a;
    }
}
