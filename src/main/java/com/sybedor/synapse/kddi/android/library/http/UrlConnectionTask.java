/*
 * Sends one HTTP request in the background through UrlConnectionClient and reads the whole
 * response body into a string. executeOnSynapseExecutor queues the task on the shared bounded
 * pool. doInBackground takes the first request, tries it up to three times, and returns a
 * ResponseSet pairing the Response with its body text. If every attempt fails, or no request is
 * given, the result carries STATUS_CODE_NETWORK_ERROR (-101), an empty URL and reason, and a null
 * body string.
 */
package com.sybedor.synapse.kddi.android.library.http;

import android.os.AsyncTask;

import com.sybedor.synapse.kddi.android.library.util.Logr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.concurrent.RejectedExecutionException;

public class UrlConnectionTask extends AsyncTask<Request, Void, UrlConnectionTask.ResponseSet> {
    private static final String TAG = "UrlConnectionTask";
    private static final int RETRY_MAX_COUNT = 3;

    public void executeOnSynapseExecutor(Request... params) {
        try {
            // When the pool is full the task is refused and only logged, so doInBackground never
            // runs for it.
            SynapseTaskExecutor.execute(this, params);
        } catch (RejectedExecutionException e) {
            Logr.e("UrlConnectionTask: executeOnSynapseExecutor: task aborted because too many tasks: "
                    + e.toString());
        }
    }

    @Override
    protected ResponseSet doInBackground(Request... requests) {
        // The fallback result is built before any attempt, so the empty-input case and the
        // all-attempts-failed case return the same error shape.
        Response errorRes = new Response("", Response.STATUS_CODE_NETWORK_ERROR, "", Collections.emptyList(), null);
        ResponseSet responseSet = new ResponseSet(errorRes, null);
        if (requests == null || requests.length < 1) {
            return responseSet;
        }

        Request request = requests[0];
        ResponseSet ret = null;
        // A null from executeRequest means failure. The loop stops at the first non-null result
        // and tries again right away with no delay, so the request is sent at most 3 times.
        for (int i = 0; i < RETRY_MAX_COUNT; i++) {
            ret = executeRequest(request);
            if (ret != null) {
                break;
            }
            Logr.w(TAG, "loading failed. retry");
        }

        return (ret != null) ? ret : responseSet;
    }

    public class ResponseSet {
        private Response mResponse;
        private String mBodyString;

        public ResponseSet(Response response, String bodyString) {
            mResponse = response;
            mBodyString = bodyString;
        }

        public String getBodyString() {
            return mBodyString;
        }

        public Response getResponse() {
            return mResponse;
        }
    }

    /**
     * Returns null when sending or reading the body fails with an IOException, or with an
     * ArrayIndexOutOfBoundsException from the client; the caller treats null as a reason to retry.
     */
    private ResponseSet executeRequest(Request request) {
        if (request == null) {
            return null;
        }

        for (Header header : request.getHeaders()) {
            Logr.d(TAG,"name = " + header.getName() + ", value = " + header.getValue());
        }
        Response res;
        try {
            UrlConnectionClient http = new UrlConnectionClient();
            res = http.execute(request);
        } catch (IOException e) {
            e.printStackTrace();
            res = null;
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            res = null;
        }

        if (res == null) {
            return null;
        }
        Logr.d(TAG,"status code = " + res.getStatus());

        String str = null;
        try {
            BufferedReader reader =
                    new BufferedReader(new InputStreamReader(res.getBody().in()));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so each line gets "\n" added back. A body without
                // a final newline still ends with one, and "\r\n" endings become "\n".
                builder.append(line + "\n");
            }

            Logr.d(TAG,"response = " + builder.toString());
            str = builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return new ResponseSet(res, str);
    }
}
