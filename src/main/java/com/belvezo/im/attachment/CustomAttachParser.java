/*
 * Turns the JSON text of a custom message attachment into a CustomAttachment subclass, and builds
 * that text back. The outer object holds an integer "type" that picks the class and an optional
 * "data" object that the chosen class reads through fromJson. The static packData is the matching
 * writer, called from CustomAttachment.toJson, so both directions share the same two keys.
 */
package com.belvezo.im.attachment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import android.util.Log;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

public class CustomAttachParser implements MsgAttachmentParser {
    private static final String KEY_TYPE = "type";
    private static final String KEY_DATA = "data";

    @Override
    public MsgAttachment parse(String json) {
        CustomAttachment attachment = null;
        try {
            JSONObject object = JSON.parseObject(json);
            int type = object.getInteger(KEY_TYPE);
            JSONObject data = object.getJSONObject(KEY_DATA);
            // Type 1 gives TeamRedUserAttachment, and 5, 6 and 7 each get their own class. Both 15
            // and 20 give TeamRedBulkAttachment, whose constructor sets 15. Any other code, such
            // as 3, falls to DefaultCustomAttachment.
            switch (type) {
                case 1:
                    attachment = new TeamRedUserAttachment();
                    break;
                case CustomAttachmentType.TeamRedPacket:
                    attachment = new TeamRedPacketAttachment();
                    break;
                case CustomAttachmentType.OpenedRedPacket:
                    attachment = new RedPacketOpenedAttachment();
                    break;
                case CustomAttachmentType.QRRedPacket:
                    attachment = new TeamQRRedPacketAttachment();
                    break;
                case CustomAttachmentType.QRRedBulkPacket:
                    attachment = new TeamRedBulkAttachment();
                    break;
                case CustomAttachmentType.QRRedGroup:
                    attachment = new TeamRedBulkAttachment();
                    break;
                default:
                    attachment = new DefaultCustomAttachment();
                    break;

            }

            if (attachment != null) {
                attachment.fromJson(data);
            }
        } catch (Exception e) {
            // Any throw ends here and yields an empty default attachment instead of an error. This
            // includes a missing "type", whose null Integer fails to unbox into the int above.
            Log.e("CustomAttachParser", "failed to parse attachment", e);
            attachment = new DefaultCustomAttachment();
        }

        return attachment;
    }

    public static String packData(int type, JSONObject data) {
        JSONObject object = new JSONObject();
        object.put(KEY_TYPE, type);
        // A null data object leaves out the "data" key; parse then passes null to fromJson, which
        // skips parsing.
        if (data != null) {
            object.put(KEY_DATA, data);
        }
        return object.toJSONString();
    }
}
