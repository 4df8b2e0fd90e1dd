/*
 * Performs one blocking HTTP exchange for a Request and returns a Response with the URL, status,
 * reason phrase, every header and the whole body in memory. The connection is disconnected on
 * every path, including when an IOException reaches the caller.
 */
package com.sybedor.synapse.kddi.android.library.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Runs a Request over HttpURLConnection. */
class UrlConnectionClient {
    /**
     * Milliseconds, so 15 seconds for connecting and again for each read.
     */
    private static final int TIMEOUT = 15000;

    /** Sends the method, headers and body; returns the status, every response header and the body. */
    Response execute(Request request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(request.getMethod());
            for (Header header : request.getHeaders()) {
                connection.addRequestProperty(header.getName(), header.getValue());
            }
            TypedOutput body = request.getBody();
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", body.mimeType());
                // The declared length must equal the bytes writeTo produces; the body is then
                // streamed without buffering.
                connection.setFixedLengthStreamingMode(body.length());
                body.writeTo(connection.getOutputStream());
            }
            int status = connection.getResponseCode();
            List<Header> headers = new ArrayList<>();
            // A header sent several times becomes several entries with the same name, one per
            // value.
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                if (field.getKey() == null) continue;  // the status line
                for (String value : field.getValue()) {
                    headers.add(new Header(field.getKey(), value));
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Status 400 or above reads the error stream, so error responses keep their body; a
            // null stream gives an empty body.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = stream.read(buffer)) != -1; ) {
                        bytes.write(buffer, 0, n);
                    }
                }
            }
            return new Response(request.getUrl(), status, connection.getResponseMessage(), headers,
                    new TypedByteArray(connection.getContentType(), bytes.toByteArray()));
        } finally {
            connection.disconnect();
        }
    }
}
