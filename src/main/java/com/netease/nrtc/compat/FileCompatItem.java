/*
 * Loads the "default" section of a config file as defaults, using a serialized cache file beside
 * it to skip parsing when the source has not changed. prepare, called from the constructor, first
 * tries the cache named name + "_config" in the same directory, which holds the source file's
 * lastModified as a long followed by the whole parsed map. If the timestamps match, the cached map
 * supplies the defaults. Otherwise the file is parsed with the CompatInfo parser and the cache is
 * rewritten.
 */
package com.netease.nrtc.compat;

import android.os.SystemClock;

import com.netease.nrtc.base.IoUtil;
import com.netease.nrtc.base.StringUtil2;
import com.netease.nrtc.base.Trace;
import com.netease.nrtc.parser.ConfigParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

public class FileCompatItem extends CompatItem {

    private final ConfigParser parser;

    private final String name;

    private final String path;

    FileCompatItem(String path, CompatInfo info) {
        super(info);
        this.path = path;
        this.parser = info.parser;
        this.name = info.name;
        prepare();
    }

    @SuppressWarnings("unchecked")
    public void prepare() {
        // A missing parser, a blank path or an unreadable file only logs an error and leaves the
        // item with no defaults.
        if (parser == null) {
            Trace.error("Compat", "prepare " + this.name + " config error: no parser!");
            return;
        }
        if (StringUtil2.isEmpty(this.path)) {
            Trace.error("Compat", "prepare " + this.name + " config error: file path is blank!");
            return;
        }

        long start = SystemClock.elapsedRealtime();

        File f = new File(path);
        if (!f.exists() || !f.isFile() || !f.canRead()) {
            Trace.error("Compat", "prepare " + this.name + " config error: file error!");
            return;
        }
        File cacheFile = new File(f.getParentFile(), this.name + "_config");
        if (cacheFile.exists() && cacheFile.isFile() && cacheFile.canRead()) {
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new FileInputStream(cacheFile));
                // The stored timestamp must equal the file's current lastModified; on a mismatch
                // the method falls through to parse the file and overwrite the cache.
                long last = in.readLong();
                if (f.lastModified() == last) {
                    Map<String, Map<String, Object>> values = (Map<String, Map<String, Object>>) in.readObject();
                    if (values != null) {
                        Map<String, Object> defaults = values.get("default");
                        if (defaults != null) {
                            load(defaults, false);
                        }
                    }
                    Trace.info("Compat", "prepare " + this.name + " config from cache used " +
                            (SystemClock.elapsedRealtime() - start) + " ms");
                    return;
                }
            } catch (IOException | ClassNotFoundException e) {
                cacheFile.delete();
                Trace.error("Compat", "prepare " + this.name + " config from cache error: exception " + e.getMessage());
            } finally {
                IoUtil.close(in);
            }
        }

        ObjectOutputStream out = null;
        try {
            // values may be null; the cache is still written and holds a null map, which a later
            // read treats as no defaults.
            Map<String, Object> values = parser.parseFile(path);
            if (values != null) {
                Map<String, Object> defaults = (Map<String, Object>) values.get("default");
                if (defaults != null) {
                    load(defaults, false);
                }
            }

            if (cacheFile.exists()) {
                cacheFile.delete();
            }
            out = new ObjectOutputStream(new FileOutputStream(cacheFile));
            // The timestamp is written first and the map second, the same order the cache read
            // above expects.
            out.writeLong(f.lastModified());
            out.writeObject(values);
            out.flush();
            Trace.info("Compat", "prepare " + this.name + " config from file used " +
                    (SystemClock.elapsedRealtime() - start) + " ms");
        } catch (IOException e) {
            Trace.error("Compat", "prepare " + this.name + " config from file error: " + e.getMessage());
        } finally {
            IoUtil.close(out);
        }
    }
}
