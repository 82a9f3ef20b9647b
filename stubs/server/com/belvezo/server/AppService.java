/*
 * Backend stand-in, start-up area: what the app calls while it starts and before anyone signs in (the guide's
 * /user/acsplash, the splash ad, the system settings, the commission rate, the version check, the password-login
 * flag, the trusted users) and the file download /upload/get. The values come from seed.json; the splash ad's
 * picture is a plain image that the server makes and keeps as an uploaded file.
 */
package com.belvezo.server;

import com.belvezo.server.BackendServer.ApiError;
import com.belvezo.server.BackendServer.Reply;
import com.belvezo.server.BackendServer.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class AppService implements BackendServer.Area {

    @Override
    public void register(BackendServer server) {
        for (JsonElement e : server.getStore().section("screenAdv")) {
            JsonObject ad = e.getAsJsonObject();
            server.getStore().putFile("adv", ad.get("id").getAsString() + ".png", png(360, 640, ad.get("color").getAsInt()));
        }
        server.route("/user/acsplash", r -> null);
        server.route("/adv/getScreenAdv", r -> {
            JsonArray ads = r.store.section("screenAdv");
            if (ads.size() == 0) {
                throw new ApiError(1, "暂无广告");
            }
            JsonObject ad = ads.get(0).getAsJsonObject().deepCopy();
            ad.addProperty("picUrl", server.getBaseUrl() + "upload/get?fodler=adv&fileName=" + ad.get("id").getAsString() + ".png");
            ad.addProperty("linkUrl", server.getBaseUrl() + ad.get("link").getAsString());
            return ad;
        });
        server.route("/system/load", r -> r.store.seed().get("system"));
        server.route("/common/config", r -> r.store.seed().get("config"));
        server.route("/state", r -> {
            JsonObject reply = BackendServer.ok(null);
            for (JsonElement e : r.store.section("appVersions")) {   // the latest version for the asking app type
                JsonObject v = e.getAsJsonObject();
                if (v.get("appType").getAsString().equals(r.header("appType"))) {
                    JsonObject info = v.deepCopy();
                    info.addProperty("versionUrl", server.getBaseUrl() + v.get("page").getAsString());
                    reply.add("versionInfo", info);
                }
            }
            return reply;
        });
        server.route("/user/permitPwdLogin", r -> {
            JsonObject o = new JsonObject();
            o.add("permitPwdLogin", r.store.seed().getAsJsonObject("system").get("permitAccountPwdLogin"));
            return o;
        });
        server.route("/user/trusted", r -> r.store.section("trusted"));
        server.route("/upload/get", r -> {
            byte[] data = r.store.file(r.query("fodler"), r.query("fileName"));
            if (data == null) {
                throw new ApiError(-1, "文件不存在");
            }
            return Reply.bytes(data.length > 3 && data[1] == 'P' ? "image/png" : "image/jpeg", data);
        });
        server.route("/pages/{name}", r -> Reply.bytes("text/html; charset=utf-8",
                ("<html><body><h1>" + r.pathParam("name") + "</h1></body></html>").getBytes("UTF-8")));
    }

    /** A PNG of one solid colour (0xRRGGBB). */
    static byte[] png(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + width * 3];
                for (int x = 0; x < width; x++) {
                    row[1 + x * 3] = (byte) (rgb >> 16);
                    row[2 + x * 3] = (byte) (rgb >> 8);
                    row[3 + x * 3] = (byte) rgb;
                }
                for (int y = 0; y < height; y++) {
                    z.write(row);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(width);
            h.writeInt(height);
            h.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
