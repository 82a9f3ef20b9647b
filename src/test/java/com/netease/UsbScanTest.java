/*
 * A temporary folder is filled with one subfolder per device, each attribute a file holding one
 * line, and SysfsDeviceScanner is checked to key devices by folder name, read their attributes,
 * and leave out a subfolder with no devnum and a plain file. Devices are then added to
 * Robolectric's UsbManager: UsbDeviceLocator.findAudioDevice finds nothing while only a HID device
 * is attached, and returns the device whose interface is of video class, with its ids as
 * four-digit lowercase hex.
 */
package com.netease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.netease.nrtc.usb.device.UsbDeviceInfo;
import com.netease.nrtc.usb.device.UsbDeviceLocator;
import com.netease.nrtc.usb.device.sysfs.SysfsDevice;
import com.netease.nrtc.usb.device.sysfs.SysfsDeviceScanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

/** the USB video device scan, over a sysfs-like folder and over the UsbManager's device list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UsbScanTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Attributes come as name/value pairs: even indexes are file names and odd indexes their
     * values, each written with a trailing newline, so an odd count of arguments throws
     * ArrayIndexOutOfBoundsException at the missing value.
     */
    private void device(String name, String... attributes) throws IOException {
        File dir = folder.newFolder(name);
        for (int i = 0; i < attributes.length; i += 2) {
            Files.write(new File(dir, attributes[i]).toPath(), (attributes[i + 1] + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void scansSysfsDevicesAndLocatesTheCamera() throws Exception {
        device("1-1", "busnum", "1", "devnum", "4", "bDeviceClass", "ef", "bDeviceSubClass", "02",
                "idVendor", "046d", "idProduct", "0825", "product", "USB Camera");
        device("1-2", "busnum", "1", "devnum", "5", "bDeviceClass", "09", "idVendor", "1d6b", "idProduct", "0002");
        // No devnum attribute: not a device the reader can address, so it is left out.
        device("usb1", "busnum", "1", "bDeviceClass", "09");
        // A plain file at the root must not be taken for a device; the key set checked below holds
        // only the two folders that have a devnum.
        Files.write(new File(folder.getRoot(), "uevent").toPath(), "x".getBytes(StandardCharsets.UTF_8));

        Map<String, SysfsDevice> devices = new SysfsDeviceScanner(folder.getRoot().getPath()).getDevices();
        assertEquals(new HashSet<>(Arrays.asList("1-1", "1-2")), devices.keySet());
        SysfsDevice camera = devices.get("1-1");
        // The values are read back without the trailing newline that device() wrote.
        assertEquals("046d", camera.getVid());
        assertEquals("0825", camera.getPid());
        assertEquals("ef", camera.getDeviceClass());
        assertEquals("02", camera.getDeviceSubclass());
        // The 1-2 folder has no bDeviceSubClass file, and the missing attribute reads as an empty
        // string, not null.
        assertEquals("", devices.get("1-2").getDeviceSubclass());

        Context context = RuntimeEnvironment.getApplication();
        UsbManager usb = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // A HID-class device with device class 0; findAudioDevice returns null while this is the
        // only device attached.
        shadowOf(usb).addOrUpdateUsbDevice(usbDevice("/dev/bus/usb/001/003", 0x413c, 0x2113, 0,
                UsbConstants.USB_CLASS_HID), true);
        assertNull(UsbDeviceLocator.findAudioDevice(context));
        shadowOf(usb).addOrUpdateUsbDevice(usbDevice("/dev/bus/usb/001/004", 0x046d, 0x0825,
                UsbConstants.USB_CLASS_MISC, UsbConstants.USB_CLASS_VIDEO), true);
        // Once the device whose single interface is of video class is added, it is the one
        // returned; 0x046d and 0x0825 come back as "046d" and "0825".
        UsbDeviceInfo found = UsbDeviceLocator.findAudioDevice(context);
        assertEquals("046d", found.getVid());
        assertEquals("0825", found.getPid());
    }

    /**
     * Builds a device with one configuration holding one interface: deviceClass goes on the device
     * itself and interfaceClass on its only interface, which is what lets the test separate the
     * two cases.
     */
    private static UsbDevice usbDevice(String name, int vid, int pid, int deviceClass, int interfaceClass) {
        UsbConfiguration configuration = new UsbConfiguration(1, "default", 0x80, 250);
        configuration.setInterfaces(new UsbInterface[]{new UsbInterface(0, 0, "if0", interfaceClass, 1, 0)});
        return new UsbDevice.Builder(name, vid, pid, deviceClass, 2, 1, "maker", "product", "2.00",
                new UsbConfiguration[]{configuration}, "serial", false, false, false, false, false)
                .build(new android.hardware.usb.IUsbSerialReader.Default());
    }
}
