/*
 * Attachment for type 1 holding content, title and a target account id as strings, written and
 * read under the same three keys.
 */
package com.belvezo.im.attachment;

import com.alibaba.fastjson.JSONObject;

public class TeamRedUserAttachment extends CustomAttachment {
    private static final String KEY_CONTENT = "content";
    private static final String KEY_TITLE = "title";
    private static final String KEY_ACCID = "targetUserAccId";

    private String content;
    private String title;
    private String targetUserAccId;

    public TeamRedUserAttachment() {
        // The parser picks this class for the literal code 1, which equals QRRedUserPacket, so the
        // type stored here matches the one toJson writes.
        super(CustomAttachmentType.QRRedUserPacket);
    }

    public String getRpContent() {
        return content;
    }

    public String getRpTitle() {
        return title;
    }

    public String getTargetUserAccId() {
        return targetUserAccId;
    }

    /**
     * The Rp setters store into content and title whatever their parameter names.
     */
    public void setRpContent(String mAmount) {
        this.content = mAmount;
    }

    public void setRpTitle(String mTitle) {
        this.title = mTitle;
    }

    public void setTargetUserAccId(String mTargetUserAccId) {
        this.targetUserAccId = mTargetUserAccId;
    }

    @Override
    protected JSONObject packData() {
        JSONObject object = new JSONObject();
        object.put(KEY_CONTENT, this.content);
        object.put(KEY_TITLE, this.title);
        object.put(KEY_ACCID, this.targetUserAccId);
        return object;
    }

    @Override
    protected void parseData(JSONObject data) {
        // Absent keys leave the matching field null rather than failing.
        this.content = data.getString(KEY_CONTENT);
        this.title = data.getString(KEY_TITLE);
        this.targetUserAccId = data.getString(KEY_ACCID);
    }
}
