/*
 * Opens the system share chooser for a piece of text.
 */
package com.brilezo.utils;

import android.app.Activity;
import android.content.Intent;

public class ShareHelper {

    /**
     * Opens the system share sheet with content as plain text, title as its heading.
     */
    public static void share(Activity activity, String content, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        // Wrapping the intent in a chooser makes Android show the app picker every time instead of
        // a remembered default.
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
