/* Stand-in for the NetEase IM UI kit's PopupMenuItem: an entry of the kit's popup menu (the app only names the type). */
package com.netease.nim.uikit.common.ui.popupmenu;

public class PopupMenuItem {
}
