/* Stand-in for the NetEase IM UI kit's OnlineStateContentProvider. */
package com.netease.nim.uikit.api.model.main;

public interface OnlineStateContentProvider {
    String getDetailDisplay(String account);
}
