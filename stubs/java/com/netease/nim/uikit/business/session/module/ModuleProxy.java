/* Stand-in for the NetEase IM UI kit's ModuleProxy: sends a message and shows it in the open chat. */
package com.netease.nim.uikit.business.session.module;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface ModuleProxy {
    boolean sendMessage(IMMessage message);
}
