/*
 * Runs the whole app once on Robolectric from a file of command-line arguments. main hands the
 * arguments to Run through a system property and turns Run's JUnit result into the exit status.
 * Run.start parses flags, prepares the device, opens MainActivity and calls one native method
 * through the React context. A loop then steps the main looper, following started intents and
 * closing finished activities, with the stack field as the only record of which activity is on
 * top. At the end it prints what is on screen and what was sent to JavaScript, saves a screenshot
 * and stops the backend.
 */
package com.brilezo.start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilezo.MainActivity;
import com.brilezo.base.ForegroundTracker;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.RecordingPromise;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, not a test: Robolectric is the Android host. It builds MainApplication,
 * launches MainActivity, brings up the stub backend on a free loopback port, and then does the
 * JavaScript side's part: it calls the AndroidNativeTools method named on the command line, runs
 * the main looper, and prints what the app shows and sends back.
 * <p>
 * Arguments: [--ms N] [--deny PERMISSION] [--png FILE] [MODULE.]METHOD [ARG...]. In an ARG, {base} is the
 * server's URL, {token} a session of this device, {apk} {pic} {video} {m3u8} {safe} its media.
 */
public class AppStart {

    /** The one argument is the file that build/start.sh writes, each argument in it ended by NUL. */
    public static void main(String[] args) throws Exception {
        // The whole file goes into one property because JUnitCore passes no arguments to a test;
        // start reads the property back.
        System.setProperty("start.args", new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
        // Running through JUnitCore gives Run the RobolectricTestRunner, which sets up the Android
        // environment before start is called.
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The status is 1 when start threw or an assertion failed, after each failure's trace has
        // gone to standard error.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        /**
         * The id the device reports is also the one expand logs in with, so a {token} session
         * belongs to this same device.
         */
        static final String DEVICE_ID = "robolectric-device-1";
        /**
         * The permission named by --deny, or null when none was given; both the grant loop and
         * follow compare against it.
         */
        private String deny;
        /** The app's open activities, the one in the foreground last. */
        private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

        @Test
        public void start() throws Exception {
            // With limit -1, split keeps the empty string after the last NUL: a\0b\0 gives a, b
            // and an empty string, and the next line drops that last element.
            List<String> args = new ArrayList<>(Arrays.asList(System.getProperty("start.args").split("\0", -1)));
            args.remove(args.size() - 1);
            long ms = 3000;
            String png = "target/start.png";
            // Every flag consumes the next argument as its value, and a flag not listed here is
            // consumed and ignored. Parsing stops at the first argument without leading dashes,
            // which is the method name.
            while (!args.isEmpty() && args.get(0).startsWith("--")) {
                String flag = args.remove(0);
                String value = args.remove(0);
                if (flag.equals("--ms")) {
                    ms = Long.parseLong(value);
                } else if (flag.equals("--deny")) {
                    deny = value;
                } else if (flag.equals("--png")) {
                    png = value;
                }
            }
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(DEVICE_ID);
            // Grants every permission the manifest requests except the --deny one. Only that one
            // ever reaches a runtime request, and follow refuses it there.
            for (String permission : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions) {
                if (!permission.equals(deny)) {
                    shadowOf(app).grantPermissions(permission);
                }
            }
            // The output then shows each change between foreground and background, including the
            // one after the pause at the end.
            ForegroundTracker.install(app).addListener(new ForegroundTracker.ForegroundListener() {
                public void onBecameForeground() {
                    System.out.println("app went foreground");
                }

                public void onBecameBackground() {
                    System.out.println("app went background");
                }

                public void onActivityCreated(Activity activity, Bundle bundle) {
                }

                public void onActivityDestroyed(Activity activity) {
                }
            });
            // The server is created before the try, so finally stops it whatever fails afterwards.
            BackendServer server = new BackendServer(0);
            try {
                // setup runs create, start and resume, so the React context exists before it is
                // read. MainActivity stays at the bottom of the stack, and closeFinished never
                // removes it.
                stack.add(Robolectric.buildActivity(MainActivity.class).setup());
                ReactContext react = ((MainActivity) top()).getReactContext();
                // With no method name nothing is called, and only the launch is observed.
                RecordingPromise promise = args.isEmpty() ? null
                        : call(react, args.get(0), args.subList(1, args.size()), server);
                // Each round advances the looper clock by 50 ms and also sleeps 50 ms of real
                // time, so work on other threads, such as server requests, can finish. The count
                // rounds up: --ms 120 gives three rounds, 150 ms in all.
                for (long t = 0; t < ms; t += 50) {
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                    Thread.sleep(50);
                    Intent next;
                    // Drains every intent started in the round, including those started by an
                    // activity that follow just set up.
                    while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                        follow(next);
                    }
                    closeFinished();
                }
                Activity top = top();
                System.out.println("foreground activity: " + top.getClass().getName());
                List<String> texts = new ArrayList<>();
                // Only the top activity's window is walked here; a dialog has its own window and
                // is read next.
                collectTexts(top.getWindow().getDecorView(), texts);
                System.out.println("screen texts: " + texts);
                // The latest dialog may already be dismissed, so isShowing decides whether its
                // texts are printed.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    List<String> dialogTexts = new ArrayList<>();
                    collectTexts(dialog.getWindow().getDecorView(), dialogTexts);
                    System.out.println("dialog texts: " + dialogTexts);
                }
                if (ShadowToast.getTextOfLatestToast() != null) {
                    System.out.println("latest toast: " + ShadowToast.getTextOfLatestToast());
                }
                System.out.println("events to JavaScript: " + react.getEmittedEvents());
                // The promise is printed only when the called method took a Promise parameter.
                if (promise != null) {
                    System.out.println("promise: " + promise);
                }
                screenshot(top, png);
                System.out.println("screenshot: " + png);
                // The user leaves the app.
                androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(top);
                // 600 ms of looper time lets tasks the app posts on pause run before finally stops
                // the server.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
            } finally {
                server.stop();
            }
        }

