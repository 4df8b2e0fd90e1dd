/*
 * Runs one HTTP(S) exchange off the UI thread and reports the outcome to a ConnectInterface
 * listener. doInBackground calls connectionExecute, which records the base URL. For CONNECT_1 and
 * CONNECT_AM it hands the exchange to MailProviExecNative; for CONNECT_3 it writes the POST bytes
 * and captures headers, status and a buffered body itself. The body is decoded with a charset
 * taken from Content-Type, and fields such as mResultType, mHttpCode, mLocation and mBaseUrl carry
 * the outcome to onPostExecute on the UI thread, which picks onErrorResult, onRedirect or
 * onResult. Each instance serves a single execution, as AsyncTask requires.
 */
package com.lanretix.android.emailprov.common;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Client execution class
 */
public class ClientTask extends AsyncTask<Void, Uri, String> {

    /**
     * Invoked from onPostExecute on the UI thread, and for each execution exactly one of these
     * three is called, unless the listener is null.
     */
    public interface ConnectInterface {
        public void onResult(String body, int responce, String hostUrl);
        public void onErrorResult(int error);
        public void onRedirect(String newUrl);
    }

    /**
     * Values kept in mResultType; anything other than SUCCESS is passed unchanged to
     * onErrorResult.
     */
    public static final class ClientTaskResult {
        public static final int SUCCESS         = 0;
        public static final int CONNECT_TIMEOUT_ERROR = 1;
        public static final int CONNECT_EXCEPTION_ERROR = 2;
    }

    /**
     * Values for mServerType that pick the branch in connectionExecute. Any other value runs no
     * branch, so the response stays null and mHttpCode stays 0, and onPostExecute reports
     * CONNECT_EXCEPTION_ERROR.
     */
    public static final int CONNECT_1 = 0;  // utilized cellular line, connect to connect homepage
    public static final int CONNECT_AM = 1; // utilized cellular line, connect to SAM server
    public static final int CONNECT_3 = 2;  // utilized wifi line, connect to report server

    public static final int METHOD_GET = 0; // utilized GET method
    public static final int METHOD_POST = 1; // utilized POST method

    /******* Private Field ***********/
    /** Internal connection type */
    private int mServerType = 0;
    /** HTTP(S) connection */
    private HttpURLConnection mClient = null;
    /** Result acquisition notification : Interface */
    private ConnectInterface mListener = null;
    /** POST method connection data */
    private byte[] mPostData = null;
    /** Connection method ( 0 : GET, 1 : POST) */
    private int mMethod = 0;

    private static final String CHARSET_PARAM = "charset=";
    private static final String CHARSET_UTF8 = "UTF-8";
    private static final String CHARSET_SHIFT_JIS = "Shift_JIS";
    private static final String CHARSET_S_JIS = "S-JIS";
    private static final String JAVA_CHARSET_SHIFT_JIS= "SJIS";
    private static final String PROV_STATUS_HEADER = "Prov_Status";
    private static final String HTTP_PARAM_NAME_LOCATION  = "Location";
    private final String DEFAULT_STATUS_CODE    = "0000";

	/**
     * HTTP ResponseCode 3xx(301・302) redirect
     */
    private int mHttpCode = 0;
    private String mProvStatusCode = null;
    private String mBaseUrl = null;
    private int mResultType = ClientTaskResult.SUCCESS;
    private String mResponse = null;
    /**
     * After a native branch reports failure, SERVER_ERROR_CONNECT maps to CONNECT_TIMEOUT_ERROR
     * and any other value to CONNECT_EXCEPTION_ERROR; connectionExecute resets it to
     * SERVER_ERROR_NONE before each exchange.
     */
    private final int SERVER_ERROR_NONE     = 0;
    private final int SERVER_ERROR_CONNECT  = 1;
    private int mServerErrorType = SERVER_ERROR_NONE;
	/**
	 * In-memory copy of the response body, decoded for both CONNECT_AM and CONNECT_3; if it is
	 * null no body is decoded and the returned text stays null.
	 */
	private InputStream mInputStream = null;
    private String mContentType = null;
    private String mLocation = null;
    private final String CLASSNAME = ClientTask.class.getSimpleName();

