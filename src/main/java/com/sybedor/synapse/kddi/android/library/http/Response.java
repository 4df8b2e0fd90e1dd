package com.sybedor.synapse.kddi.android.library.http;

import java.util.List;

/**
 * Complete HTTP response data consisting of status code and reason, headers, and optional body data.
 */
public class Response {
    /**
     * Negative so it cannot clash with an HTTP status. UrlConnectionTask uses it when no response
     * was obtained, with an empty URL and reason, no headers and a null body.
     */
    public static final int STATUS_CODE_NETWORK_ERROR = -101;
    private final String mUrl;
    private final int mStatus;
    private final String mReason;
    private final List<Header> mHeaders;
    private final TypedInput mBody;

    public Response(String url, int status, String reason, List<Header> headers, TypedInput body) {
        mUrl = url;
        mStatus = status;
        mReason = reason;
        mHeaders = headers;
        mBody = body;
    }

    /** Request URL. */
    public String getUrl() {
        return mUrl;
    }

    /** Status code. */
    public int getStatus() {
        return mStatus;
    }

    /** Status reason. */
    public String getReason() {
        return mReason;
    }

    /** List of headers returned from the server. */
    public List<Header> getHeaders() {
        return mHeaders;
    }

    /**
     * Response body. May be {@code null}.
     */
    public TypedInput getBody() {
        return mBody;
    }
}
