/* Stand-in for the NetEase IM SDK's TeamTypeEnum. The backend's groups are Advanced teams. */
package com.netease.nimlib.sdk.team.constant;

public enum TeamTypeEnum {
    Normal, Advanced
}
