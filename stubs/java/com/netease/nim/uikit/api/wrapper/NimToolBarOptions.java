/* Stand-in for the NetEase IM UI kit's NimToolBarOptions: the kit's default toolbar options (back navigation on). */
package com.netease.nim.uikit.api.wrapper;

import com.netease.nim.uikit.common.activity.ToolBarOptions;

public class NimToolBarOptions extends ToolBarOptions {
    public NimToolBarOptions() {
        isNeedNavigate = true;
    }
}
