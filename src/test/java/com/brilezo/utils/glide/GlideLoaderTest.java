/*
 * Robolectric tests for the image loading code, each on a fresh FragmentActivity. They check that
 * two RoundedCornersTransformation instances keep separate radii, and that GlideLoader decodes a
 * PNG served from a MockWebServer as Base64 data-URI text at a ".safe.txt" path. They also check
 * that the cache size VideoRouter reports grows after a load and drops back after clearAppCache.
 * The load helper queues the server response, starts the load into an ImageView, then idles the
 * main looper until the drawable appears. Glide is torn down before and after every test so no
 * Glide instance is shared across tests.
 */
package com.brilezo.utils.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brilezo.utils.glide.loader.GlideRequestManager;
import com.brilezo.utils.rn.VideoRouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.RecordingPromise;
import com.facebook.react.bridge.WritableMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GlideLoaderTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Built in a field initializer, so JUnit's new instance per test gives each test its own
     * resumed activity for Glide.with and GlideLoader.load.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    @Before
    public void setUp() {
        // Another screen's test may have left Glide set up on an earlier application's cache.
        Glide.tearDown();
    }

    @After
    public void tearDown() throws Exception {
        // Torn down again here so the next test class does not find Glide bound to this test's
        // application.
        Glide.tearDown();
        server.shutdown();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachRoundedCornersTransformationKeepsItsOwnRadius() {
        // Two instances with different radii in one test: if the radius were shared between
        // instances, one of the two assertions below would fail.
        RoundedCornersTransformation small = new RoundedCornersTransformation(activity, 1);
        RoundedCornersTransformation large = new RoundedCornersTransformation(activity, 10);
        // Both transform targets are also 20×20, so the bitmap is not scaled and pixel (2, 2)
        // keeps its place.
        Bitmap square = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);
        // (2, 2) lies inside a 1 px corner and outside a 10 px one.
        assertEquals(Color.RED, small.transform(new BitmapPoolAdapter(), square, 20, 20).getPixel(2, 2));
        // With radius 10 the corner arc is centred at (10, 10); (2, 2) is about 11.3 px from it,
        // beyond the radius, so it is cleared to alpha 0.
        assertEquals(0, Color.alpha(large.transform(new BitmapPoolAdapter(), square, 20, 20).getPixel(2, 2)));
    }

    @Test
    public void safeTextUrlDecodesIntoTheImageItEncodes() throws Exception {
        // Confirms Glide hands out the app's GlideRequestManager, so the load below runs through
        // that request manager.
        assertTrue(Glide.with(activity) instanceof GlideRequestManager);
        // Two distinct pixels at opposite corners of a 4×2 image make a flipped, shifted or
        // resized decode fail sameAs.
        Bitmap image = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        image.setPixel(0, 0, Color.RED);
        image.setPixel(3, 1, Color.BLUE);
        assertTrue(load(image).sameAs(image));
        // The server saw exactly the ".safe.txt" path, so the text body was decoded as an image
        // without the URL being changed.
        assertEquals("/poster.safe.txt", server.takeRequest().getPath());
    }

    @Test
    public void appCacheGrowsWithImagesAndClearAppCacheEmptiesIt() throws Exception {
        // Only getAppCache and clearAppCache are used, so a bare ReactApplicationContext on the
        // test application is enough.
        VideoRouter router = new VideoRouter(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
        String empty = cacheSize(router);
        load(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        String loaded;
        // Keeps sampling 200 ms apart until two readings match, so the cache has stopped growing
        // before it is compared with the empty size.
        do {
            // Glide writes the transformed image just after it shows it.
            loaded = cacheSize(router);
            Thread.sleep(200);
        } while (!loaded.equals(cacheSize(router)));
        assertNotEquals(empty, loaded);

        // JavaScript calls native modules off the main thread.
        Thread jsThread = new Thread(router::clearAppCache);
        // join makes sure clearAppCache has returned on the other thread before the main looper is
        // run.
        jsThread.start();
        jsThread.join();
        // Runs whatever work clearAppCache posted back to the main thread before the size is read
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(empty, cacheSize(router));
    }

    /** Serves the image as ".safe.txt" Base64 text and loads it through GlideLoader. */
    private Bitmap load(Bitmap image) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the decoded bitmap can match the source pixel for pixel.
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP keeps the Base64 payload on one line, with no line breaks inside the data URI.
        server.enqueue(new MockResponse().setBody("data:image/png;base64,"
                + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)));
        ImageView view = new ImageView(activity);
        // Layout size equals the image size, so the target size Glide works out matches the source
        // and no resampling changes the pixels.
        view.setLayoutParams(new ViewGroup.LayoutParams(image.getWidth(), image.getHeight()));
        GlideLoader.load(activity, server.url("/poster.safe.txt").toString(), view);
        // Polls for up to 200 × 50 ms = 10 s, idling the main looper so Glide's main-thread
        // callbacks can set the drawable; on a timeout getDrawable stays null and the cast below
        // throws.
        for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static String cacheSize(VideoRouter router) {
        // RecordingPromise keeps the value getAppCache resolves with, and the cache size is read
        // from its "cacheSize" entry.
        RecordingPromise promise = new RecordingPromise();
        router.getAppCache(promise);
        return (String) ((WritableMap) promise.getValue()).toHashMap().get("cacheSize");
    }
}
