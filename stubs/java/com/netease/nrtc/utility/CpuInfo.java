// Stand-in for the engine's missing CPU classifier (com.netease.nrtc.utility.CpuInfo), written from HardwareCodecSelector,
// which picks resolutions and codecs by a CPU level from 1 (weakest) to 10. The level is this stand-in's own rule: it
// grows with the number of cores and, for a given core count, with the highest clock that sysfs lists.
package com.netease.nrtc.utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public final class CpuInfo {

    private static int level;

    private CpuInfo() {
    }

    public static synchronized int getLevel() {
        if (level == 0) {
            level = computeLevel(Runtime.getRuntime().availableProcessors(), maxFrequencyKhz());
        }
        return level;
    }

    static int computeLevel(int cores, long maxKhz) {
        if (cores <= 1) {
            return 1;
        }
        if (cores <= 2) {
            return maxKhz >= 1_500_000 ? 4 : 3;
        }
        if (cores <= 4) {
            return maxKhz >= 1_800_000 ? 7 : 6;
        }
        if (maxKhz >= 2_400_000) {
            return 10;
        }
        return maxKhz >= 2_000_000 ? 9 : 8;
    }

    private static long maxFrequencyKhz() {
        long max = 0;
        File[] cpus = new File("/sys/devices/system/cpu").listFiles();
        if (cpus == null) {
            return 0;
        }
        for (File cpu : cpus) {
            if (!cpu.getName().matches("cpu\\d+")) {
                continue;
            }
            File freq = new File(cpu, "cpufreq/cpuinfo_max_freq");
            try (BufferedReader reader = new BufferedReader(new FileReader(freq))) {
                String line = reader.readLine();
                if (line != null) {
                    max = Math.max(max, Long.parseLong(line.trim()));
                }
            } catch (IOException | NumberFormatException ignored) {
                // not listed on this machine
            }
        }
        return max;
    }
}
