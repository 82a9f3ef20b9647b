/*
 * Attachment for type 5 carrying content, a red packet id, an integer red packet type, a title and
 * a target account id. packData and parseData use the same five keys, so a message written by
 * toJson parses back to equal fields.
 */
package com.belvezo.im.attachment;

import com.alibaba.fastjson.JSONObject;

public class TeamRedPacketAttachment extends CustomAttachment {
    private static final String KEY_CONTENT = "content";
    private static final String KEY_ID = "redPacketId";
    /**
     * This key sits inside the data object and is separate from the envelope's own "type" key,
     * which chose this class.
     */
    private static final String KEY_TYPE = "redPacketType";
    private static final String KEY_TITLE = "title";
    private static final String KEY_ACCID = "targetUserAccId";

    private String content;
    private String redPacketId;
    /**
     * Integer rather than int, so an absent "redPacketType" reads back as null instead of failing
     * to unbox.
     */
    private Integer redPacketType;
    private String title;
    private String targetUserAccId;

    public TeamRedPacketAttachment() {
        super(CustomAttachmentType.TeamRedPacket);
    }

    public Integer getRedPacketType() {
        return redPacketType;
    }

    /**
     * The Rp-prefixed accessors read and write the content, redPacketId and title fields.
     */
    public String getRpContent() {
        return content;
    }

    public String getRpId() {
        return redPacketId;
    }

    public String getRpTitle() {
        return title;
    }

    public String getTargetUserAccId() {
        return targetUserAccId;
    }

    public void setRedPacketType(Integer redPacketType) {
        this.redPacketType = redPacketType;
    }

    public void setRpContent(String content) {
        this.content = content;
    }

    public void setRpId(String id) {
        this.redPacketId = id;
    }

    public void setRpTitle(String title) {
        this.title = title;
    }

    public void setTargetUserAccId(String accid) {
        this.targetUserAccId = accid;
    }

    @Override
    protected JSONObject packData() {
        JSONObject object = new JSONObject();
        object.put(KEY_CONTENT, this.content);
        object.put(KEY_ID, this.redPacketId);
        object.put(KEY_TYPE, this.redPacketType);
        object.put(KEY_TITLE, this.title);
        object.put(KEY_ACCID, this.targetUserAccId);
        return object;
    }

    @Override
    protected void parseData(JSONObject data) {
        this.content = data.getString(KEY_CONTENT);
        this.redPacketId = data.getString(KEY_ID);
        this.redPacketType = data.getInteger(KEY_TYPE);
        this.title = data.getString(KEY_TITLE);
        this.targetUserAccId = data.getString(KEY_ACCID);
    }
}
