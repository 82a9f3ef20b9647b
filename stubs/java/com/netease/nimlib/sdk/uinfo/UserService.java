/* Stand-in for the NetEase IM SDK's UserService. */
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;

public interface UserService {
    /** The profiles (name, avatar) of the given accounts that the server knows. */
    List<NimUserInfo> getUserInfoList(List<String> accounts);
}
