/*
 * Tests the AndroidNativeTools React module as the running app registers it: MainActivity is set
 * up, the module is fetched from its React context by name and then called directly, as JavaScript
 * would. Results are read from RecordingPromise values, from the events the context emitted, and
 * from the intents, toasts, dialogs and permissions recorded by Robolectric shadows. Download
 * tests fetch from a BackendServer started in setUp and stopped in tearDown. Work finishes on
 * background threads and then on the main looper, so waitFor alternates between running the looper
 * and sleeping in real time.
 */
package com.brilezo.utils.rn;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brilezo.MainActivity;
import com.brilezo.R;
import com.brilezo.base.AppPaths;
import com.brilezo.base.MainApp;
import com.brilezo.http.net.Md5Utils;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.RecordingPromise;
import com.facebook.react.bridge.WritableMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AndroidNativeTools as the app registers it, called as JavaScript calls it. */
@RunWith(RobolectricTestRunner.class)
public class AndroidNativeToolsTest {
    private Application app;
    private BackendServer server;
    private MainActivity main;
    private ReactContext react;
    private VideoRouter tools;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new BackendServer(0);
        // setupActivity takes the activity through create, start and resume, so its React context
        // and the module registry exist before the lookup below.
        main = Robolectric.setupActivity(MainActivity.class);
        react = main.getReactContext();
        // Looked up by the name JavaScript uses and cast, so the tests run against the module
        // instance the app registered rather than one built here.
        tools = (VideoRouter) react.getNativeModule("AndroidNativeTools");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each of up to 200 rounds moves the main looper's clock 50 ms, running delayed messages, then
     * sleeps 25 ms so background threads get real time; that is 10 s of looper time and about 5 s
     * of wall time before the final assert fails.
     */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    private Object lastEventValue(String key) {
        // Takes the newest emitted event; if nothing was emitted the index is -1 and get throws.
        ReactContext.Event event = react.getEmittedEvents().get(react.getEmittedEvents().size() - 1);
        return ((WritableMap) event.data).toHashMap().get(key);
    }

    @Test
    public void appStartsAndAnswersThroughItsPackages() {
        assertTrue(app instanceof com.brilezo.MainApplication);
        // The app keeps the current activity in a static field on VideoRouter, and in
        // MainApp.activityStack exactly once.
        assertSame(main, VideoRouter.mActivity);
        assertEquals(1, Collections.frequency(MainApp.activityStack, main));
        // Modules and view managers from other packages must also be registered on the same
        // context.
        assertNotNull(react.getNativeModule("GarveVoReq"));
        assertNotNull(react.getViewManager("ReactVideoView"));
        RecordingPromise promise = new RecordingPromise();
        tools.getAppVersion(promise);
        // Both version fields are resolved as strings, so "1" is compared as text and not as a
        // number.
        assertEquals("1.0.0", ((WritableMap) promise.getValue()).toHashMap().get("versionName"));
        assertEquals("1", ((WritableMap) promise.getValue()).toHashMap().get("versionCode"));
    }

    @Test
    public void getDeviceInfoNeedsThePhonePermission() {
        // The device id is set before any permission is granted, so the first call can only fail
        // because of the missing permission.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("dev-42");
        RecordingPromise denied = new RecordingPromise();
        tools.getDeviceInfo(denied);
        assertFalse(denied.isResolved());
        // Without READ_PHONE_STATE the promise is rejected with code "error" instead of being
        // resolved.
        assertEquals("error", denied.getRejectCode());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        RecordingPromise granted = new RecordingPromise();
        tools.getDeviceInfo(granted);
        assertEquals("dev-42", ((WritableMap) granted.getValue()).toHashMap().get("deviceId"));
    }

    @Test
    public void downloadApkDownloadsThenAsksForInstallPermission() throws Exception {
        // Storage permission is granted up front so the download starts without a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tools.downloadApk(server.apkUrl());
        // The download is saved under AppPaths.APKFileDir, named by the MD5 of its URL plus
        // ".apk".
        File apk = new File(AppPaths.APKFileDir, Md5Utils.md5(server.apkUrl()) + ".apk");
        waitFor(apk::exists);
        // Once the file exists, the app is expected to open the unknown-sources settings screen
        // and show the no-permission toast, because the app cannot install packages.
        waitFor(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(next.getAction());
        });
        assertEquals(app.getString(R.string.toast_no_permission), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedApkDownloadOffersRedownloadAndReportsCancel() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A path the backend does not serve, so the download fails.
        tools.downloadApk(server.baseUrl() + "media/missing.apk");
        // Waits for the failure dialog to show its negative button; clicking it reports the cancel
        // to JavaScript as an event.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).isShown());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals("cancel download", lastEventValue("downloadApkError"));
    }

    @Test
    public void downloadApkWithoutStoragePermissionReportsError() {
        // No permission is granted here, so downloadApk has to request storage access first.
        tools.downloadApk(server.apkUrl());
        // Runs the main looper so the permission request activity is started before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        // The permission request is answered "deny" by the host.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // Answers the request through the platform's permission-result extras; -1 is
        // PackageManager.PERMISSION_DENIED.
        shadowOf(main).receiveResult(request, android.app.Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES",
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{-1}));
        // Delivers the result so the app emits its error event before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("you may have not permission!!", lastEventValue("downloadApkError"));
    }

    @Test
    public void downloadPicResolvesSuccessOrError() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecordingPromise ok = new RecordingPromise();
        // The promise is settled only after the download ends, so the test waits on isSettled
        // rather than on the file.
        tools.downloadPic(server.pictureUrl(), ok);
        waitFor(ok::isSettled);
        assertEquals("congratulations", ((WritableMap) ok.getValue()).toHashMap().get("downloadPicSuccess"));
        // Pictures go to the same directory as APKs, named by the MD5 of the URL plus ".png".
        assertTrue(new File(AppPaths.APKFileDir, Md5Utils.md5(server.pictureUrl()) + ".png").exists());

        RecordingPromise failed = new RecordingPromise();
        tools.downloadPic(server.baseUrl() + "media/missing.png", failed);
        waitFor(failed::isSettled);
        // A failed picture download still resolves the promise with a "downloadPicError" entry
        // instead of rejecting it, so getValue holds the map.
        assertEquals("download fail!!", ((WritableMap) failed.getValue()).toHashMap().get("downloadPicError"));
    }

    @Test
    public void shareOpensTheShareSheetWithTheAppNameForABlankTitle() {
        // An empty title is replaced by the app_name string as the share subject.
        tools.appShare("", "watch this");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT, which carries the text and
        // subject.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("watch this", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(app.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void payOpensTheUrlOutsideTheApp() {
        tools.appPay("https://pay.example/order/7");
        // The view intent is read from the application's record of started activities, not from
        // MainActivity's.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://pay.example/order/7", view.getDataString());
    }

    @Test
    public void hideBgPaintsTheWindowBackground() {
        // hideBg gives the decor view a ColorDrawable background in color_bg.
        tools.hideBg();
        assertEquals(app.getColor(R.color.color_bg),
                ((ColorDrawable) main.getWindow().getDecorView().getBackground()).getColor());
    }
}
