/*
 * Formats a byte count with one decimal, using the largest unit that keeps the value below 1024,
 * up to GB.
 */
package com.brilezo.utils.m3u8;

import java.util.Locale;

/**
 * Byte counts as short text: "512B", "20.5KB", "1.2MB", "1.0GB".
 */
public class SpeedFormatter {

    private static final SpeedFormatter instance = new SpeedFormatter();

    public static SpeedFormatter getInstance() {
        return instance;
    }

    public String format(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = bytes / 1024.0;
        int unit = 0;
        // Example: 1,500,000 bytes is 1464.8 KB, then 1.43 MB, which is shown as 1.4MB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal separator a dot on every device.
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }
}
