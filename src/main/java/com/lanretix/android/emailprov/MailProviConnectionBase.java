/*
 * Abstract activity base that runs one provisioning request. startConnection or
 * setInitMailProviRouteSetting builds a RouteSetting and marks the status connecting; once routing
 * completes, requestConnection sends a GET or POST through mConnector. Results come back to
 * onConnectResult, which releases the security binding and, on mHandler, uses checkConnectResult
 * to turn the HTTP code and status string into a viewer page, a no-content finish, or a
 * re-provisioning or redirect step. Those last two rebind the security service, poll on a private
 * handler until it is ready, and then call startReProvisioning or requestRedirect, which are hooks
 * for subclasses. Routing failures arrive at onRouteSettingErrorResult, and onDestroy stops the
 * routing, the connector, any pending poll and every network callback gathered along the way.
 */
package com.lanretix.android.emailprov;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.lanretix.android.emailprov.common.Connector;
import com.lanretix.android.emailprov.common.ConnectorResultListener;
import com.lanretix.android.emailprov.common.ConstDef;
import com.lanretix.android.emailprov.common.CustomLog;
import com.lanretix.android.emailprov.common.RouteSetting;
import com.lanretix.android.emailprov.common.RouteSettingInterface;
import com.lanretix.android.emailprov.common.SecurityAccess;

import java.util.ArrayList;

