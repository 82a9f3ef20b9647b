// Stand-in for the IM SDK's protocol request: the accounts behind the user ids of a channel. A data holder of its constructor's arguments.
package com.netease.nimlib.rts.protocol.request.biz.session;

import com.netease.nimlib.rts.protocol.request.Request;
import java.util.List;

public class QueryUserAccountsRequest extends Request {

    public final String channelName;
    public final List<Long> uids;

    public QueryUserAccountsRequest(String channelName, List<Long> uids) {
        this.channelName = channelName;
        this.uids = uids;
    }
}
