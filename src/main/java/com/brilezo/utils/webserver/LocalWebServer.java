/*
 * NanoHTTPD server that maps each request path onto a file under M3u8Downloader.cacheDir and sends
 * it back with a MIME type taken from the file name. It starts listening in its constructor, so
 * creating an instance opens the port.
 */
package com.brilezo.utils.webserver;

import com.brilezo.utils.m3u8.M3u8Downloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/**
 * Serves the downloaded m3u8 files (M3u8Downloader.cacheDir) on 127.0.0.1:8098 until stop(), so
 * the player can read a local playlist, its key and its segments by the paths the rewritten
 * playlist names ("/<md5>/<md5>.m3u8", "/<md5>/enc.key", "/<md5>/<segment>").
 */
public class LocalWebServer extends NanoHTTPD {

    public LocalWebServer() throws IOException {
        super("127.0.0.1", 8098);
        // The true argument runs the listener as a daemon thread, so the server does not keep the
        // process alive.
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    @Override
    public Response serve(IHTTPSession session) {
        File file = new File(M3u8Downloader.cacheDir, session.getUri());
        // Folders and missing paths both get a 404.
        if (!file.isFile()) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
        }
        try {
            // NanoHTTPD receives the open stream and sends exactly file.length() bytes from it.
            return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.getName()),
                    new FileInputStream(file), file.length());
        } catch (IOException e) {
            // An error opening the file is answered with a 500 and the exception text.
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        }
    }
}
