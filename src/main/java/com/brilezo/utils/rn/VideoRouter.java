/*
 * React Native module that JavaScript reaches as AndroidNativeTools, bridging its calls into
 * native screens and app services. Navigation methods first store the server base path and a new
 * session holding the access token in static state, then start an activity from the application
 * context. Query methods answer through a Promise with a WritableMap. Actions that need an
 * Activity use the static mActivity and do nothing, or report back, while it is null. Creating the
 * module also hands its context to RnEventEmitter.
 */
package com.brilezo.utils.rn;

import android.app.Activity;
import android.content.Intent;

import com.blankj.utilcode.util.AppUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.brilezo.MainActivity;
import com.brilezo.R;
import com.brilezo.base.MainApp;
import com.brilezo.base.AppPaths;
import com.brilezo.bean.SessionBean;
import com.brilezo.utils.DeviceUtils;
import com.brilezo.utils.LinkRouter;
import com.brilezo.utils.Logger;
import com.brilezo.utils.ShareHelper;
import com.brilezo.utils.StringUtils;
import com.brilezo.utils.glide.GlideCacheManager;
import com.brilezo.video.DetailAdPlayerActivity;
import com.velvonex.video.ui.user.video.VideoDownloadActivity;

public class VideoRouter extends ReactContextBaseJavaModule {
    public VideoRouter(ReactApplicationContext reactContext) {
        super(reactContext);
        // From here on RnEventEmitter can emit events; a later module instance replaces the stored
        // context.
        RnEventEmitter.reactContext = reactContext;
    }

    /**
     * 视频下载以及播放详情页
     */

    @ReactMethod
    public void videoDetail(String id, String baseUrl, String accessToken) {
        Logger.log("message-->id=" + id + ",host=" + baseUrl);
        // These globals are set before the activity starts so the detail screen sees this host and
        // token, and they stay in place for later calls.
        AppPaths.basePath = baseUrl;
        SessionBean sessionBean = new SessionBean();
        sessionBean.accessToken = accessToken;
        SessionBean.setCurrentUser(sessionBean);

        Intent intent = new Intent(getReactApplicationContext(), DetailAdPlayerActivity.class);
        intent.putExtra("id", id);
        // Required because the activity is started from the application context rather than from
        // an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getReactApplicationContext().startActivity(intent);
    }

    @ReactMethod
    public void videoDownload(String baseUrl, String accessToken) {
        // Same session setup as videoDetail, but without an id.
        AppPaths.basePath = baseUrl;
        SessionBean sessionBean = new SessionBean();
        sessionBean.accessToken = accessToken;
        SessionBean.setCurrentUser(sessionBean);

        Intent intent = new Intent(getReactApplicationContext(), VideoDownloadActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getReactApplicationContext().startActivity(intent);
    }

    /**
     * 系统
     */

    @ReactMethod
    public void getDeviceInfo(Promise promise) {
        WritableMap map = Arguments.createMap();
        String deviceId = DeviceUtils.getDeviceId();
        // A blank id rejects with code "error" instead of resolving an empty map.
        if (!StringUtils.isBlank(deviceId)) {
            map.putString("deviceId", deviceId);
            promise.resolve(map);
        } else {
            promise.reject("error", "You may not have applied for the necessary permissions!!");
        }
    }

    @ReactMethod
    public void getAppVersion(Promise promise) {
        WritableMap map = Arguments.createMap();
        // The version code is sent as a string, e.g. 42 becomes "42", so both entries are strings.
        map.putString("versionCode", AppUtils.getAppVersionCode() + "");
        map.putString("versionName", AppUtils.getAppVersionName());
        promise.resolve(map);
    }

    @ReactMethod
    public void getAppCache(Promise promise) {
        WritableMap map = Arguments.createMap();
        map.putString("cacheSize", GlideCacheManager.getInstance().getCacheSize(MainApp.getInstance()));
        promise.resolve(map);
    }

    @ReactMethod
    public void clearAppCache() {
        // Nothing is returned to JavaScript, so callers get no signal when clearing finishes.
        GlideCacheManager.getInstance().clearCache(MainApp.getInstance());
    }

    @ReactMethod
    public void appPay(String payUrl) {
        LinkRouter.openExternalUrl(payUrl);
    }

    /**
     * Static and not assigned in this class; share, update, picture download and hideBg all check
     * it for null.
     */
    public static Activity mActivity;

    @ReactMethod
    public void appShare(String title, String content) {
        // A blank title falls back to the app name and a null content to an empty string; with no
        // activity, the share is skipped silently.
        title = StringUtils.isBlank(title) ? AppUtils.getAppName() : title;
        content = null == content ? "" : content;
        if (mActivity != null) {
            ShareHelper.share(mActivity, content, title);
        }
    }

    @ReactMethod
    public void downloadApk(String apkUrl) {
        Logger.log("apkurl-->" + apkUrl);
        MainActivity.updateUrl = apkUrl;//先把路径保存到MainActivity，mActivity可能为空
        if (mActivity != null) {
            AppUpdater.startUpdate(mActivity);
        }
    }

    @ReactMethod
    public void downloadPic(String picUrl, Promise promise) {
        Logger.log("picurl-->" + picUrl);
        if (mActivity != null) {
            // With an activity present, resolving the promise is left to
            // AppUpdater.requestDownload.
            AppUpdater.requestDownload(mActivity, picUrl, promise);
        } else {
            // JavaScript still hears back, as from every other outcome of a picture download.
            WritableMap map = Arguments.createMap();
            map.putString("downloadPicError", "no activity!!");
            promise.resolve(map);
        }
    }

    @ReactMethod
    public void hideBg() {
        if (mActivity != null) {
            // Views are changed on the UI thread; any failure while changing the background is
            // ignored.
            final Activity activity = mActivity;
            activity.runOnUiThread(() -> {
                try {
                    activity.getWindow().getDecorView().setBackgroundResource(R.color.color_bg);

                } catch (Exception e) {
                }
            });
        }
    }

    @Override
    public String getName() {
        // JavaScript looks this module up under this name in NativeModules.
        return "AndroidNativeTools";
    }
}
