/*
 * Fallback attachment for unknown types or failed parses, with type 0. It keeps the received data
 * object as JSON text and parses that text again when packed.
 */
package com.belvezo.im.attachment;

import com.alibaba.fastjson.JSONObject;

public class DefaultCustomAttachment extends CustomAttachment {

    private String content;

    public DefaultCustomAttachment() {
        super(0);
    }

    public String getContent() {
        return content;
    }

    @Override
    protected JSONObject packData() {
        try {
            return JSONObject.parseObject(content);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void parseData(JSONObject data) {
        content =data.toJSONString();
    }
}
