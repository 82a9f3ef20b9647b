/* Stand-in for the NetEase IM UI kit's NIMPopupMenu (the app only names its listener type). */
package com.netease.nim.uikit.common.ui.popupmenu;

public class NIMPopupMenu {
    public interface MenuItemClickListener {
        void onItemClick(PopupMenuItem item);
    }
}
