/*
 * Turns one sysfs device directory into a SysfsDevice by reading the attribute files inside it.
 * readDevice reads the bus and device numbers first and returns null if either is empty, so
 * directories without both files are dropped. Every other attribute goes through AttributeReader,
 * which returns trimmed file text, or "" on any problem.
 */
package com.netease.nrtc.usb.device.sysfs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

class SysfsDeviceReader {
    public SysfsDeviceReader() {
    }

    public SysfsDevice readDevice(File deviceFile) {
        // The trailing separator lets attribute file names be appended directly.
        final String path = deviceFile.getAbsolutePath() + File.separator;
        AttributeReader fileLoader = new AttributeReader(path);
        String busNumber = fileLoader.readAttribute(SysfsAttribute.BUS_NUMBER);
        String deviceNumber = fileLoader.readAttribute(SysfsAttribute.DEVICE_NUMBER);
        // An empty value covers both a missing file and a failed read, because readAttribute
        // returns "" in either case.
        if ((busNumber.isEmpty()) || (deviceNumber.isEmpty())) {
            return null;
        }
        return new SysfsDevice.SysfsDeviceBuilder()
                .setPath(path)
                .setBusNumber(busNumber)
                .setDeviceNumber(deviceNumber)
                .setDeviceClass(fileLoader.readAttribute(SysfsAttribute.DEVICE_CLASS))
                .setDeviceProtocol(fileLoader.readAttribute(SysfsAttribute.DEVICE_PROTOCOL))
                .setDeviceSubclass(fileLoader.readAttribute(SysfsAttribute.DEVICE_SUBCLASS))
                .setMaxPower(fileLoader.readAttribute(SysfsAttribute.MAX_POWER))
                .setPid(fileLoader.readAttribute(SysfsAttribute.PID))
                .setProduct(fileLoader.readAttribute(SysfsAttribute.PRODUCT))
                .setManufacturer(fileLoader.readAttribute(SysfsAttribute.MANUFACTURER))
                .setSerial(fileLoader.readAttribute(SysfsAttribute.SERIAL))
                .setSpeed(fileLoader.readAttribute(SysfsAttribute.SPEED))
                .setVid(fileLoader.readAttribute(SysfsAttribute.VID))
                .setVersion(fileLoader.readAttribute(SysfsAttribute.VERSION))
                .build();
    }

    private static class AttributeReader {
        private final String basePath;

        AttributeReader(String devicePath) {
            basePath = devicePath;
        }

        private String readAttribute(SysfsAttribute attribute) {
            // The full path is the device directory plus the attribute's file name.
            String path = this.basePath + attribute.getFileName();
            String output = "";
            StringBuilder val = new StringBuilder(1000);
            File file = new File(path);
            BufferedReader br = null;
            // A missing path or a directory returns "" without opening anything.
            if ((!file.exists()) || (file.isDirectory())) {
                return output;
            }
            try {
                br = new BufferedReader(new FileReader(file));
                char[] buf = new char[1024];
                int numRead = 0;
                // Reads the whole file in chunks of up to 1024 characters until read returns -1.
                while ((numRead = br.read(buf)) != -1) {
                    String readData = String.valueOf(buf, 0, numRead);
                    val.append(readData);
                    buf = new char[1024];
                }
            } catch (FileNotFoundException fnfe) {
                // Partial text is discarded on failure, so the caller gets "" rather than a
                // fragment.
                val.setLength(0);
                fnfe.printStackTrace();
            } catch (IOException ioe) {
                val.setLength(0);
                ioe.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            output = val.toString();
            // Trimming drops the trailing newline that sysfs attribute files end with; for
            // example, "1234\n" becomes "1234".
            return output.trim();
        }
    }
}
