/*
 * Attachment for type 7 holding two strings under "qrCodeId" and "qrCodeImage". Both are written
 * and read under the same keys, so a round trip through toJson and the parser restores both.
 */
package com.belvezo.im.attachment;

import com.alibaba.fastjson.JSONObject;

 public class TeamQRRedPacketAttachment extends CustomAttachment {
     private static final String KEY_ID = "qrCodeId";
     private static final String KEY_IMAGE = "qrCodeImage";
     private String qrCodeId;
     private String qrCodeImage;

     public TeamQRRedPacketAttachment() {
         super(CustomAttachmentType.QRRedPacket);
     }

     public String getQrCodeImage() {
         return qrCodeImage;
     }

     public String getQrCodeId() {
         return qrCodeId;
     }

     public void setQrCodeId(String qrCodeId) {
         this.qrCodeId = qrCodeId;
     }

     public void setQrCodeImage(String qrCodeImage) {
         this.qrCodeImage = qrCodeImage;
     }

     @Override
     protected JSONObject packData() {
         JSONObject object = new JSONObject();
         object.put(KEY_ID, this.qrCodeId);
         object.put(KEY_IMAGE, this.qrCodeImage);
         return object;
     }

     @Override
     protected void parseData(JSONObject data) {
         // getString yields null for an absent key, so a message missing either field still parses
         // and leaves that field null.
         this.qrCodeId = data.getString(KEY_ID);
         this.qrCodeImage = data.getString(KEY_IMAGE);
     }
}
