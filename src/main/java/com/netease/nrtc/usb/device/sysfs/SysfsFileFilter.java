/*
 * Directory helpers for the sysfs scanner. listChildren returns a directory's entries, or an empty
 * array when the path is missing, is not a directory, or cannot be listed. isDeviceDirectory
 * accepts any existing directory whose name is not "." or "..".
 */
package com.netease.nrtc.usb.device.sysfs;

import java.io.File;

class SysfsFileFilter {

    public boolean isDeviceDirectory(File file) {
        boolean devDir = false;
        // The do/while(false) lets each failed test break out to the single return with devDir
        // still false.
        do {
            if (!file.exists()) {
                break;
            }
            if (file.isDirectory() == false) {
                break;
            }

            //Filter self-reference directory
            if (".".equals(file.getName())) {
                break;
            }
            //Filter reverse directory
            if ("..".equals(file.getName())) {
                break;
            }

            devDir = true;
        } while (false);

        return devDir;
    }

    public File[] listChildren(File file) {
        File[] list = new File[0];
        if ((file.exists()) && (file.isDirectory())) {
            File[] files = file.listFiles();
            // listFiles returns null on an I/O error, which is mapped to the empty array so
            // callers can loop without a null check.
            if (files != null) {
                list = files;
            }
        }
        return list;
    }
}
