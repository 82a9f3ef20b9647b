/*
 * Loads a compat config for one named item, first from a serialized cache file and then, when
 * needed, from a server on a background thread. The cache holds the engine version code, an ETag
 * and the parsed map; its "default" map is always passed to the inherited load, and its "extra"
 * map only under stricter conditions. A refresh sends a conditional HTTP request and, on 200,
 * rewrites the cache file; on 304 it only touches the file's modification time. The refreshed data
 * is not loaded here; it takes effect when a later prepare reads the new cache.
 */
package com.netease.nrtc.compat;

import com.netease.nrtc.base.Trace;
import com.netease.nrtc.base.IoUtil;
import com.netease.nrtc.base.StringUtil2;
import com.netease.nrtc.parser.ConfigParser;
import com.netease.nrtc.engine.rawapi.IRtcEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class CompatConfigLoader extends CompatItem {

    private final ConfigParser parser;
    private final String url;
    private final String cacheDir;
    private final long refreshInterval;
    private final String name;

    /**
     * Parser and name come from the spec; every field is assigned before prepare runs because
     * prepare reads all of them.
     */
    CompatConfigLoader(String url, String cacheDir, long refreshInterval, CompatInfo spec) {
        super(spec);
        this.url = url;
        this.cacheDir = cacheDir;
        this.refreshInterval = refreshInterval;
        this.parser = spec.parser;
        this.name = spec.name;
        prepare();
    }

    /**
     * Any missing parser, URL or cache directory ends the call early, so neither the cache is read
     * nor a refresh started.
     */
    public void prepare() {
        if (this.parser == null) {
            Trace.error("Compat", "prepare " + this.name + " config error: no parser!");
            return;
        }
        if (StringUtil2.isBlank(this.url)) {
            Trace.error("Compat", "prepare " + this.name + " config error: url is blank!");
            return;
        }
        if (StringUtil2.isBlank(this.cacheDir)) {
            Trace.error("Compat", "prepare " + this.name + " config error: cache path is blank!");
            return;
        }
        // cache layout: engine version code, ETag, parsed config map
        File file = new File(this.cacheDir, this.name + "_config");
        // These defaults describe an absent cache: lastModified 0 makes the elapsed time equal the
        // current epoch millis, and versionInfo 0 differs from the engine version unless that is
        // 0, so a refresh follows.
        String eTag = null;
        long lastModified = 0;
        boolean extraApplied = false;
        int versionInfo = 0;
        if (file.exists() && file.isFile() && file.canRead()) {
            long currentTimeMillis = System.currentTimeMillis();
            ObjectInputStream objectInputStream = null;
            try {
                objectInputStream = new ObjectInputStream(new FileInputStream(file));
                // The read order (int, UTF string, object) must match the write order in the
                // refresh thread below, or deserialization fails.
                versionInfo = objectInputStream.readInt();
                eTag = objectInputStream.readUTF();
                Map cached = (Map) objectInputStream.readObject();
                if (cached != null) {
                    Map defaults = (Map) cached.get("default");
                    if (defaults != null) {
                        load(defaults, false);
                    }
                    Map extras = (Map) cached.get("extra");
                    // Extras apply only when the cache was written by this same engine version and
                    // the item is named "official"; extraApplied then forces a refresh below even
                    // if the interval has not passed.
                    if (extras != null && !extras.isEmpty() && versionInfo == IRtcEngine.versionCode() && this.name.equals("official")) {
                        extraApplied = true;
                        load(extras, true);
                    }
                }
                // The file time is read only after a full successful read; the 304 branch updates
                // that time, so an unmodified answer restarts the interval.
                lastModified = file.lastModified();
                Trace.info("Compat", "prepare " + this.name + " config from cache used " + (System.currentTimeMillis() - currentTimeMillis) + " ms");
            } catch (Exception e) {
                Trace.error("Compat", "prepare " + this.name + " config from cache error:" + e.getMessage());
                // On any read or cast failure the cache is deleted and lastModified stays 0,
                // forcing a refresh; maps already passed to load stay loaded, and an ETag already
                // read is still sent.
                file.delete();
            } catch (Throwable th) {
                IoUtil.closeQuietly(objectInputStream);
                throw th;
            }
            IoUtil.closeQuietly(objectInputStream);
        }
        // Example: with refreshInterval 86400000 and a file written 7200000 ms ago, 7200000 is not
        // greater, so no refresh unless the version differs or extras were applied.
        long sinceLastModified = System.currentTimeMillis() - lastModified;
        Trace.info("Compat", this.name + " compat need refresh? (interval=" + sinceLastModified + ", lastVer=" + versionInfo + ", currentVer=" + IRtcEngine.versionCode() + ", gray=" + extraApplied);
        if (sinceLastModified > this.refreshInterval || versionInfo != IRtcEngine.versionCode() || extraApplied) {
            // eTag is reassigned inside the try, so it is not effectively final; this copy lets
            // the lambda capture it.
            String cachedETag = eTag;
            new Thread(() -> {
                ObjectOutputStream objectOutputStream = null;
                HttpURLConnection httpURLConnection = null;
                try {
                    httpURLConnection = (HttpURLConnection) new URL(this.url).openConnection();
                    httpURLConnection.setConnectTimeout(5000);
                    // With a cached ETag the server may answer 304 with no body instead of
                    // resending the config.
                    if (StringUtil2.isNotBlank(cachedETag)) {
                        httpURLConnection.setRequestProperty("If-None-Match", cachedETag);
                        Trace.info("Compat", "request new " + this.name + " compat from server(" + cachedETag + ")");
                    }
                    int responseCode = httpURLConnection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // Body and ETag header are both read before disconnecting, since the
                        // connection is unusable after disconnect.
                        Map<String, Object> parsed = this.parser.parse(httpURLConnection.getInputStream());
                        String newETag = httpURLConnection.getHeaderField("ETag");
                        httpURLConnection.disconnect();
                        // An empty map is what JsonParser returns for an empty body or malformed
                        // JSON; the existing cache is then kept unchanged.
                        if (parsed.isEmpty()) {
                            Trace.info("Compat", "prepare " + this.name + " config from server: flush error");
                            return;
                        }
                        // A failed delete is only logged; the FileOutputStream below still
                        // truncates and overwrites the file.
                        if (file.exists() && !file.delete()) {
                            Trace.error("Compat", "prepare " + this.name + " config from server: delete old config error");
                        }
                        objectOutputStream = new ObjectOutputStream(new FileOutputStream(file));
                        objectOutputStream.writeInt(IRtcEngine.versionCode());
                        // A missing ETag is stored as "", which isNotBlank rejects on the next
                        // run, so no If-None-Match header is sent then.
                        objectOutputStream.writeUTF(newETag == null ? "" : newETag);
                        objectOutputStream.writeObject(parsed);
                        objectOutputStream.flush();
                        Trace.info("Compat", "prepare " + this.name + " config from server: updated(" + newETag + ")");
                    } else if (responseCode != HttpURLConnection.HTTP_NOT_MODIFIED) {
                        Trace.info("Compat", "prepare " + this.name + " config from server: http error code " + responseCode);
                        return;
                    } else {
                        // Touching the file makes the refresh interval count from now without
                        // rewriting its contents.
                        file.setLastModified(System.currentTimeMillis());
                        Trace.info("Compat", "prepare " + this.name + " config from server: unmodified");
                    }
                } catch (Exception e) {
                    Trace.error("Compat", "prepare " + this.name + " config from server: " + e.getMessage());
                } catch (Throwable th) {
                    IoUtil.closeQuietly(objectOutputStream);
                    throw th;
                } finally {
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }
                // Reached after success and after a caught Exception, since that catch does not
                // rethrow.
                IoUtil.closeQuietly(objectOutputStream);
            }).start();
        }
    }
}
