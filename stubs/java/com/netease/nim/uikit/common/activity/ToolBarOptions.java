/* Stand-in for the NetEase IM UI kit's ToolBarOptions: how BaseMessageActivity.setToolBar dresses the toolbar. */
package com.netease.nim.uikit.common.activity;

public class ToolBarOptions {
    public int titleId;
    public String titleString;
    public int logoId;
    public int navigateId;
    public boolean isNeedNavigate = true;
}
