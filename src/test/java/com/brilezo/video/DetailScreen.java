/*
 * Abstract base for the detail-screen tests. Before each test it starts a new BackendServer and
 * clears ConfigPrefs. start opens the screen the way JavaScript does: it calls
 * VideoRouter.videoDetail with the server's base URL and a token, takes the Intent that call
 * started, and builds DetailAdPlayerActivity from it. The looper helpers do two things: waitFor
 * and settle run pending main-thread work without moving the clock, while advance moves the clock
 * so delayed work fires. After each test the activity is taken down before the server stops.
 */
package com.brilezo.video;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brilezo.http.net.ConfigPrefs;
import com.brilezo.utils.DeviceUtils;
import com.brilezo.utils.rn.VideoRouter;
import com.brilezo.video.player.VideoPlayer;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens DetailAdPlayerActivity as JavaScript does, through AndroidNativeTools.videoDetail and the
 * Intent it starts, against the stub backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public abstract class DetailScreen {
    BackendServer server;
    ReactApplicationContext react;
    ActivityController<DetailAdPlayerActivity> controller;
    DetailAdPlayerActivity activity;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer();
        // Cleared so each test starts with empty ConfigPrefs.
        ConfigPrefs.getPrefs().clear();
    }

    @After
    public void stop() {
        // controller is null when a test never started the screen.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    DetailAdPlayerActivity open(String id) {
        // Logs in with this device's id to get a valid token for the screen.
        return open(id, server.login(DeviceUtils.getDeviceId()));
    }

    /** Waits until the detail is shown. */
    DetailAdPlayerActivity open(String id, String token) {
        start(id, token);
        waitFor(() -> text(com.brilezo.R.id.tv_name).length() > 0);
        return activity;
    }

    void start(String id, String token) {
        Application app = RuntimeEnvironment.getApplication();
        // A new React context for each start, so getEmittedEvents holds only events from this
        // screen.
        react = new ReactApplicationContext(app);
        new VideoRouter(react).videoDetail(id, server.baseUrl(), token);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // setup takes the activity through create, start and resume with the Intent videoDetail
        // built.
        controller = Robolectric.buildActivity(DetailAdPlayerActivity.class, intent).setup();
        activity = controller.get();
    }

    /** Runs the main looper (without moving its clock) until done, for up to 10 s. */
    static void waitFor(BooleanSupplier done) {
        // 1000 rounds with a 10 ms sleep each give the 10 s limit; idle runs only work already
        // due, so delayed tasks such as the ad countdown do not fire here.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Lets replies that are on their way arrive. */
    static void settle() {
        // Waits 300 ms of real time while the looper keeps running, so network replies are handled
        // without moving the clock.
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    static void advance(long ms) {
        // Moves the looper clock forward by ms and runs every task that falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    VideoPlayer player() {
        return (VideoPlayer) activity.getDetailPlayer();
    }

    String playing() {
        return player().getTitleTextView().getText().toString();
    }

    static BaseQuickAdapter adapter(RecyclerView list) {
        return (BaseQuickAdapter) list.getAdapter();
    }

    /** Scrolls the list to the position and returns its laid-out item view. */
    static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // 20 ms of looper time lets the list lay out after scrolling; if the item is still not
        // laid out, the view holder is null and this throws.
        advance(20);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