        /**
         * Calls a @ReactMethod as JavaScript would, with a promise if it takes one: METHOD of
         * AndroidNativeTools, or MODULE.METHOD of another registered module.
         */
        private RecordingPromise call(ReactContext react, String name, List<String> values,
                                      BackendServer server) throws Exception {
            // Without a dot, indexOf gives -1, so the substring starts at 0 and the whole name is
            // the method on AndroidNativeTools. Foo.bar gives module Foo and method bar.
            String moduleName = name.contains(".") ? name.substring(0, name.indexOf('.')) : "AndroidNativeTools";
            name = name.substring(name.indexOf('.') + 1);
            Object module = react.getNativeModule(moduleName);
            // getMethods lists public methods, inherited ones included. Whichever matching
            // @ReactMethod it returns first is called, and no other overload is tried.
            for (Method method : module.getClass().getMethods()) {
                if (!method.getName().equals(name) || !method.isAnnotationPresent(ReactMethod.class)) {
                    continue;
                }
                Class<?>[] types = method.getParameterTypes();
                Object[] params = new Object[types.length];
                // JavaScript's numbers and booleans arrive as such.
                RecordingPromise promise = null;
                int next = 0;
                // Values are consumed in order by non-Promise parameters only. For m(String,
                // boolean, Promise) with one value, the boolean gets null, which
                // Boolean.parseBoolean reads as false.
                for (int i = 0; i < types.length; i++) {
                    if (types[i] == Promise.class) {
                        params[i] = promise = new RecordingPromise();
                    } else {
                        String value = expand(next < values.size() ? values.get(next++) : null, server);
                        // Only int and boolean are converted; every other parameter type gets the
                        // expanded string as it is.
                        params[i] = types[i] == int.class ? (Object) Integer.parseInt(value)
                                : types[i] == boolean.class ? (Object) Boolean.parseBoolean(value) : value;
                    }
                }
                System.out.println("calling " + moduleName + "." + name + Arrays.toString(params));
                // If the method throws, the exception arrives wrapped in InvocationTargetException
                // and fails the run.
                method.invoke(module, params);
                return promise;
            }
            throw new IllegalArgumentException(moduleName + " has no method " + name);
        }

        private String expand(String value, BackendServer server) {
            if (value == null) {
                return null;
            }
            // A placeholder may appear anywhere and more than once. server.login is called only
            // when the original argument contains {token}.
            return value.replace("{base}", server.baseUrl())
                    .replace("{token}", value.contains("{token}") ? server.login(DEVICE_ID) : "")
                    .replace("{apk}", server.apkUrl()).replace("{pic}", server.pictureUrl())
                    .replace("{video}", server.videoUrl()).replace("{m3u8}", server.m3u8Url())
                    .replace("{safe}", server.safeImageUrl());
        }

        private Activity top() {
            // Needs a non-empty stack; start adds MainActivity before anything calls this.
            return stack.get(stack.size() - 1).get();
        }

        /**
         * An activity of the app is started as Android would, over the one in the foreground; a
         * permission request is answered as the user would, refusing only --deny; any other intent
         * is only shown.
         */
        private void follow(Intent intent) throws Exception {
            System.out.println("started: " + intent);
            // A runtime permission request arrives as a started intent with this action. Its
            // result goes back to the activity now on top, with one grant or denial for each name,
            // in the request's order.
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                String[] names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                int[] results = new int[names.length];
                for (int i = 0; i < names.length; i++) {
                    results[i] = names[i].equals(deny) ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
                }
                shadowOf(top()).receiveResult(intent, Activity.RESULT_OK, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
                return;
            }
            // An intent with no component, or one aimed at another package, is only printed.
            if (intent.getComponent() == null
                    || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                return;
            }
            // The class is loaded by its name and must be an Activity, since asSubclass throws
            // otherwise.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> under = stack.get(stack.size() - 1);
            // This follows Android's order: the old activity pauses, the new one is created,
            // started and resumed, and only then does the old one stop.
            under.pause();
            stack.add(Robolectric.buildActivity(type, intent).setup());
            under.stop();
        }

        /** A finished activity is gone, and the one under it shows again. */
        private void closeFinished() {
            // Only the top is checked, so removal works down the stack and stops at the first
            // activity still running; a size of 1 always leaves MainActivity.
            while (stack.size() > 1 && top().isFinishing()) {
                ActivityController<? extends Activity> gone = stack.remove(stack.size() - 1);
                gone.pause();
                // The uncovered activity restarts and resumes before the finished one is stopped
                // and destroyed, the order Android uses when going back.
                stack.get(stack.size() - 1).restart().resume();
                gone.stop().destroy();
            }
        }

        private void collectTexts(View view, List<String> texts) {
            // isShown is false when the view or any ancestor is not visible, so a hidden subtree
            // adds nothing.
            if (!view.isShown()) {
                return;
            }
            // Buttons and edit fields are TextViews too, so their text counts; empty texts are
            // skipped.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                // Depth-first in child order, so the list follows the layout tree.
                for (int i = 0; i < group.getChildCount(); i++) {
                    collectTexts(group.getChildAt(i), texts);
                }
            }
        }

        private void screenshot(Activity activity, String file) throws Exception {
            View root = activity.getWindow().getDecorView();
            // createBitmap rejects a zero width or height, so an activity that has not been laid
            // out still yields a 1 by 1 image.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            // Native graphics mode on Run makes draw produce real pixels.
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality of 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
