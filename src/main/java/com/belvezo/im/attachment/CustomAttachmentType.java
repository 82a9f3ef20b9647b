/*
 * Integer codes written to the envelope's "type" field, which CustomAttachParser maps to
 * attachment classes.
 */
package com.belvezo.im.attachment;

public interface CustomAttachmentType {
    // 发给个人的红包
    int QRRedUserPacket = 1;

    //  发给群内的红包
    int TeamRedPacket = 5;

    //  拆红包消息
    int OpenedRedPacket = 6;

    //  二维码红包
    int QRRedPacket = 7;

    int QRRedBulkPacket = 15;

    //  群内拼团
    int QRRedGroup = 20;

}