public abstract class MailProviConnectionBase extends MailProviBase
		implements RouteSettingInterface.RouteSettingErrorInterface, ConnectorResultListener {
	/**
	 * Markers used to build request URLs and to spot a response body that is not an HTML page.
	 */
	static final class StandardMarks {
		// @formatter:off
		static final String DEVIDE_MARK	= "://";
		static final String PARAM_MARK	= "?";
		/**
		 * A body starting with this text makes checkFileIsHtml return false, so it is never drawn
		 * as HTML.
		 */
		static final String BODY_URI	= "nextpageURI=";
		// @formatter:on
	}

	/**
	 * Internal outcomes of checkConnectResult that pick the branch in onConnectResult; they are
	 * separate from the raw status strings the server sends.
	 */
	private static final class ProvStatusCode {
		// @formatter:off
		private static final int RESULT_HTML_VIEW    = 0;
		private static final int RESULT_NOT_ACCEPT   = 8;
		private static final int RESULT_NO_ACTION    = 9;
		private static final int RESULT_LOCAL_HTML_VIEW    = 10;
		private static final int RESULT_START_REPROVI    = 11;
		private static final int RESULT_REDIRECT    = 12;
		/**
		 * Default outcome, also used for a 200 whose status string is missing or not a number.
		 */
		private static final int RESULT_ERROR        = 7;
		// @formatter:on
	}

	RouteSetting mRouteSetting = null;
	Connector mConnector = null;

	String mArialDomainName = null;
	String mArialServerURL = null;

	String mFilterDomainName = null;
	String mFilterServerURL = null;

	String mOnetouchFilterDomainName = null;
	String mOnetouchFilterServerURL = null;

	/**
	 * Negative until an HTTP error page is drawn; onAuContentSupportRequest reports it as text.
	 */
	int mResultHttpCode = -1;

	boolean isNeedSwitchProfiled = true;

	private IntentFilter mObservationFilter = null;
	/**
	 * Holds the active bind poll. The runnable reposts itself through this field, and onDestroy
	 * removes it while it is still pending.
	 */
	private Runnable runnable = null;
	/**
	 * Created with no Looper argument, so it posts to the thread that constructs the activity; it
	 * is separate from mHandler and only runs the bind polls.
	 */
	private Handler handler = new Handler();
	/**
	 * Counts poll attempts and is reset to zero before each new poll starts.
	 */
	private int bindWaitCounter = 0;
	/**
	 * Collects the callback of each RouteSetting created here so that onDestroy can unregister
	 * every one.
	 */
	private ArrayList<ConnectivityManager.NetworkCallback> netCallbackList
			= new ArrayList<ConnectivityManager.NetworkCallback>();

	/** プロファイル変更Observller */
	BroadcastReceiver mMyProfileObserver = new BroadcastReceiver() {
		/** Override onReceive */
        @Override
        public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            }
        }
	};

	/**
	 * Maps an HTTP code plus the server's status string to a ProvStatusCode. Only a 200 reads the
	 * status string: "11" gives RESULT_START_REPROVI, "12" gives RESULT_REDIRECT, any other number
	 * gives RESULT_HTML_VIEW, and null or text such as "ok" gives RESULT_ERROR. For example, 204
	 * gives RESULT_NO_ACTION, 404 or 503 gives RESULT_LOCAL_HTML_VIEW, and 302 falls to
	 * RESULT_ERROR.
	 */
	private int checkConnectResult(int httpCode, String provData) {
		CustomLog.DbgLog(CLASSNAME, "checkConnectResult Start");
		CustomLog.VerLog(CLASSNAME, "httpCode = %d StatusCode = %s", httpCode, provData);
		int result = ProvStatusCode.RESULT_ERROR;

		switch (httpCode) {
			case 200:
				if (provData == null) {
					// A 200 without a status string keeps RESULT_ERROR.
					break;
				}
				try {
					int provResult = Integer.parseInt(provData);
					switch (provResult) {
						case 11:
							result = ProvStatusCode.RESULT_START_REPROVI;
							break;
						case 12:
							result = ProvStatusCode.RESULT_REDIRECT;
							break;
						default:
							result = ProvStatusCode.RESULT_HTML_VIEW;
							break;
					}
				} catch (NumberFormatException e) {
					// A non-numeric status string leaves result at RESULT_ERROR.
					CustomLog.WngLog(CLASSNAME, "checkConnectResult not support StatusCode = %s",
							e.getLocalizedMessage());
					break;
				}
				break;
			case 201:
			case 202:
				result = ProvStatusCode.RESULT_NOT_ACCEPT;
				break;
			case 204:
				result = ProvStatusCode.RESULT_NO_ACTION;
				break;
			// Client errors here and the server errors below both lead to the local HTTP error
			// page.
			case 400:
			case 401:
			case 403:
			case 404:
				result = ProvStatusCode.RESULT_LOCAL_HTML_VIEW;
				break;
			case 500:
			case 501:
			case 502:
			case 503:
				result = ProvStatusCode.RESULT_LOCAL_HTML_VIEW;
				break;
			default:
				result = ProvStatusCode.RESULT_ERROR;
		}

		CustomLog.DbgLog(CLASSNAME, "checkConnectResult End");
		CustomLog.VerLog(CLASSNAME, "result = %d", result);
		return result;
	}

	/**
	 * Returns false only when the body starts with BODY_URI; any other text counts as HTML. The
	 * argument must be non-null, so both callers check for null first.
	 */
	private boolean checkFileIsHtml(String html) {
		CustomLog.DbgLog(CLASSNAME, "checkFileIsHtml Start");
		boolean result = true;

		if (html.startsWith(StandardMarks.BODY_URI)) {
			CustomLog.WngLog(CLASSNAME, "checkFileIsHtml Body data error");
			result = false;
		}

		CustomLog.DbgLog(CLASSNAME, "checkFileIsHtml End result = %b", result);
		return result;
	}

	@Override
	public String onAuContentSupportRequest() {
		CustomLog.DbgLog(CLASSNAME, "onAuContentSupportRequest Start");
		String ret;
		if (mResultHttpCode < 0) {
			ret = "";
		} else {
			ret = String.valueOf(mResultHttpCode);
		}
		CustomLog.DbgLog(CLASSNAME, "onAuContentSupportRequest End");
		CustomLog.VerLog(CLASSNAME, "return = %s", ret);
		return ret;
	}

	@Override
	public void onConnectResult(int resultValue) {
		CustomLog.DbgLog(CLASSNAME, "onConnectResult Start resultValue = %d",
				resultValue);
		// Forwards with null data and httpCode 0. With resultValue 0, httpCode 0 maps to
		// RESULT_ERROR and the exception page.
		onConnectResult(resultValue, null, 0, null, null);
		CustomLog.DbgLog(CLASSNAME, "onConnectResult End");
	}

	@Override
	public void onConnectResult(final int resultValue, final String data, final int httpCode,
			final String statusCode, final String basedUrl) {
		CustomLog.DbgLog(CLASSNAME, "onConnectResult Start");
		CustomLog.VerLog(CLASSNAME, "resultValue = %d, httpCode = %d, statusCode = %s, basedUrl = %s",
				resultValue, httpCode, statusCode, basedUrl);

		// The security binding is released as soon as any result arrives; the re-provisioning and
		// redirect branches bind again on their own.
		SecurityAccess.getInstance().unbind();

		mHandler.post(new Runnable() {
			/** Override run */
			@Override
			public void run() {
                // Runs on mHandler, so all viewer calls happen on that handler's thread. A
                // resultValue of 0 goes through checkConnectResult, 2 shows the connection error page,
                // and anything else shows the exception page.
                if (resultValue == ConstDef.ActionResultValue.SUCCESS) {
					int connectResult = checkConnectResult(httpCode, statusCode);
					// Progress moves to 50% except for redirect and re-provisioning
                    if (connectResult != ProvStatusCode.RESULT_REDIRECT) {
                        if (connectResult != ProvStatusCode.RESULT_START_REPROVI) {
                            mViewer.displayProgressBarAndCircle(Viewer.Progress.PROGRESS_OF_NOTIFICATION_CONNECT_TASK);
                        }
                    }
					
                    switch (connectResult) {
						case ProvStatusCode.RESULT_HTML_VIEW:
							CustomLog.DbgLog(CLASSNAME, "onConnectResult draw html start");
							// Covers a 200 whose numeric status is neither 11 nor 12 and that has
							// no body to draw.
							if (data == null) {
								CustomLog.WngLog(CLASSNAME, "onConnectResult response body null");
								mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
							} else if (checkFileIsHtml(data)) {
								CustomLog.DbgLog(CLASSNAME, "onConnectResult draw html success");
								mViewer.drawHtmlScreen(data, basedUrl);
							} else {
								CustomLog.WngLog(CLASSNAME, "onConnectResult response body error");
								mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
							}
							break;
							
						case ProvStatusCode.RESULT_LOCAL_HTML_VIEW:
							// Stored before drawing the HTTP error page. onAuContentSupportRequest reports
							// this value.
							mResultHttpCode = httpCode;
							mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.HTTP_EXCEPTION);
							break;
							
						// For 201 and 202 the body goes to the viewer as received, without the
						// null or BODY_URI checks used in the HTML branch.
						case ProvStatusCode.RESULT_NOT_ACCEPT:
							CustomLog.DbgLog(CLASSNAME, "onConnectResult Not Checked");
							mViewer.drawHtmlScreen(data, basedUrl);
							break;
							
						// A 204 ends the flow without a page: the progress set above moves to
						// finished and the loading dialog closes.
						case ProvStatusCode.RESULT_NO_ACTION:
							CustomLog.DbgLog(CLASSNAME, "onConnectResult No Content");
							mViewer.displayProgressBarAndCircle(Viewer.Progress.PROGRESS_OF_SCREEN_DISPLAY_FIFNSH);
							mViewer.dismissProgressDialog();
							// Status returns to none, whereas requestConnection had set it to
							// connecting.
							setConnectionStatus(ConnectionStatus.STATUS_NONE);
							break;
							
						case ProvStatusCode.RESULT_START_REPROVI:
							CustomLog.InfLog("MailProviApp", "0106001");
							final SecurityAccess securityAccess = SecurityAccess.getInstance();
							// If binding cannot start, no poll is scheduled and the exception page
							// is drawn at once.
							if (securityAccess.bind() == false) {
								mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
								return;
							}
							bindWaitCounter = 0;
							// Poll until the security service is bound
							runnable = new Runnable() {
								@Override
								public void run() {
									// Checks mManager on each run; while it is null, another
									// attempt is counted.
									if (securityAccess.mManager == null) {
										bindWaitCounter++;
										// Retries every 50 ms up to 100 runs, about 5 seconds,
										// then falls through to the exception page.
										if (bindWaitCounter < ConstDef.WaitCountSecurityBind) {
											handler.postDelayed(runnable, ConstDef.WaitTimeSecurityBind);
											return;
										}
										CustomLog.ErrLog(CLASSNAME, "0106003");
									} else {
										CustomLog.DbgLog(CLASSNAME, "onConnectResult start ReProvi");
										// The field is cleared before the hook runs, so onDestroy
										// has nothing left to remove.
										runnable = null;
										// Only a non-null body that starts with BODY_URI is
										// rejected; a null body still lets re-provisioning start.
										if ((data != null) && (!checkFileIsHtml(data))) {
											CustomLog.WngLog(CLASSNAME, "onConnectResult ReProvi request body content Error");
											mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
											return;
										}
										// A true return leaves the screen to startReProvisioning.
										// This base version returns false, so the exception page is drawn
										// unless a subclass overrides it.
										if (startReProvisioning() == true) {
											return;
										}
										CustomLog.WngLog(CLASSNAME, "onConnectResult ReProvi request Error");
									}
									mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
								}
							};
							// The first check runs after one delay rather than at once, so even a
							// fast bind waits one interval.
							handler.postDelayed(runnable, ConstDef.WaitTimeSecurityBind);
							break;
							
						case ProvStatusCode.RESULT_REDIRECT:
							CustomLog.InfLog("MailProviApp", "0106002");
							final SecurityAccess redirectSecurityAccess = SecurityAccess.getInstance();
							if (redirectSecurityAccess.bind() == false) {
								mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
								return;
							}
							bindWaitCounter = 0;
							// Poll until the security service is bound
							runnable = new Runnable() {
								@Override
								public void run() {
									// Uses the same poll and attempt limit as the re-provisioning
									// branch, with its own log code on timeout.
									if (redirectSecurityAccess.mManager == null) {
										bindWaitCounter++;
										if (bindWaitCounter < ConstDef.WaitCountSecurityBind) {
											handler.postDelayed(runnable, ConstDef.WaitTimeSecurityBind);
											return;
										}
										CustomLog.ErrLog(CLASSNAME, "0106004");
									} else {
										// The body goes to requestRedirect as received, with no
										// null or BODY_URI check.
										CustomLog.DbgLog(CLASSNAME, "onConnectResult start requestRedirect");
										runnable = null;
										// The base requestRedirect returns false, which ends in
										// the exception page unless a subclass overrides it.
										if (requestRedirect(data)) {
											return;
										}
										CustomLog.WngLog(CLASSNAME, "onConnectResult Redirect request Error");
									}
									mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
								}
							};
							handler.postDelayed(runnable, ConstDef.WaitTimeSecurityBind);
							break;
							
						default:
							CustomLog.WngLog(CLASSNAME, "onConnectResult not support response code");
							mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
							break;
					} // end switch
				} else if (resultValue == ConstDef.ActionResultValue.CONNECT_ERROR) {
					CustomLog.DbgLog(CLASSNAME, "onConnectResult result connect error");
					mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.CONNECTION_EXCEPTION);
				} else {
					CustomLog.WngLog(CLASSNAME, "onConnectResult result error");
					mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
				}
			}
		});

		CustomLog.DbgLog(CLASSNAME, "onConnectResult End");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The viewer is created first because the loading dialog is shown through it; the dialog
		// stays up until a branch such as the 204 case dismisses it.
		createViewer();
		mViewer.displayProgressDialog(getString(R.string.Res_ID_MailProvi_Loading));
	}

	/** Override onDestroy */
	@Override
	public void onDestroy() {
		CustomLog.DbgLog(CLASSNAME, "onDestroy Start");
		super.onDestroy();
		// mObservationFilter is non-null only after setInitMailProviRouteSetting has registered
		// the receiver, and unregistering a receiver that was never registered throws.
		if (mObservationFilter != null) {
			unregisterReceiver(mMyProfileObserver);
		}
		if (bNetworkApiLv21) {
			CustomLog.DbgLog(CLASSNAME, "onDestroy() Build SDK >= Lollipop");
			ConnectivityManager cm
					= (ConnectivityManager) getSystemService(
					Context.CONNECTIVITY_SERVICE);

			// Each unregister has its own try, so one failing callback does not stop the rest; the
			// list is then cleared.
			for (int i = 0; i < this.netCallbackList.size(); i++) {
				try {
					cm.unregisterNetworkCallback(this.netCallbackList.get(i));
				} catch (Exception exception) {
					CustomLog.DbgLog(CLASSNAME,
							"onDestroy: unregisterNetworkCallback " +
									"error(" +
									exception + ")");
				}
			}
			this.netCallbackList.clear();
		}

		/* ルーティング設定停止 */
		if (mRouteSetting != null) {
			// Both the task and the protocol are stopped, but only for the RouteSetting currently
			// held in mRouteSetting.
			mRouteSetting.stopTask();
			mRouteSetting.stopProtocol();
		}

		/* Connector停止 */
		if (mConnector != null) {
			mConnector.stopTask();
		}

		// A pending bind poll is removed so that it cannot draw on the viewer after the activity
		// is gone.
		if (runnable != null) {
			handler.removeCallbacks(runnable);
			runnable = null;
		}

		// This is a static call, so it runs on every destroy, even when no request was sent.
		Connector.destroyServerKeyStore();
		CustomLog.DbgLog(CLASSNAME, "onDestroy End");
	}

	@Override
	public void onRouteSettingErrorResult(int resultValue) {
		CustomLog.DbgLog(CLASSNAME, "onDnsResult Start resultValue = %d",
				resultValue);

		final SecurityAccess securityAccess = SecurityAccess.getInstance();
		securityAccess.unbind();

		// The binding is released first. Error 3 shows the Wi-Fi error page, 2 the connection error
		// page, and any other value the exception page.
		if (resultValue == ConstDef.ActionResultValue.WIFI_ENABLE_ERROR) {
			mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.WIFI_ENABLE_ERROR);
		} else if (resultValue == ConstDef.ActionResultValue.CONNECT_ERROR) {
			mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.CONNECTION_EXCEPTION);
		} else {
			CustomLog.WngLog(CLASSNAME, "onDnsResult can not write table");
			mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
		}
	}

	@Override
	boolean requestConnection(String provMethod, String pamStr, Uri uri) {
		CustomLog.DbgLog(CLASSNAME, "requestConnection Start");

		if (uri.getAuthority() == null) {
			CustomLog.WngLog(CLASSNAME, "requestConnection authority nothing");
			return false;
		}

		StringBuffer url = new StringBuffer();
		url.append(uri.getScheme());
		url.append(StandardMarks.DEVIDE_MARK);
		url.append(uri.getAuthority());

		boolean isSuccess;
		if (provMethod.equalsIgnoreCase("GET")) {
			CustomLog.DbgLog(CLASSNAME, "requestConnection connect type get");
			StringBuffer urlPatam = new StringBuffer();
			urlPatam.append(uri.getPath());
			// Without parameters, no "?" is appended.
			if (pamStr != null) {
				urlPatam.append(StandardMarks.PARAM_MARK);
				urlPatam.append(pamStr);
			}
			isSuccess = mConnector.executeUrlTypeGet(url.toString(), urlPatam.toString());
		} else if (provMethod.equalsIgnoreCase("POST")) {
			CustomLog.DbgLog(CLASSNAME, "requestConnection connect type post");
			isSuccess = mConnector.executeUrlTypePost(url.toString(), uri.getPath(), pamStr);
		} else {
			CustomLog.WngLog(CLASSNAME, "requestConnection wrong send type");
			return false;
		}

		// Progress and the connecting status change only when the connector accepts the request. A
		// false return leaves them as they are and is passed back to the route callback in
		// startConnection.
		if (isSuccess != false) {
			mViewer.displayProgressBarAndCircle(Viewer.Progress.PROGRESS_OF_CONNECT_REQUEST);
			setConnectionStatus(ConnectionStatus.STATUS_CONNECTING);
		}

		CustomLog.DbgLog(CLASSNAME, "requestConnection End");
		return isSuccess;
	}

	/**
	 * Hook that receives the response body, possibly null, once the security service is bound;
	 * returning true means it has taken over the screen.
	 */
	boolean requestRedirect(String html) {
		return false;
	}

	/**
	 * Sets up routing with a completion listener supplied by the caller instead of sending a
	 * request. The connectivity receiver is registered only on the first call, guarded by
	 * mObservationFilter.
	 */
	void setInitMailProviRouteSetting(String authority,
									  RouteSettingInterface.RouteSettingCompleteInterface routeSettingCompleteListener) {
		if (mObservationFilter == null) {
			mObservationFilter = new IntentFilter();
			mObservationFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			registerReceiver(mMyProfileObserver, mObservationFilter);
		}

		/* ルーティング設定 */
		mRouteSetting = new RouteSetting(this, authority, routeSettingCompleteListener, this);
		setConnectionStatus(ConnectionStatus.STATUS_CONNECTING);
		mRouteSetting.startRouteSetting();

		if (bNetworkApiLv21) {
			CustomLog.DbgLog(CLASSNAME, "setInitMailProviRouteSetting() Build SDK >= Lollipop");
			ConnectivityManager.NetworkCallback netCallback = mRouteSetting.getNetWorkCallback();
			// A null callback is skipped, so the list holds only callbacks that need
			// unregistering.
			if (netCallback != null) this.netCallbackList.add(netCallback);
		}
	}

	@Override
	boolean startConnection(final String provMethod, final String reqParam, final Uri uri) {
		CustomLog.DbgLog(CLASSNAME, "startConnection Start");

		/* ルーティング設定 */
		mRouteSetting = new RouteSetting(this, uri.getAuthority(), new RouteSettingInterface.RouteSettingCompleteInterface() {
			@Override
			public boolean onRouteSettingComplete() {
				CustomLog.DbgLog(CLASSNAME, "onRouteSettingComplete call back start");

				if (!requestConnection(provMethod, reqParam, uri)) {
					CustomLog.WngLog(CLASSNAME, "onRouteSettingComplete Connection Error");
					return false;
				}
				return true;
			}
		}, this);
		setConnectionStatus(ConnectionStatus.STATUS_CONNECTING);
		mRouteSetting.startRouteSetting();
		if (bNetworkApiLv21) {
			CustomLog.DbgLog(CLASSNAME, "startConnection() Build SDK >= Lollipop");
			ConnectivityManager.NetworkCallback netCallback = mRouteSetting.getNetWorkCallback();
			if (netCallback != null) this.netCallbackList.add(netCallback);
		}
		CustomLog.DbgLog(CLASSNAME, "startConnection End");
		return true;
	}

	/**
	 * Hook called with no arguments after the bind poll succeeds and the body check passes;
	 * returning true means it has taken over the screen.
	 */
	boolean startReProvisioning() {
		return false;
	}
}
