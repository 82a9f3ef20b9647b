/* Stand-in for the NetEase IM UI kit's StorageUtil: paths in the kit's folders under the app's cache directory. */
package com.netease.nim.uikit.common.util.storage;

import com.netease.nim.uikit.api.NimUIKit;

import java.io.File;

public class StorageUtil {
    public static String getWritePath(String fileName, StorageType type) {
        File dir = new File(new File(NimUIKit.getContext().getCacheDir(), "nim"), type.folder);
        dir.mkdirs();
        return new File(dir, fileName).getAbsolutePath();
    }
}
