/* Stand-in for the NetEase IM SDK's TeamInviteModeEnum; the app uses it only as a field type, so it has no constants here. */
package com.netease.nimlib.sdk.team.constant;

public enum TeamInviteModeEnum {
}
