/*
 * Drives the player screen end to end under Robolectric. Each test starts SimplePlayerActivity
 * with a "path" extra, takes its VideoPlayer and clicks real views. It then reads back the
 * player's state, the audio volume, which views show and the orientation helper. start and stop
 * run around every test, so each test gets a fresh activity whose player is paused, stopped and
 * destroyed afterwards. Tests that need the full-screen controls call enterFullScreen first, and
 * the speed test opens the dialog through chooseSpeed.
 */
package com.brilezo.video.base;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilezo.R;
import com.brilezo.video.SimplePlayerActivity;
import com.brilezo.video.player.VideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player screens through SimplePlayerActivity, started as the downloads screen starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PlayerScreenTest {
    /**
     * Kept so that stop can take the activity through the rest of its lifecycle; start sets
     * activity and player from it.
     */
    private ActivityController<SimplePlayerActivity> controller;
    private SimplePlayerActivity activity;
    private VideoPlayer player;

    @Before
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, SimplePlayerActivity.class).putExtra("path", "abc");
        // setup runs create, start and resume, so the player is already playing when a test body
        // begins.
        controller = Robolectric.buildActivity(SimplePlayerActivity.class, intent).setup();
        activity = controller.get();
        player = (VideoPlayer) activity.getDetailPlayer();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    /** The full screen button, then the rotation it asks for. */
    private void enterFullScreen() {
        player.getFullscreenButton().performClick();
        // The click only asks for landscape and Robolectric does not rotate by itself, so a copy
        // of the current configuration set to landscape is delivered by hand.
        Configuration land = new Configuration(activity.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(land);
    }

    @Test
    public void pathPlaysFromTheLocalServer() {
        // The "path" extra names both the folder and the playlist file on the local server at port
        // 8098, so "abc" becomes /abc/abc.m3u8.
        assertEquals("http://127.0.0.1:8098/abc/abc.m3u8", player.getUrl());
        assertEquals(GSYBaseVideoPlayer.CURRENT_STATE_PLAYING, player.getCurrentState());
    }

    @Test
    public void volumeButtonMutesAndUnmutes() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        ImageView volume = player.getLockVolumeView();
        volume.performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        volume.performClick();
        // Unmuting sets the maximum divided by 5 with integer division instead of restoring the
        // earlier 6; a maximum of 15 would give 3.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void lockHidesControlsAndStopsRotation() {
        enterFullScreen();
        View lock = player.findViewById(R.id.lock_screen);
        lock.performClick();
        // Locking and then unlocking once first shows that unlocking leaves rotation enabled.
        lock.performClick();
        assertTrue(activity.orientationUtils.isEnable());
        // While unlocked, a tap on the player shows its bottom controls, which the next lock must
        // hide again.
        player.performClick();
        View controls = player.findViewById(R.id.layout_bottom);
        assertEquals(View.VISIBLE, controls.getVisibility());
        lock.performClick();
        assertNotEquals(View.VISIBLE, controls.getVisibility());
        assertFalse(activity.orientationUtils.isEnable());
    }

    @Test
    public void speedDialogSetsSpeedAndLabel() {
        enterFullScreen();
        TextView speed = player.getSpeedView();
        assertEquals(View.VISIBLE, speed.getVisibility());
        // Rows follow SpeedBean.getSpeedMenu: row 1 gives 1.5 and row 2 goes back to 1, labelled
        // 默认 instead of a number.
        chooseSpeed(speed, 1);
        assertEquals(1.5f, player.getSpeed(), 0f);
        assertEquals("1.5倍", speed.getText().toString());
        chooseSpeed(speed, 2);
        assertEquals(1f, player.getSpeed(), 0f);
        assertEquals("默认", speed.getText().toString());
    }

    /** Opens the speed dialog and taps its row (SpeedBean.getSpeedMenu order). */
    private void chooseSpeed(TextView speed, int row) {
        speed.performClick();
        // Idling the main looper runs pending work, so the dialog is shown and its RecyclerView
        // has laid out rows; a row that was not laid out gives null from
        // findViewHolderForAdapterPosition.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rv_speed);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
    }
}
