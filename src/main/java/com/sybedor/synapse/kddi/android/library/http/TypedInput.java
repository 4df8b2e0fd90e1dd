package com.sybedor.synapse.kddi.android.library.http;

import java.io.IOException;
import java.io.InputStream;

/** Body data of a response. */
public interface TypedInput {
    String mimeType();

    long length();

    InputStream in() throws IOException;
}
