package com.brilezo.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.brilezo.MainActivity;
import com.brilezo.base.MainApp;
import com.brilezo.utils.rn.RnEventEmitter;
import com.brilezo.video.DetailAdPlayerActivity;

public class LinkRouter {

    public static void openLink(Activity ctx, String link, String videoId) {
        if (StringUtils.isBlank(link)) {
            return;
        }
        if (link.startsWith("http://") || link.startsWith("https://")) {
            openExternalUrl(link);
            return;
        }
        if (link.startsWith("video://")) {
            String id = link.replace("video://", "");
            Intent intent = new Intent(ctx, DetailAdPlayerActivity.class);
            intent.putExtra("id", id);
            ctx.startActivity(intent);
            return;
        }
        // A "buy" link sends buy="y"; any other link is passed through unchanged under "ad".
        if (TextUtils.equals("buy", link)) {
            WritableMap map = Arguments.createMap();
            map.putString("videoId", videoId);
            map.putString("buy", "y");
            RnEventEmitter.emitEvent("goRN", map);
            backToMain(ctx);
            return;
        }
        WritableMap map = Arguments.createMap();
        map.putString("videoId", videoId);
        map.putString("ad", link);
        RnEventEmitter.emitEvent("goRN", map);
        backToMain(ctx);
    }

    public static void openExternalUrl(String url) {
        if (StringUtils.isBlank(url)) {
            return;
        }
        // The activity is started from the application instance, which is why
        // FLAG_ACTIVITY_NEW_TASK is set. A failure to parse or launch is only printed.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        try {
            intent.setData(Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainApp.getInstance().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts MainActivity 300 ms later through a Handler on the calling thread's looper.
     */
    private static void backToMain(Activity ctx) {
        new Handler().postDelayed(() -> {
            ctx.startActivity(new Intent(ctx, MainActivity.class));
        }, 300);
    }
}
