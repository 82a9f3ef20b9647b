// Stand-in for the IM SDK's protocol request: start a session with the given tunnels and accounts. A data holder of its constructor's arguments.
package com.netease.nimlib.rts.protocol.request.biz.session;

import com.netease.nimlib.rts.protocol.request.Request;
import com.netease.nimlib.sdk.rts.model.RTSNotifyOption;
import java.util.List;

public class StartSessionRequest extends Request {

    public final List<Byte> tunnelTypes;
    public final List<String> accounts;
    public final RTSNotifyOption option;

    public StartSessionRequest(List<Byte> tunnelTypes, List<String> accounts, RTSNotifyOption option) {
        this.tunnelTypes = tunnelTypes;
        this.accounts = accounts;
        this.option = option;
    }
}
