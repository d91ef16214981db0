/*
 * Checks under Robolectric that a url prop set on a ReactVideoView reaches the view and comes back
 * from getUrl; the view manager is looked up by name in the React context that MainActivity
 * exposes.
 */
package com.brilezo.video;

import android.view.View;

import com.brilezo.MainActivity;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ReactVideoManagerTest {

    @Test
    @SuppressWarnings("unchecked")
    public void urlPropReachesThePlayer() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactApplicationContext context = activity.getReactContext();
        ViewManager manager = context.getViewManager("ReactVideoView");
        View view = manager.createView(new ThemedReactContext(context, activity));
        // The prop is set by its name "url", so the test covers both the name lookup and the
        // setter it lands in.
        manager.setProperty(view, "url", "http://localhost/movie.m3u8");
        assertEquals("http://localhost/movie.m3u8", ((ReactVideoView) view).getUrl());
    }
}
