/*
 * Joins three strings into one Spannable, coloring the first and third parts with colorA and the
 * middle part with colorB; a null part counts as an empty string.
 */
package com.brilezo.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

public class ColorTextBuilder {

    public static Spannable buildHighlightText(String strA, String strB, String strC, int colorA, int colorB) {
        if (strA == null) {
            strA = "";
        }
        if (strB == null) {
            strB = "";
        }
        if (strC == null) {
            strC = "";
        }
        // The spans are measured back from the end of the joined text. For example, "ab", "cd" and
        // "e" give a total of 5: colorA covers [0,2), colorB covers [5-1-2, 5-1) = [2,4), and
        // colorA covers [4,5).
        final String total = new StringBuffer(strA).append(strB).append(strC).toString();
        Spannable sp = new SpannableString(total);
        sp.setSpan(new ForegroundColorSpan(colorA),
                0, strA.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(colorB),
                total.length() - strC.length() - strB.length(),
                total.length() - strC.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(colorA),
                total.length() - strC.length(),
                total.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return sp;
    }

}