    /**
     * Constructor for specified items
     *
     * @param type : Connection type for execution
     * @param client : HTTP client for access source
     * @param li     : interface
     * @param data   : connection data for POST method connection
     * @param method : connection method
     */
    public ClientTask(int type, HttpURLConnection client, ConnectInterface li, byte[] data, int method) {
        // For CONNECT_3 the data may be null, in which case nothing is written before the response
        // is read.
        mServerType = type;
        mClient = client;
        mMethod = method;
        mListener = li;
        mPostData = data;
    }

    /**
     * Copies the whole response body into memory so it can still be read after connectionExecute
     * disconnects the connection in its finally block.
     */
    private InputStream cloneInputStream() {

    	InputStream in = null;

    	// HttpURLConnection throws from getInputStream for error statuses, so the error stream is
    	// used as the body instead; it may itself be null.
    	try {
            in = mClient.getInputStream();
        } catch (IOException e) {
            in = mClient.getErrorStream();
        }

        // No stream at all means no body; the caller then skips decoding.
        if (in == null) {
        	return null;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        InputStream result = null;

        try {
        	byte[] buf = new byte[1024];
        	int readSize;

        	// Reads 1 KB at a time until end of stream, so the whole body is held in memory at
        	// once.
        	while( (readSize = in.read(buf)) > -1 ){
        	    baos.write(buf, 0, readSize);
        	}

        	baos.flush();

        	// A read failure yields null rather than a partial body.
        	result = new ByteArrayInputStream(baos.toByteArray());
        } catch (IOException e) {
            result = null;
            CustomLog.ErrLog("MailProviApp", "0201010");
        }

        try {
        	baos.close();
        } catch(IOException e) {

        }

        try {
            in.close();
        } catch (IOException e) {
        }

    	return result;
    }

    /**
     * Execute program of HTTP(S) client process
     *
     * @return HTML data
     */
    private String connectionExecute() {


		String responceStr = null;
	    StringBuffer buf = new StringBuffer();
        CustomLog.DbgLog(CLASSNAME, "connectionExecute Start");
        CustomLog.VerLog(CLASSNAME, "host = %s", mClient.getURL().toString());

        URL mUrl = mClient.getURL();
        buf.append(mUrl.getProtocol())
        	.append("://")
        	.append(mUrl.getHost())
        	.append(mUrl.getPort() == -1 ? "" : ":" + mUrl.getPort())
        	.append(mUrl.getFile());

        mBaseUrl = buf.toString();

        /**
         * 1.Connection to the HTTP(S) server
         * 2.Acquisition of HTML
         */
        mServerErrorType = SERVER_ERROR_NONE;
        CustomLog.VerLog(CLASSNAME, "mServerType = %d", mServerType);

        // Switch of execution process for connection destination
        switch (mServerType) {
            // After the native call, only a false return is checked here; the body is then taken
            // from mResponse.
            case CONNECT_1:
                /** Connect to the homepage setting in the configuration file */
                if( !MailProviExecNative.sst(this)){
                    // The native call reports its kind of failure through mServerErrorType rather
                    // than through its return value.
                    if (mServerErrorType == SERVER_ERROR_CONNECT) {
                        setResultType(ClientTaskResult.CONNECT_TIMEOUT_ERROR);
                    } else {
                        setResultType(ClientTaskResult.CONNECT_EXCEPTION_ERROR);
                    }
                    return null;
                }
                responceStr = mResponse;
                break;
            // For this branch the body is not returned by the call; it is decoded later from
            // mInputStream, using mContentType, once the switch ends.
            case CONNECT_AM:
                /** Connect to the SAM server setting in the configuration file */
                if (!MailProviExecNative.sam(this)) {

                    if (mServerErrorType == SERVER_ERROR_CONNECT) {
                        setResultType(ClientTaskResult.CONNECT_TIMEOUT_ERROR);
                    } else {
                        setResultType(ClientTaskResult.CONNECT_EXCEPTION_ERROR);
                    }
                    return null;
                }
                CustomLog.DbgLog("MailProviApp", "mContentType=" + mContentType + " mProvStatusCode=" + mProvStatusCode + " mHttpCode=" + mHttpCode);
                break;
            // Obtaining the output stream starts the connection, so a failure here is reported as
            // CONNECT_TIMEOUT_ERROR and the connection is dropped at once.
            case CONNECT_3:
                /** Connect to the WIFI line */
                OutputStream os = null;

                try {
                    CustomLog.InfLog("MailProviApp", "0201001");
                    // Connection setting
                    os = mClient.getOutputStream();
                } catch (Exception e) {
                    CustomLog.ErrLog("MailProviApp", "0201011");
                    setResultType(ClientTaskResult.CONNECT_TIMEOUT_ERROR);
                    mClient.disconnect();
                    return null;
                }

                try {
                    // Null POST data still flushes and proceeds to read the response, so an empty
                    // request body is sent.
                    if (this.mPostData != null) {
                        os.write(this.mPostData);
                    }

                    os.flush();

                    CustomLog.InfLog("MailProviApp", "0201002");

                    // The body is buffered before the headers and status are read, and before the
                    // finally block disconnects.
                    mInputStream = cloneInputStream();
                    mContentType = mClient.getContentType();
                    // A missing Prov_Status header stores null here; it is replaced with
                    // DEFAULT_STATUS_CODE after decoding.
                    setProvStatusCode(mClient.getHeaderField(PROV_STATUS_HEADER));
                    mLocation = mClient.getHeaderField(HTTP_PARAM_NAME_LOCATION);
                    setHttpCode(mClient.getResponseCode());

                } catch (IOException e) {
                    CustomLog.ErrLog("MailProviApp", "0201009");
                    setResultType(ClientTaskResult.CONNECT_EXCEPTION_ERROR);
                    return null;
                } finally {

                    if (os != null) {
                        try {
                            os.close();
                        } catch (Exception e) {}
                    }
                    // Runs on success and on the IOException path, so the connection is closed
                    // before any return from this branch.
                    mClient.disconnect();
                }

                CustomLog.DbgLog(CLASSNAME, "connectionExecute execute End");
                break;
        } 

        /**
         * In case of redirect 301 or 302, stop processing
         */
        if (this.mHttpCode == HttpURLConnection.HTTP_MOVED_TEMP ||
                this.mHttpCode == HttpURLConnection.HTTP_MOVED_PERM) {
            // A 301 or 302 skips body decoding and the default status code; onPostExecute then
            // reports mLocation through onRedirect.
            return null;
        }

        // Only when HTML is acquired
        // Analyze HTML data and when it's Html text, display it on WebView

        if (this.mServerType == CONNECT_AM ||
        	 this.mServerType == CONNECT_3) {

            /**
             * Charset setting
             */
            if (this.mInputStream != null) {

                // Any charset other than the two Shift_JIS spellings, or none at all, decodes as
                // UTF-8.
                String charset = CHARSET_UTF8;
                String contentTypeValue = this.mContentType;

                if (contentTypeValue != null) {
                    CustomLog.VerLog(CLASSNAME, "connectionExecute contentTypeValue = %s", contentTypeValue);
                    // Check the character set in the Content-Type text
                    String charsetName = null;
                    String charsetValue = null;
                    // Only the first "charset=" is used.
                    int beginIndex = contentTypeValue.indexOf(CHARSET_PARAM);

                    if (beginIndex != -1) {
                    	// Takes everything after "charset=" to the end of the header. For
                    	// "text/html; charset=Shift_JIS" this gives "Shift_JIS", which maps to
                    	// SJIS. For "charset=Shift_JIS; x=1" the tail does not match and UTF-8 is
                    	// kept.
                    	charsetValue = contentTypeValue.substring(beginIndex + CHARSET_PARAM.length());

                        if (charsetValue.length() != 0) {

                            // Matching ignores case, so "shift_jis" and "s-jis" both select SJIS.
                            if (charsetValue.equalsIgnoreCase(CHARSET_SHIFT_JIS) ||
                            	charsetValue.equalsIgnoreCase(CHARSET_S_JIS)) {
                                charsetName = JAVA_CHARSET_SHIFT_JIS;
                            }

                            if (charsetName != null) {
                                charset = charsetName;
                            }
                        }
                    }
                }

                CustomLog.VerLog(CLASSNAME, "connectionExecute Content-Type Charset = %s", charset);

                CustomLog.DbgLog(CLASSNAME, "connectionExecute BodyData Download Start");

                try {
                    // Acquisition of data such as Html etc.
                	responceStr = dataDownload(this.mInputStream, charset);
                } catch (IOException e) {
                    CustomLog.WngLog(CLASSNAME, "connectionExecute dataDownload IOException = %s", e.getLocalizedMessage());
                    setResultType(ClientTaskResult.CONNECT_EXCEPTION_ERROR);
                    return null;

                } finally {

                    // Close the download stream
                    try {
                        // The stream is closed whether decoding succeeded or failed.
                        this.mInputStream.close();
                    } catch(IOException e) {

                    }
                }

                CustomLog.DbgLog(CLASSNAME, "connectionExecute BodyData Download Complete");
            } else {
                CustomLog.WngLog(CLASSNAME, "connectionExecute not bodydata");
            }

            CustomLog.DbgLog(CLASSNAME, "connectionExecute BodyData Download Complete");

            // Reached only for CONNECT_AM and CONNECT_3 without a redirect, so callers always see
            // a status code there.
            if (getProvStatusCode() == null) {
                setProvStatusCode(DEFAULT_STATUS_CODE);
            }
        }

        CustomLog.DbgLog(CLASSNAME, "connectionExecute End");
        return responceStr;
    }

    /**
     * Download data
     * @param inputStream : Acquisition data
     * @param encoding : Encoding
     * @return character text of the downloaded data
     * @throws IOException
     */
    private String dataDownload(InputStream inputStream, String encoding) throws IOException {

    	CustomLog.DbgLog(CLASSNAME, "dataDownload Start");
    	CustomLog.VerLog(CLASSNAME, "inputStream:%s , encoding:%s", inputStream, encoding);

    	// Turned into an IOException so connectionExecute reports CONNECT_EXCEPTION_ERROR.
    	if (inputStream == null) {
    		CustomLog.WngLog(CLASSNAME, "dataDownload arg Null Pointer Error");
    		throw new IOException("dataDownload input stream nullpointer error");
    	}

    	int readBytes = 0;
        int totalReadBytes = 0;
        BufferedReader inBuffer;
        StringBuffer sb = new StringBuffer();

		try {
			// An unknown charset name surfaces as IOException too, giving the same error path.
			inBuffer = new BufferedReader(new InputStreamReader(inputStream, encoding));
        } catch (UnsupportedEncodingException ueex) {
        	CustomLog.ErrLog("MailProviApp", "0201007");
            throw new IOException("dataDownload unsupported encoding Exception error");
        }

        // In case of large capacity data such as file download
        // append to string buffer every 4K characters
           char buffer[] = new char[8192];

        // The loop ends only on end of stream; a read error escapes as IOException.
        while (readBytes != -1) {

            // Fills the rest of the 8192-char buffer from the current offset. The offset stays
            // below 4096 before each read, so readLength is always at least 4097 and the buffer
            // cannot overflow.
            final int readLength = 8192 - totalReadBytes;

            try {
                readBytes = inBuffer.read(buffer, totalReadBytes, readLength);
			
            } catch (IOException e) {
				CustomLog.ErrLog("MailProviApp", "0201008");
                throw new IOException("dataDownload input stream io error");
            }

            // Because it is not EOF (End of File), total read length
            if (readBytes != -1) {
                totalReadBytes += readBytes;
            }

            // Flushes the buffer once half of it is filled, or at end of stream. For example,
            // reads of 3000 and then 2000 chars reach 5000 ≥ 4096, so all 5000 are appended and
            // the offset resets to 0.
            if ((readBytes == -1) ||
                (totalReadBytes >= 8192 / 2)) {
                // Add buffered response data to StringBuffer Object
                sb.append(buffer, 0, totalReadBytes);
                totalReadBytes = 0;

            }
        }

        CustomLog.VerLog(CLASSNAME, "%s", sb.toString());

        CustomLog.DbgLog(CLASSNAME, "dataDownload End");
        return sb.toString();
    }

    private int getResultType() {
        return mResultType;
    }

	/**
	 * Notifies the listener of an error result.
	 */
    private void onCatchExceptionExecute(int error) {

        CustomLog.DbgLog(CLASSNAME, "onCatchExceptionExecute Start");

        if (mListener != null) {
            mListener.onErrorResult(error);
        }

        CustomLog.DbgLog(CLASSNAME, "onCatchExceptionExecute End");
    }

    private void setHttpCode(int responseCode) {

        CustomLog.DbgLog(CLASSNAME, "setHttpCode start");
        CustomLog.VerLog(CLASSNAME, "setHttpCode = %d", responseCode);
        mHttpCode = responseCode;
    }

    private void setProvStatusCode(String statusStr) {
        CustomLog.DbgLog(CLASSNAME, "setProvStatusCode start");
        CustomLog.VerLog(CLASSNAME, "setProvStatusCode = %s", statusStr);
        mProvStatusCode = statusStr;
    }

    private void setResultType(int resultType) {
        this.mResultType = resultType;
    }

    /**
     * The log lines come before the work, so "End" is logged before connectionExecute runs.
     */
    @Override
    protected String doInBackground(Void... params) {
        CustomLog.DbgLog(CLASSNAME, "doInBackground Start");
        CustomLog.DbgLog(CLASSNAME, "doInBackground End");
        return connectionExecute();
    }

    int getHttpCode() {
        return mHttpCode;
    }

    public String getProvStatusCode() {
        return mProvStatusCode;
    }

    @Override
    protected void onCancelled() {
        // Drops the listener reference when the task is cancelled.
        mListener = null;
    }

    /**
     * On redirect (301/302), notify the Location URL via onRedirect().
     * Otherwise notify the response data via onResult().
     */
    @Override
    protected void onPostExecute(String str) {
        CustomLog.DbgLog(CLASSNAME, "onPostExecute Start");

        // Error types set in connectionExecute take priority over any HTTP code.
        if (getResultType() == ClientTaskResult.SUCCESS) {

            // An mHttpCode still at 0 means no response code was recorded, so the run is reported
            // as CONNECT_EXCEPTION_ERROR even when the result type is SUCCESS.
            if (mHttpCode == 0) {
                CustomLog.WngLog(CLASSNAME, "onPostExecute Failed");
                onCatchExceptionExecute(ClientTaskResult.CONNECT_EXCEPTION_ERROR);

            } else if (mListener == null) {

                CustomLog.WngLog(CLASSNAME, "onPostExecute Not Listener");

            } else if (mHttpCode == HttpURLConnection.HTTP_MOVED_TEMP ||
                       mHttpCode == HttpURLConnection.HTTP_MOVED_PERM) {

                // In case of redirect 301 or 302,
                // the Location URL replaces the base URL
            	String redirectUrl = mLocation;

                // A redirect with no Location header is reported as an error instead of a
                // redirect.
                if (redirectUrl != null) {
                    mBaseUrl = redirectUrl;
                    mListener.onRedirect(redirectUrl);
                } else {
                	CustomLog.ErrLog("MailProviApp", "0201012");
                    onCatchExceptionExecute(ClientTaskResult.CONNECT_EXCEPTION_ERROR);
                }
            } else {
                // Passes the decoded body, which may be null for CONNECT_AM and CONNECT_3 when no
                // body was captured, with the status code and base URL.
                mListener.onResult(str, getHttpCode(), mBaseUrl);
            }

        } else {
            // Sends the stored result type as is: CONNECT_TIMEOUT_ERROR or
            // CONNECT_EXCEPTION_ERROR.
            onCatchExceptionExecute(getResultType());
        }

        CustomLog.DbgLog(CLASSNAME, "onPostExecute End");
    }
}
