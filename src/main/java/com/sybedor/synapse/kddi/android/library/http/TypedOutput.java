package com.sybedor.synapse.kddi.android.library.http;

import java.io.IOException;
import java.io.OutputStream;

/** Body data of a request. */
public interface TypedOutput {
    String mimeType();

    long length();

    void writeTo(OutputStream out) throws IOException;
}
