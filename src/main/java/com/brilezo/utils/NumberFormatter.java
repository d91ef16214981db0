/*
 * Formats counts for display, switching to units of 10,000 ("万") above 10000, with at most one
 * decimal.
 */
package com.brilezo.utils;

import java.text.DecimalFormat;

public class NumberFormatter {
    /**
     * For example, 12345 gives "1.2万", 10000 stays "10000", zero or a negative gives "0", and 99.9
     * truncates to "99".
     */
    public static String formatCount(double c) {
        DecimalFormat decimalFormat = new DecimalFormat("#.#");
        if (c > 10000) {
            return decimalFormat.format(c / 10000) + "万";
        } else if (c <= 0) {
            return "0";
        } else {
            return String.valueOf((int) c);
        }
    }

    /**
     * Text that can't be parsed counts as 0. Unlike the double overload, negatives pass through,
     * so "-5.5" gives "-5".
     */
    public static String formatCount(String c) {
        double count = 0;
        try {
            count = Double.parseDouble(c);
        } catch (Exception ignored) {
        }
        DecimalFormat decimalFormat = new DecimalFormat("#.#");
        if (count > 10000) {
            return decimalFormat.format(count / 10000) + "万";
        } else {
            return String.valueOf((int) count);
        }
    }
}
