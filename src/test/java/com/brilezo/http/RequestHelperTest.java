/*
 * Runs RequestHelper, SessionBean and DownloadHelper against a MockWebServer. setUp points
 * AppPaths.basePath at the server and stores a session whose token requests carry, and each test
 * ends with the server shut down. Callbacks and listeners append to the shared seen list. waitFor
 * steps the main looper until that list, or the server's request count, reaches the state a test
 * expects.
 */
package com.brilezo.http;

import android.os.Looper;

import com.brilezo.base.AppPaths;
import com.brilezo.bean.SessionBean;
import com.brilezo.bean.UserBean;
import com.brilezo.http.net.ActivityCallback;
import com.brilezo.http.net.CryptoUtils;
import com.brilezo.http.net.DownloadHelper;
import com.brilezo.http.net.Md5Utils;
import com.brilezo.http.net.RequestHelper;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RequestHelperTest {
    private final MockWebServer server = new MockWebServer();
    private final List<Object> seen = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server.start();
        // The relative paths the tests post to resolve against this server's root.
        AppPaths.basePath = server.url("/").toString();
        SessionBean session = new SessionBean();
        session.accessToken = "tok-1";
        // The access-token header that requests send comes from this session.
        SessionBean.setCurrentUser(session);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about ten seconds. It returns without failing on timeout,
        // leaving the assertions after it to report.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private void post(String path, ActivityCallback<ResponseDataBean<UserBean>> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("page", "2");
        // Every request sends page=2 as its only parameter, which the first test finds again after
        // decrypting.
        RequestHelper.postWithToken(path, params).execute(callback);
    }

    /** Records each outcome, and whether it came on the main looper. */
    private class Recorder extends ActivityCallback<ResponseDataBean<UserBean>> {
        @Override
        public void handleSuccess(ResponseDataBean<UserBean> body) {
            // A success adds two entries, the main-looper flag and then the username; a failure
            // adds one, and waitFor counts entries.
            seen.add(Looper.myLooper() == Looper.getMainLooper());
            seen.add(body.data.username);
        }

        @Override
        public void handleFailure(int code, String errorMsg) {
            seen.add(code + " " + errorMsg);
        }
    }

    @Test
    public void encryptedRequestGetsDecryptedBeanOnMainLooper() throws Exception {
        // The reply's data field is hex encrypted with the same key and iv the client decrypts
        // with.
        String data = CryptoUtils.encryptToHex("{\"userId\":\"7\",\"username\":\"ann\"}", CryptoUtils.key, CryptoUtils.iv);
        server.enqueue(new MockResponse().setBody("{\"status\":\"y\",\"data\":\"" + data + "\"}"));

        post("user/info", new Recorder());
        waitFor(() -> seen.size() == 2);

        assertEquals(true, seen.get(0));
        assertEquals("ann", seen.get(1));
        RecordedRequest request = server.takeRequest();
        // A _version query is added to the path, and the parameters travel encrypted in one form
        // field.
        assertTrue(request.getPath().startsWith("/user/info?_version="));
        assertEquals("tok-1", request.getHeader("access-token"));
        String form = request.getBody().readUtf8();
        assertTrue(form.startsWith("_data="));
        // The form value is URL-encoded, so it is decoded before the hex is decrypted back to the
        // parameters' JSON.
        String sent = URLDecoder.decode(form.substring("_data=".length()), "UTF-8");
        assertEquals("{\"page\":\"2\"}", CryptoUtils.decryptFromHex(sent, CryptoUtils.key, CryptoUtils.iv));
    }

    @Test
    public void sessionTextThatParsesToNothingIsRefused() {
        // An empty session text is refused and leaves the session from setUp in place.
        assertFalse(SessionBean.setCurrentUser(""));
        assertEquals("tok-1", SessionBean.getToken());
    }

    @Test
    public void errorRepliesReachFailureOrServerMessage() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"status\":\"n\",\"errorCode\":2001,\"error\":\"no vip\"}"));
        server.enqueue(new MockResponse().setBody("{\"status\":\"n\",\"errorCode\":2000,\"error\":\"expired\"}"));
        server.enqueue(new MockResponse().setBody("{\"status\":\"n\",\"errorCode\":2001,\"error\":\"later\"}"));

        post("video/detail", new Recorder());
        // The first reply, code 2001, is a plain failure: the Recorder gets its code and message.
        waitFor(() -> seen.size() == 1);
        post("video/detail", new Recorder());
        // Code 2000 is a server message: ActivityCallback logs in again instead of failing.
        waitFor(() -> server.getRequestCount() == 3);

        assertEquals(3, server.getRequestCount());
        server.takeRequest();
        server.takeRequest();
        // The third request is the login, and the third reply answers it; seen still holds only
        // the first failure.
        assertTrue(server.takeRequest().getPath().startsWith("/user/login?"));
        assertEquals("2001 no vip", seen.get(0));
        assertEquals(1, seen.size());
    }

    @Test
    public void downloadTaskWritesFileUnderUrlMd5() throws Exception {
        server.enqueue(new MockResponse().setBody("video-bytes"));
        String url = server.url("/v/1.mp4").toString();
        DownloadHelper.configureDownloader(3);
        DownloadTask task = DownloadHelper.createDownloadTask(url);
        // The listener is registered before start, so the first progress update is recorded.
        task.register(new DownloadListener("probe") {
            public void onStart(Progress progress) {
            }

            public void onProgress(Progress progress) {
                seen.add(progress.status);
            }

            public void onError(Progress progress) {
            }

            public void onFinish(File file, Progress progress) {
            }

            public void onRemove(Progress progress) {
            }
        });
        task.start();
        // Stops on either end state, so an error fails the assertions below instead of using up
        // the whole wait.
        waitFor(() -> seen.contains(Progress.FINISH) || seen.contains(Progress.ERROR));

        assertEquals(Progress.LOADING, seen.get(0));
        assertEquals(Progress.FINISH, seen.get(seen.size() - 1));
        // The file is named by the MD5 of the full URL, inside the data root.
        File file = new File(AppPaths.dataRoot, Md5Utils.md5(url));
        assertEquals("video-bytes", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }
}
