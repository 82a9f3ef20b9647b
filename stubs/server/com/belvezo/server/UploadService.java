/*
 * Backend stand-in, uploads: /upload/post?fodler= keeps a new file under a fresh name, /upload/put?fodler=&fileName=
 * [&groupId=] keeps it under the name given (a fresh one when none is given), both from the multipart body that
 * utils/FileUploader sends (one part "file"), and answer the stored name as the envelope's data (a string). The files
 * are served back by /upload/get (AppService). A put into the folder "user" is the caller's avatar and one into
 * "group" with a groupId that group's avatar: their photoUrl then names the file.
 */
package com.belvezo.server;

import com.belvezo.server.BackendServer.ApiError;
import com.belvezo.server.BackendServer.Request;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class UploadService implements BackendServer.Area {
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"[^\"]*?(\\.\\w+)?\"");

    @Override
    public void register(BackendServer server) {
        server.route("/upload/post", r -> {
            r.requireUser();
            String name = UUID.randomUUID().toString().replace("-", "") + extension(r);
            r.store.putFile(folder(r), name, content(r));
            return name;
        });
        server.route("/upload/put", r -> {
            Store.User u = r.requireUser();
            String name = r.query("fileName");
            if (name == null || name.isEmpty()) {
                name = UUID.randomUUID().toString().replace("-", "") + extension(r);
            }
            String folder = folder(r);
            r.store.putFile(folder, name, content(r));
            String url = server.getBaseUrl() + "upload/get?fodler=" + folder + "&fileName=" + name;
            Store.Group g = r.store.group(r.query("groupId"));
            if ("user".equals(folder)) {
                u.photoUrl = url;
                r.store.userChanged(u.accid);
            } else if ("group".equals(folder) && g != null) {
                g.photoUrl = url;
                r.store.groupChanged(g.id, false);
            }
            return name;
        });
    }

    private static String folder(Request r) throws ApiError {
        String folder = r.query("fodler");
        if (folder == null || !folder.matches("\\w+")) {
            throw new ApiError(-1, "目录错误");
        }
        return folder;
    }

    /** The part's file name extension (".jpg"), or "". */
    private static String extension(Request r) {
        Matcher m = FILE_NAME.matcher(new String(r.bodyBytes(), StandardCharsets.ISO_8859_1));
        return m.find() && m.group(1) != null ? m.group(1) : "";
    }

    /** The content of the body's first part: after its header's blank line, up to the next boundary. */
    private static byte[] content(Request r) throws ApiError {
        String type = r.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        byte[] body = r.bodyBytes();
        if (at < 0) {
            throw new ApiError(-1, "没有上传文件");
        }
        byte[] delimiter = ("\r\n--" + type.substring(at + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
        int end = start < 0 ? -1 : indexOf(body, delimiter, start + 4);
        if (end < 0) {
            throw new ApiError(-1, "没有上传文件");
        }
        return Arrays.copyOfRange(body, start + 4, end);
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
