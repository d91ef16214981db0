/*
 * Checks GarveVoReq.fetch against a MockWebServer: the value each promise gets, and the
 * GarveVoProgress events the module sends through the React context. Each test opens MainActivity
 * afresh and takes the module from its context. progress filters that context's recorded events by
 * task id, so two tasks in one test stay apart. A further test closes a ProgressResponseBody
 * directly.
 */
package com.GarveVo;

import com.brilezo.MainActivity;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.RecordingPromise;
import com.facebook.react.bridge.WritableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GarveVoReqTest {

    private ReactApplicationContext context;
    private GarveVoReq req;

    @Before
    public void startApp() {
        // setup opens the activity fully, so the React context and its native modules exist before
        // each test.
        context = Robolectric.buildActivity(MainActivity.class).setup().get().getReactContext();
        req = context.getNativeModule(GarveVoReq.class);
    }

    private List<Map<String, Object>> progress(String taskId) {
        List<Map<String, Object>> events = new ArrayList<>();
        for (ReactContext.Event e : context.getEmittedEvents()) {
            // Event data is a WritableMap; toHashMap gives plain values to compare.
            Map<String, Object> data = ((WritableMap) e.data).toHashMap();
            if (e.name.equals("GarveVoProgress") && taskId.equals(data.get("taskId"))) {
                events.add(data);
            }
        }
        return events;
    }

    @Test
    public void fetchReportsProgressAndResolvesBody() throws Exception {
        StringBuilder text = new StringBuilder();
        // Sixteen characters per append, stopping at 65536, make the body exactly 4096 copies, the
        // total the events must report.
        while (text.length() < 65536) {
            text.append("0123456789abcdef");
        }
        String body = text.toString();
        MockWebServer server = new MockWebServer();
        // One reply for each of the two fetches below, served in order.
        server.enqueue(new MockResponse().setBody(body));
        server.enqueue(new MockResponse().setBody(body));

        RecordingPromise plain = new RecordingPromise();
        // Task plain with count 4 and chunks off; the promise resolves with the whole body as
        // text.
        req.fetch("plain", server.url("/f").toString(), 4, 0, false, plain);
        assertTrue(plain.await(10000));
        assertEquals(body, plain.getValue());
        // count 4: one event per quarter, written climbing to total, no chunk
        List<Map<String, Object>> events = progress("plain");
        assertEquals(4, events.size());
        long last = 0;
        for (Map<String, Object> e : events) {
            // Values arrive as strings, so they are parsed before comparing.
            long written = Long.parseLong((String) e.get("written"));
            assertTrue(written > last);
            last = written;
            assertEquals("65536", e.get("total"));
            assertEquals("", e.get("chunk"));
        }
        assertEquals(65536, last);
        // Once the fetch ends, no progress settings remain for the task.
        assertNull(GarveVoReq.getProgressConfig("plain"));

        RecordingPromise chunked = new RecordingPromise();
        // Count 0 with chunks on: the pieces carried by all events, joined in order, must rebuild
        // the body exactly.
        req.fetch("chunked", server.url("/f").toString(), 0, 0, true, chunked);
        assertTrue(chunked.await(10000));
        assertEquals(body, chunked.getValue());
        StringBuilder chunks = new StringBuilder();
        for (Map<String, Object> e : progress("chunked")) {
            chunks.append(e.get("chunk"));
        }
        assertEquals(body, chunks.toString());
        server.shutdown();
    }

    @Test
    public void closingTheProgressBodyClosesTheWrappedSource() {
        boolean[] closed = {false};
        BufferedSource source = Okio.buffer(new ForwardingSource(new Buffer().writeUtf8("abc")) {
            @Override
            public void close() {
                closed[0] = true;
            }
        });
        // The length 3 matches the three bytes of abc. Closing the body must reach the
        // ForwardingSource's close.
        new ProgressResponseBody(context, "t", ResponseBody.create(null, 3, source), false).close();
        assertTrue(closed[0]);
    }

    @Test
    public void unreachableUrlRejects() throws Exception {
        MockWebServer server = new MockWebServer();
        // The server is started and shut down at once, so the URL names a port nothing listens on
        // and the request fails.
        server.start();
        String url = server.url("/f").toString();
        server.shutdown();

        RecordingPromise promise = new RecordingPromise();
        req.fetch("gone", url, 0, 0, false, promise);
        assertTrue(promise.await(10000));
        assertFalse(promise.isResolved());
        // A failed connection rejects the promise without sending any progress event.
        assertTrue(progress("gone").isEmpty());
    }
}
