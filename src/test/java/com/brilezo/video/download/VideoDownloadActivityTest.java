/*
 * Exercises the downloads screen and M3u8Downloader under Robolectric against a BackendServer that
 * each test starts fresh on a free local port. setUp also clears the downloader cache and the
 * external storage root, so no test sees files left by another. open goes through VideoRouter with
 * a token from server.login. It then builds VideoDownloadActivity from the intent that call
 * started, and the other helpers poll, scroll and read rows of its RecyclerView. Tests that wrap
 * OkGo's shared client to hold or fail requests put the original back in finally. The last two
 * tests call downloadPlaylist directly against a MockWebServer.
 */
package com.brilezo.video.download;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brilezo.R;
import com.brilezo.base.AppPaths;
import com.brilezo.bean.DownloadVideoBean;
import com.brilezo.http.net.Md5Utils;
import com.brilezo.utils.DownloadListStore;
import com.brilezo.utils.VideoPaths;
import com.brilezo.utils.m3u8.M3u8Downloader;
import com.brilezo.utils.m3u8.model.M3u8Playlist;
import com.brilezo.utils.rn.VideoRouter;
import com.brilezo.video.SimplePlayerActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.react.bridge.ReactApplicationContext;
import com.lzy.okgo.OkGo;
import com.velvonex.video.ui.user.video.VideoDownloadActivity;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The downloads screen opened as AndroidNativeTools.videoDownload opens it, against the stub backend. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class VideoDownloadActivityTest {
    private BackendServer server;
    /**
     * Set only by open; tearDown destroys it only when a test opened the screen.
     */
    private ActivityController<VideoDownloadActivity> controller;
    private VideoDownloadActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer();
        // The screen judges entries by files on disk, as the offline and manage tests show, so
        // leftovers would change what later tests see.
        M3u8Downloader.deleteRecursively(new File(M3u8Downloader.cacheDir));
        M3u8Downloader.deleteRecursively(new File(AppPaths.externalStorageRoot));
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
    }

    private void open(String baseUrl) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // videoDownload starts the activity itself instead of returning it; Robolectric records
        // that start, and getNextStartedActivity hands back the intent, so the screen is built
        // with exactly the extras the router set.
        new VideoRouter(new ReactApplicationContext(app)).videoDownload(baseUrl, server.login("dl"));
        controller = Robolectric.buildActivity(VideoDownloadActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.rv_downloadList);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The loop makes up to 1000 passes of 10 ms, about ten seconds in all. Each pass idles the
        // main looper so that callbacks posted by network threads run and the UI updates.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so a timeout fails the test instead
        // of falling through.
        assertTrue("timed out", done.getAsBoolean());
    }

    private BaseQuickAdapter adapter() {
        return (BaseQuickAdapter) list.getAdapter();
    }

    private View row(int position) {
        // Scrolling and then idling makes RecyclerView lay out the row; a position off screen has
        // no view holder and would give null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Rows are found by link instead of by an assumed position; the result is -1 until the link
     * appears, which the waitFor calls rely on.
     */
    private int find(String link) {
        for (int i = 0; i < adapter().getData().size(); i++) {
            if (((DownloadVideoBean) adapter().getData().get(i)).videoLink.equals(link)) return i;
        }
        return -1;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
    }

    /**
     * The URL is read with plain java.net outside OkGo, so interceptors a test installs neither
     * hold nor fail this request.
     */
    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return org.apache.commons.io.IOUtils.toByteArray(in);
        }
    }

    @Test
    public void listShowsPageOneAndLoadsPageTwo() throws Exception {
        open(server.baseUrl());
        // getData counts only the videos, while getItemCount also counts the load-more footer as
        // long as it shows.
        waitFor(() -> adapter().getData().size() == 2);
        assertEquals("管理", text(activity.getWindow().getDecorView(), R.id.tv_right));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_empty).getVisibility());
        assertEquals("Night Train", text(row(0), R.id.tv_name));
        // The footer asks for page 2; its empty answer ends loading and hides the footer.
        waitFor(() -> adapter().getItemCount() == 2);
    }

    @Test
    public void offlineShowsStoredFinishedDownloadsOrEmptyView() throws Exception {
        // With an empty base URL there is no server to ask, so the screen falls back to the stored
        // list, which is empty here.
        open("");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_empty).getVisibility());
        controller.pause().stop().destroy();

        DownloadVideoBean kept = new DownloadVideoBean();
        kept.id = "1";
        kept.name = "kept";
        kept.videoLink = server.m3u8Url();
        // Only kept gets a folder at its ad path; gone has no file at all, and the second open
        // leaves it out.
        new File(VideoPaths.buildAdPath(kept.videoLink)).mkdirs();
        DownloadListStore.addDownload(kept);
        DownloadVideoBean gone = new DownloadVideoBean();
        gone.id = "2";
        gone.videoLink = server.videoUrl();
        DownloadListStore.addDownload(gone);

        open("");
        assertEquals(View.GONE, activity.findViewById(R.id.ll_empty).getVisibility());
        assertEquals(1, adapter().getData().size());
        assertEquals("下载完成", text(row(0), R.id.tv_status));
    }

    @Test
    public void plainFileStartsPausesResumesAndFinishes() throws Exception {
        OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        CountDownLatch hold = new CountDownLatch(1);
        // Holds the first download request so the running state can be seen.
        OkGo.getInstance().setOkHttpClient(client.newBuilder().addInterceptor(chain -> {
            try {
                // Only .mp4 requests wait on the latch, so the list and API calls still go
                // through.
                if (chain.request().url().toString().endsWith(".mp4")) hold.await();
            } catch (InterruptedException e) {
                throw new java.io.IOException(e);
            }
            return chain.proceed(chain.request());
        }).build());
        try {
            open(server.baseUrl());
            waitFor(() -> find(server.videoUrl()) >= 0);
            View row = row(find(server.videoUrl()));
            row.findViewById(R.id.cb_downloadStatus).performClick();
            // While the file request is held, the running status stays at 0%, and pausing keeps
            // that percentage.
            waitFor(() -> text(row, R.id.tv_status).startsWith("正在下载 (0%)"));
            row.findViewById(R.id.cb_downloadStatus).performClick();
            waitFor(() -> text(row, R.id.tv_status).equals("已暂停 (0%)"));
            // The latch is released before the resume click, so no request waits any longer.
            hold.countDown();
            row.findViewById(R.id.cb_downloadStatus).performClick();
            waitFor(() -> text(row, R.id.tv_status).equals("下载完成"));
            assertEquals(View.VISIBLE, row.findViewById(R.id.tv_play).getVisibility());
            File file = new File(VideoPaths.buildHashedUrlPath(server.videoUrl()));
            // The test waits for the file instead of assuming it is there the moment the label
            // changes.
            waitFor(file::isFile);
            // The saved file is compared with a fresh copy of the served bytes, so it must hold
            // the whole body.
            assertArrayEquals(get(server.videoUrl()), Files.readAllBytes(file.toPath()));
        } finally {
            OkGo.getInstance().setOkHttpClient(client);
        }
    }

    @Test
    public void pausedM3u8ResumesFillsDiskAndPlaysThroughLocalServer() throws Exception {
        String link = server.m3u8Url();
        String md5 = Md5Utils.md5(link);
        // Files for a link live in cacheDir under the MD5 of that link, and its playlist is saved
        // there as md5 + ".m3u8".
        File dir = new File(M3u8Downloader.cacheDir, md5);
        // Left by an earlier, paused run: one segment on disk and the temp folder.
        new File(VideoPaths.buildM3u8TempPath(link)).mkdirs();
        dir.mkdirs();
        // seg1.ts holds text that differs from the served segment, so the later check proves that
        // it was kept and not fetched again.
        Files.write(new File(dir, "seg1.ts").toPath(), "kept".getBytes());

        open(server.baseUrl());
        waitFor(() -> find(link) >= 0);
        View row = row(find(link));
        // These leftovers make the row start as paused, with no percentage shown.
        assertEquals("已暂停", text(row, R.id.tv_status));
        row.findViewById(R.id.cb_downloadStatus).performClick();
        waitFor(() -> text(row, R.id.tv_status).equals("下载完成"));

        String playlist = new String(Files.readAllBytes(new File(dir, md5 + ".m3u8").toPath()));
        // The key URI in the saved playlist is rewritten to /md5/enc.key, the path under which the
        // local player server serves this folder.
        assertTrue(playlist.contains("URI=\"/" + md5 + "/enc.key\""));
        assertArrayEquals(get(server.baseUrl() + "media/hls/enc.key"), Files.readAllBytes(new File(dir, "enc.key").toPath()));
        assertArrayEquals(get(server.baseUrl() + "media/hls/seg2.ts"), Files.readAllBytes(new File(dir, "seg2.ts").toPath()));
        assertEquals("kept", new String(Files.readAllBytes(new File(dir, "seg1.ts").toPath())));
        assertFalse(new File(VideoPaths.buildM3u8TempPath(link)).exists());

        row.findViewById(R.id.tv_play).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Playing passes only the MD5 as the path, which the player turns into /md5/md5.m3u8 on
        // the local server at port 8098.
        assertEquals(md5, intent.getStringExtra("path"));
        ActivityController<SimplePlayerActivity> player = Robolectric.buildActivity(SimplePlayerActivity.class, intent).setup();
        try {
            String local = "http://127.0.0.1:8098/" + md5 + "/";
            // seg0.ts was fetched in this run, and the served playlist names each segment by its
            // /md5/ path.
            assertTrue(new String(get(local + md5 + ".m3u8")).contains("/" + md5 + "/seg0.ts"));
            assertArrayEquals(Files.readAllBytes(new File(dir, "enc.key").toPath()), get(local + "enc.key"));
            assertArrayEquals(Files.readAllBytes(new File(dir, "seg0.ts").toPath()), get(local + "seg0.ts"));
        } finally {
            player.pause().stop().destroy();
        }
    }

    @Test
    public void manageModeSelectsAndDeletes() throws Exception {
        String m3u8 = server.m3u8Url(), video = server.videoUrl();
        new File(VideoPaths.buildAdPath(m3u8)).mkdirs();
        // Files are made for both entries first, so that the deletes below have files to remove.
        new File(VideoPaths.buildHashedUrlPath(video)).createNewFile();
        open(server.baseUrl());
        waitFor(() -> adapter().getData().size() == 2);
        // The list loaded from the server is also kept in DownloadListStore, and the deletes empty
        // it again by the end.
        assertEquals(2, DownloadListStore.getDownloadList().size());

        activity.findViewById(R.id.tv_right).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_manager).getVisibility());
        TextView del = activity.findViewById(R.id.tv_del);
        CheckBox all = activity.findViewById(R.id.cb_all);
        // In manage mode a tap on a row toggles its check box, and the delete label counts the
        // selection.
        row(0).performClick();
        assertTrue(((CheckBox) row(0).findViewById(R.id.cb_checkItem)).isChecked());
        assertEquals("删除(1)", del.getText().toString());
        all.performClick();
        assertEquals("删除(2)", del.getText().toString());
        // A second tap on select-all clears every selection, so the delete that follows has
        // nothing chosen and only shows a toast.
        all.performClick();
        del.performClick();
        assertEquals("请至少选择一个", ShadowToast.getTextOfLatestToast());

        row(find(m3u8)).performClick();
        del.performClick();
        // Deleting asks for confirmation in a dialog; the removal and the reload happen only after
        // tv_confirm is clicked.
        confirm();
        waitFor(() -> adapter().getData().size() == 1);
        assertFalse(new File(VideoPaths.buildAdPath(m3u8)).exists());

        // A long press offers to delete just that row, behind the same confirm dialog.
        row(0).performLongClick();
        confirm();
        waitFor(() -> adapter().getData().isEmpty());
        assertFalse(new File(VideoPaths.buildHashedUrlPath(video)).exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_empty).getVisibility());
        assertTrue(DownloadListStore.getDownloadList().isEmpty());
    }

    @Test
    public void failedReloadShowsTheErrorAndRetryLoadsAgain() throws Exception {
        OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        AtomicBoolean offline = new AtomicBoolean();
        OkGo.getInstance().setOkHttpClient(client.newBuilder().addInterceptor(chain -> {
            // Only requests whose path ends in video/download fail. video/deldownload does not
            // match, so the delete itself still reaches the server.
            if (offline.get() && chain.request().url().encodedPath().endsWith("video/download")) {
                throw new IOException("offline");
            }
            return chain.proceed(chain.request());
        }).build());
        try {
            open(server.baseUrl());
            // Page 2 has answered when its footer is gone.
            waitFor(() -> adapter().getData().size() == 2 && adapter().getItemCount() == 2);
            View overlay = activity.findViewById(R.id.parentView);
            assertEquals(View.GONE, overlay.getVisibility());

            // The delete goes through; the reload after it fails.
            offline.set(true);
            row(0).performLongClick();
            confirm();
            // After a delete the list reloads, and this failed reload puts the error overlay with
            // this text over the screen.
            waitFor(() -> text(overlay, R.id.tv_content).equals("网络不给力，请重试"));
            assertEquals(View.VISIBLE, overlay.getVisibility());

            offline.set(false);
            overlay.findViewById(R.id.tv_refresh).performClick();
            // idleFor also runs main-looper work scheduled up to a second ahead, which a plain
            // idle would leave waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            waitFor(() -> adapter().getData().size() == 1 && overlay.getVisibility() == View.GONE);
        } finally {
            OkGo.getInstance().setOkHttpClient(client);
        }
    }

    @Test
    public void playlistWithoutPortIvOrPlainTitlesGetsItsKeyAndAMissingKeyFails() throws Exception {
        MockWebServer web = new MockWebServer();
        // MockWebServer answers in queue order whatever the path, so these four answers must match
        // the order of the requests: first playlist, its key, second playlist, its key.
        web.enqueue(new MockResponse().setBody("#EXTM3U\n#EXT-X-KEY:METHOD=AES-128,URI=\"/k/enc.key\"\n"
                + "#EXTINF:2.5,Opening\na.ts\n#EXT-X-ENDLIST\n"));
        web.enqueue(new MockResponse().setBody("0123456789abcdef"));
        web.enqueue(new MockResponse().setBody("#EXTM3U\n#EXT-X-KEY:METHOD=AES-128,URI=\"/k/gone.key\",IV=0x01\n"
                + "#EXTINF:1,\na.ts\n#EXT-X-ENDLIST\n"));
        // The second playlist's key gets a 404, which downloadPlaylist reports as an IOException.
        web.enqueue(new MockResponse().setResponseCode(404));
        // The URLs name no port; their requests reach this server as the HTTP proxy.
        web.start();
        // These JVM-wide properties are cleared in finally, so later tests connect directly.
        System.setProperty("http.proxyHost", web.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(web.getPort()));
        try {
            String url = "http://media.test/v/index.m3u8";
            M3u8Playlist playlist = M3u8Downloader.downloadPlaylist(url);
            assertEquals(1, playlist.getSegments().size());
            web.takeRequest();
            RecordedRequest key = web.takeRequest(5, TimeUnit.SECONDS);
            // Through a proxy the request line carries the absolute URL, which shows that the key
            // URI /k/enc.key was resolved against the playlist's own host, with no port added.
            assertEquals("GET http://media.test/k/enc.key HTTP/1.1", key.getRequestLine());
            File dir = new File(M3u8Downloader.cacheDir, Md5Utils.md5(url));
            // The key is saved as enc.key under cacheDir/md5(url), although the playlist gives no
            // IV and titles its segment.
            assertEquals("0123456789abcdef", new String(Files.readAllBytes(new File(dir, "enc.key").toPath())));

            try {
                M3u8Downloader.downloadPlaylist("http://media.test/v/other.m3u8");
                fail("a playlist whose key is missing cannot play");
            } catch (IOException expected) {
            }
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            web.shutdown();
        }
    }

    @Test
    public void playlistIsRewrittenAndKeyDownloaded() throws Exception {
        MockWebServer web = new MockWebServer();
        web.enqueue(new MockResponse().setBody("#EXTM3U\n#EXT-X-KEY:METHOD=AES-128,URI=\"/k/enc.key\",IV=0x01\n"
                + "#EXTINF:2.5,\na.ts\n#EXTINF:1,\nb.ts\n#EXT-X-ENDLIST\n"));
        web.enqueue(new MockResponse().setBody("0123456789abcdef"));
        web.enqueue(new MockResponse().setResponseCode(404));
        try {
            String url = web.url("/v/index.m3u8").toString();
            String md5 = Md5Utils.md5(url);
            M3u8Playlist playlist = M3u8Downloader.downloadPlaylist(url);

            File dir = new File(M3u8Downloader.cacheDir, md5);
            // The key URI /k/enc.key becomes /md5/enc.key and a.ts becomes /md5/a.ts, while
            // #EXTINF, IV and every other line are copied unchanged.
            assertEquals("#EXTM3U\n#EXT-X-KEY:METHOD=AES-128,URI=\"/" + md5 + "/enc.key\",IV=0x01\n#EXTINF:2.5,\n/"
                            + md5 + "/a.ts\n#EXTINF:1,\n/" + md5 + "/b.ts\n#EXT-X-ENDLIST\n",
                    new String(Files.readAllBytes(new File(dir, md5 + ".m3u8").toPath())));
            web.takeRequest();
            assertEquals("/k/enc.key", web.takeRequest().getPath());
            assertEquals("0123456789abcdef", new String(Files.readAllBytes(new File(dir, "enc.key").toPath())));
            // The base URL is the playlist URL up to and including its last slash, so
            // .../v/index.m3u8 gives .../v/. Segment URLs stay relative in the model, as b.ts
            // shows.
            assertEquals(web.url("/v/").toString(), playlist.getBaseUrl());
            assertEquals(2, playlist.getSegments().size());
            assertEquals("b.ts", playlist.getSegments().get(1).getUrl());

            // A playlist that answers 404 gives null here, whereas a missing key in the previous
            // test throws an IOException.
            assertNull(M3u8Downloader.downloadPlaylist(web.url("/gone.m3u8").toString()));
        } finally {
            web.shutdown();
        }
    }
}
