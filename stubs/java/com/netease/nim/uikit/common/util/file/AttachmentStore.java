/* Stand-in for the NetEase IM UI kit's AttachmentStore. */
package com.netease.nim.uikit.common.util.file;

import java.io.File;

public class AttachmentStore {
    public static boolean delete(String path) {
        return path != null && new File(path).delete();
    }
}
