/*
 * Base for every custom attachment: a subclass fixes its integer type in its constructor and
 * supplies packData and parseData. This class wraps them in the shared type-plus-data envelope.
 */
package com.belvezo.im.attachment;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

public abstract class CustomAttachment implements MsgAttachment {
    protected int type;

    CustomAttachment(int type) {
        this.type = type;
    }

    protected abstract JSONObject packData();
    protected abstract void parseData(JSONObject data);

    /**
     * A null data object skips parseData and leaves the fields at their defaults, so subclasses
     * may assume non-null input.
     */
    public void fromJson(JSONObject jsonObject) {
        if (jsonObject != null) {
            parseData(jsonObject);
        }
    }

    @Override
    public String toJson(boolean b) {
        return CustomAttachParser.packData(type, packData());
    }

    public int getType() {
        return type;
    }
}
