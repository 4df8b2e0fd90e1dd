package com.sybedor.synapse.kddi.android.library.http;

import java.nio.charset.StandardCharsets;

/** A JSON text sent as a request body. */
public class TypedJsonString extends TypedByteArray {
    public TypedJsonString(String json) {
        super("application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }
}
