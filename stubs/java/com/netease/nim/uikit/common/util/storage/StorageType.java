/* Stand-in for the NetEase IM UI kit's StorageType: the kit's folders under the app's cache. */
package com.netease.nim.uikit.common.util.storage;

public enum StorageType {
    TYPE_TEMP("temp"), TYPE_IMAGE("image"), TYPE_THUMB_IMAGE("thumb");

    final String folder;

    StorageType(String folder) {
        this.folder = folder;
    }
}
