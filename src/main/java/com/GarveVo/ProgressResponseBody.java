/*
 * Reports download progress to JavaScript by wrapping an OkHttp response body in a counting Okio
 * source. Each read adds its byte count to a running total, then asks the task's
 * GarveVoProgressConfig whether to report. When it should, the source emits a GarveVoProgress
 * device event with the task id, the bytes so far, the total length and, optionally, the text just
 * read. The config is looked up again on every read, so events stop as soon as GarveVoReq drops
 * the task.
 */
package com.GarveVo;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.Okio;
import okio.Source;
import okio.Timeout;

/**
 * Wraps a response body so each read can emit a progress event to JS for the task id given at
 * construction. Content type and length come straight from the wrapped body.
 */
public class ProgressResponseBody extends ResponseBody {

    ReactApplicationContext reactContext;
    ResponseBody responseBody;
    String taskId;
    boolean includeChunk = false;

    public ProgressResponseBody(ReactApplicationContext reactContext, String taskId, ResponseBody responseBody, boolean includeChunk) {
        this.reactContext = reactContext;
        this.taskId = taskId;
        this.responseBody = responseBody;
        this.includeChunk = includeChunk;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Each call wraps the wrapped body's source anew, so the byte count starts from zero for
        // every source obtained here.
        return Okio.buffer(new ProgressSource(responseBody.source()));
    }

    private class ProgressSource implements Source {

        BufferedSource source;
        /**
         * Bytes read through this one source; another call to source() starts its own count.
         */
        long totalBytesRead = 0;

        ProgressSource(BufferedSource source) {
            this.source = source;
        }

        @Override
        public long read(Buffer sink, long byteCount) throws IOException {

            long bytesRead = this.source.read(sink, byteCount);
            // A read returns -1 at end of stream; clamping to zero keeps the running total from
            // going down.
            totalBytesRead += bytesRead > 0 ? bytesRead : 0;
            // The lookup returns null once GarveVoReq has removed the task.
            GarveVoProgressConfig config = GarveVoReq.getProgressConfig(taskId);
            long contentLength = contentLength();
            // No event is sent when no config comes back for the task or when the length is zero.
            if (config != null && contentLength != 0 && config.shouldReport((float) totalBytesRead / contentLength())) {
                WritableMap args = Arguments.createMap();
                args.putString("taskId", taskId);
                // Byte counts are sent to JS as strings, not numbers.
                args.putString("written", String.valueOf(totalBytesRead));
                args.putString("total", String.valueOf(contentLength()));
                if (includeChunk) {
                    // A copy of the bytes this read appended, so the caller's sink keeps them.
                    Buffer read = new Buffer();
                    // The sink may already hold earlier data, so the bytes from this read are its
                    // tail, starting at size minus bytesRead. At end of stream bytesRead is -1,
                    // and the max makes the copy empty.
                    sink.copyTo(read, sink.size() - Math.max(bytesRead, 0), Math.max(bytesRead, 0));
                    // Decoded with the platform default charset, not the charset given by the
                    // body's content type.
                    String chunk = read.readString(Charset.defaultCharset());
                    args.putString("chunk", chunk);
                } else {
                    // The key is always present, so JS can read it without a null check.
                    args.putString("chunk", "");
                }
                // All tasks share the one event name, and JavaScript tells them apart by taskId.
                reactContext
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("GarveVoProgress", args);
            }
            // The wrapped read result is returned unchanged, including -1 at end of stream.
            return bytesRead;
        }

        @Override
        public void close() throws IOException {
            // Closing this source closes the wrapped body's source.
            this.source.close();
        }

        @Override
        public Timeout timeout() {
            return null;
        }
    }
}
