package com.sybedor.synapse.kddi.android.library.http;

import java.util.List;

/**
 * Outgoing HTTP request with headers and optional body data.
 */
public class Request {
    private final String mMethod;
    private final String mUrl;
    private final List<Header> mHeaders;
    private final TypedOutput mBody;

    /**
     * The header list is stored as passed. It must not be null when sent through
     * UrlConnectionTask, which iterates it without a check.
     */
    public Request(String method, String url, List<Header> headers, TypedOutput body) {
        mMethod = method;
        mUrl = url;
        mHeaders = headers;
        mBody = body;
    }

    /** HTTP method. */
    public String getMethod() {
        return mMethod;
    }

    /** URL of resource. */
    public String getUrl() {
        return mUrl;
    }

    /** List of headers to be sent to the server. */
    public List<Header> getHeaders() {
        return mHeaders;
    }

    /** Optional body data for request. */
    public TypedOutput getBody() {
        return mBody;
    }
}
