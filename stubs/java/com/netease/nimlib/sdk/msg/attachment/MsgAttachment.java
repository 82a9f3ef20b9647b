/* Stand-in for the NetEase IM SDK's MsgAttachment: what a non-text message carries, as JSON on the wire. */
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

public interface MsgAttachment extends Serializable {
    /** The attachment as JSON. What goes to the IM service is toJson(false); a custom one comes back through the registered MsgAttachmentParser. */
    String toJson(boolean send);
}
