/*
 * Hosts a WebView-based provisioning screen and turns the URI requests its pages make into native
 * actions. createViewer must run after onCreate: it loads the main layout and builds the inner
 * Viewer, which wires the WebView to the JavaScript bridges, a WebViewHandler that reports page
 * start and finish back here, and the progress and title views. onUriRequest gates work on a
 * shared connection status. It refuses requests unless the status is STATUS_NONE and marks it
 * busy. Then, on the handler, it either sends a Control-mailprovi command to an overridable hook,
 * or binds SecurityAccess and polls until its manager is ready before calling startConnection.
 * Failures draw a bundled local HTML page through the same WebView, and static start flags track
 * which screens are running across instances.
 */
package com.lanretix.android.emailprov;

import android.app.Activity;
import android.content.UriMatcher;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanretix.android.emailprov.common.ActivityLifecycle;
import com.lanretix.android.emailprov.common.ConstDef;
import com.lanretix.android.emailprov.common.CustomLog;
import com.lanretix.android.emailprov.common.MailProviUtils;
import com.lanretix.android.emailprov.common.SecurityAccess;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/*
 * Web画面用Activity基底クラス
 */
class MailProviBase extends Activity implements AuContentSupport.AuContentSupportRequestListener, UriRequestListener, DialogEventInterface, WebViewHandler.RenewScreen {
	// クラス名定義
	final String CLASSNAME = this.getClass().getSimpleName();

	// URI定義する用UriMatcher
	static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	// 接続状態値定義
	static final class ConnectionStatus {
		/**
		 * Stored in mConnectionStatus: onUriRequest accepts a request only at STATUS_NONE and sets
		 * STATUS_PROCESSING itself, drawHtmlScreen sets STATUS_DRAWING and onPageFinish goes back
		 * to STATUS_NONE. STATUS_CONNECTING and STATUS_PROVISIONING are not set in this class.
		 */
		static final int STATUS_NONE = 0;
		static final int STATUS_CONNECTING = 1;
		static final int STATUS_DRAWING = 2;
		static final int STATUS_PROVISIONING = 3;
		static final int STATUS_PROCESSING = 4;
	}
	// 分岐定義
	static final class Distinctions {
		/**
		 * onUriRequest compares a request's scheme with these three values ignoring case; any
		 * other scheme is dropped and the status returns to STATUS_NONE.
		 */
		static final String MAILPROVI_DISTINCTION_SCHEMA = "Control-mailprovi";
		static final String SCHEMA_HTTP = "http";
		static final String SCHEMA_HTTPS = "https";

		static final String MAILPROVI_AUTHORITIES_PROVISETTING = "application.provisetting";
		static final String MAILPROVI_AUTHORITIES_OTHERSETTING = "application.othersetting";
		static final String MAILPROVI_AUTHORITIES_APPFINISH = "application.finish";
	}

	/**
	 * Codes that sUriMatcher returns for the three authorities; an unmatched URI gives
	 * UriMatcher.NO_MATCH and falls to the error page in onUriRequest.
	 */
	static final int PROVISETTING = 1;
	static final int OTHERSETTING = 2;
	static final int APPFINISH = 3;
	static final String REJECTADDR_KEY = "REJECT_MAIL";
	/** Added to the package name: the signature permission the manifest declares for the app's own broadcasts. */
	static final String RECEIVER_PERMISSION = ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";

	static{
		// Registered with a null path, so a URI matches only when it has one of these authorities
		// and no path; this runs once when the class loads and the matcher is shared by every
		// instance.
		sUriMatcher.addURI(Distinctions.MAILPROVI_AUTHORITIES_PROVISETTING, null, PROVISETTING);
		sUriMatcher.addURI(Distinctions.MAILPROVI_AUTHORITIES_OTHERSETTING, null, OTHERSETTING);
		sUriMatcher.addURI(Distinctions.MAILPROVI_AUTHORITIES_APPFINISH, null, APPFINISH);
	}

	// Viewerクラス参照変数定義
	Viewer mViewer = null;
	// Handler参照変数定義
	Handler mHandler = new Handler();

	// SSL表示用フラグ定義
	private boolean isSSL = false;
	// 接続状態用フラグ定義
	private int mConnectionStatus = ConnectionStatus.STATUS_NONE;
	// mailProvi再起動用フラグ定義
	boolean isRestartMailProvi = false;

	/**
	 * Self-reposting bind poll created in onUriRequest; it is kept in a field so the poll can
	 * repost the same object and onDestroy can cancel it.
	 */
	private Runnable runnable = null;
	private Handler handler = new Handler();
	/**
	 * Number of polls made so far for the current bind wait; reset to zero before each new poll
	 * begins.
	 */
	private int bindWaitCounter = 0;

	// MailProviの起動状態参照変数定義
	protected static boolean bActivity1Start = false;
	// MailProvi以外の画面の起動状態参照変数定義
	protected static boolean bActivity2Start = false;

	/**
	 * Read from the FP resource in onCreate; when true, the light device-default theme is applied.
	 */
	private boolean isFP = false;

	// ネットワーク設定用API参照変数定義
	public static boolean bNetworkApiLv21 = true;

	/**
	 * Replaced in every onCreate and released in onDestroy; drawLocalHtmlScreen passes it to
	 * MailProviUtils.isDataSaver when it chooses the connection error page.
	 */
	private ActivityLifecycle mActivityLifecycle = null;

	// 画面表示種別定義用クラス
	static final class ResourceDisplayType {
		// device_Uimが挿入されていない場合
		static final int DISPLAY_NOT_INSERT_UIM = 1;
		// device_Uimの状態エラー
		static final int DISPLAY_UIM_STATE_ERROR = 2;
	}

	/**
	 * Must run after onCreate has requested its window feature, because Viewer looks up
	 * R.id.Web_contents and other views that exist only once the main layout is set.
	 */
	void createViewer() {
		// ビューワ生成処理開始
		CustomLog.DbgLog(CLASSNAME,
				"createViewer Start");
		// レイアウト生成
		setContentView(R.layout.main);
		// WebViewクラスの生成
		mViewer = new Viewer();
		CustomLog.DbgLog(CLASSNAME,
				"createViewer End");
	}// createViewer()

	// アプリケーション初期化開始イベント
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// アプリケーション初期化開始
		CustomLog.DbgLog(CLASSNAME,
				"onCreate Start");
		super.onCreate(savedInstanceState);

		// ライフサイクル監視初期化
		if (mActivityLifecycle != null) {
			// Releases any monitor left from an earlier creation before making a new one, so two
			// monitors are not kept for the same activity.
			mActivityLifecycle.onDestory();
		}
		mActivityLifecycle = new ActivityLifecycle(getApplication(), 0);

		// Key written by onSaveInstanceState, so a recreated activity sees true and leaves the
		// shared start flag alone.
		if(savedInstanceState != null && savedInstanceState.containsKey
				("RESTART")) {
			isRestartMailProvi = savedInstanceState.getBoolean("RESTART");
		}
		// The theme has to be applied before any view is inflated, so it is set here, ahead of
		// createViewer.
		isFP = getResources().getBoolean(R.bool.FP);
		if (isFP) {
			setTheme(android.R.style.Theme_DeviceDefault_Light);
		}

		// Static and public, so each onCreate overwrites the shared value with the current
		// resource setting.
		bNetworkApiLv21 = getResources().getBoolean(R.bool.network_api_lv21);

		// 実体クラスがMailProvi以外の場合は起動フラグを設定
		if (! (this instanceof MailProvi) ) {
			CustomLog.DbgLog(CLASSNAME,
					"instanceof not MailProvi");
			// 再起動の場合はフラグ変更しない。
			if(isRestartMailProvi == false) {
				// Shared by all instances through the static field; onDestroy clears it under the
				// same restart condition.
				bActivity2Start = true;
			}
		}

		// タイトルアイコン対応
		requestWindowFeature(Window.FEATURE_LEFT_ICON);

		// requestWindowFeature above must come before setContentView, which is why the layout is
		// set only later in createViewer.
		CustomLog.DbgLog(CLASSNAME,
				"onCreate End");
	}// onCreate()

	// アプリケーション終了イベント
	@Override
	public void onDestroy() {
		CustomLog.DbgLog(CLASSNAME,
				"onDestroy Start");
		super.onDestroy();

		// ライフサイクル監視終了
		if (mActivityLifecycle != null) {
			// Released first and then nulled, so a later onCreate on this object finds nothing to
			// release.
			mActivityLifecycle.onDestory();
			mActivityLifecycle = null;
		}

		// ビューワ情報開放処理
		if (mViewer != null) {
			// レイアウト内のViewを削除
			LinearLayout viewl = findViewById(R.id.provll);
			if (viewl != null) {
				// The WebView lives inside this layout, so removing the children detaches it
				// before its cache and cookies are cleared.
				viewl.removeAllViews();
			}

			// キャッシュクリア呼び出し
			mViewer.clearCache();
			// Cookie削除呼び出し
			mViewer.removeAllCookies();
		}

		// バインド待ち処理が残っている場合は破棄
		if (runnable != null) {
			// Cancels a bind poll that is still waiting, so it cannot run startConnection or draw
			// an error page after the activity is gone.
			handler.removeCallbacks(runnable);
			runnable = null;
		}

		if (this instanceof MailProvi) {
			CustomLog.DbgLog(CLASSNAME,
					"instanceof MailProvi");
			// Cleared here for the MailProvi instance; this class never sets it to true.
			bActivity1Start = false;
		} else {
			CustomLog.DbgLog(CLASSNAME,
					"instanceof not MailProvi");
			// 再起動の場合はフラグ変更しない。
			if(isRestartMailProvi == false) {
				// A non-restart instance clears the shared flag that it set in onCreate.
				bActivity2Start = false;
			}
		}
		if ( mViewer != null ) {
			// While the duplicate-start page is showing, both shared flags are reset and the whole
			// process ends once the cleanup above is done.
			if(mViewer.LocalHtmlType == Viewer.LocalHtmlDataType.MULTIPLE_START_EXCEPTION) {
				CustomLog.DbgLog(CLASSNAME,
						"System.exit(0) called");
				bActivity1Start = false;
				bActivity2Start = false;
				System.exit(0);
			}
		}
		// アプリケーション終了処理終了
		CustomLog.DbgLog(CLASSNAME,
				"onDestroy End");
	}// onDestroy()

	// 画面一時停止イベント
	@Override
	public void onPause() {
		CustomLog.DbgLog(CLASSNAME,
				"onPause Start");
		super.onPause();

		// 多重起動エラー画面表示中の場合は終了する
		if (mViewer != null && mViewer.LocalHtmlType == Viewer.LocalHtmlDataType.MULTIPLE_START_EXCEPTION) {
			CustomLog.DbgLog(CLASSNAME,
					"onPause finish() called");
			// Leaving the duplicate-start page ends the activity, and onDestroy then exits the
			// process.
			finish();
		}

		CustomLog.DbgLog(CLASSNAME,
				"onPause End");
	}// onPause()

	// 状態保存イベント
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Written on every save, so onCreate treats any recreation from this bundle as a restart.
		super.onSaveInstanceState(outState);
		CustomLog.DbgLog(CLASSNAME,
				"onSaveInstanceState Start");
		// 再起動フラグを保存
		outState.putBoolean("RESTART", true);
	}// onSaveInstanceState()

	/*
	 * (非 Javadoc)
	 * @see com.lanretix.android.emailprov.DialogEventInterface#onDialogCanceled()
	 */
	@Override
	public void onDialogCanceled() {
		// Cancelling the dialog closes the whole activity instead of returning to the page.
		CustomLog.DbgLog(CLASSNAME,
				"onDialogCanceled Start");

		// アプリケーション終了設定
		finish();

		CustomLog.DbgLog(CLASSNAME,
				"onDialogCanceled End");
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Steps back through the WebView history first, and closes the activity only when there is
		// no earlier page.
		if (mViewer.canGoBack()) {
			mViewer.goBack();
		} else {
			// アプリケーションを終了する
			finish();
		}
	}

	/*
	 * (非 Javadoc)
	 * @see com.lanretix.android.emailprov.WebViewHandler.RenewScreen#onPageFinish(android.webkit.WebView, java.lang.String)
	 */
	@Override
	public void onPageFinish(final WebView view, String requestUrl) {
		// Called through WebViewHandler when a page has loaded. It sets the bar to 100 and shows
		// the SSL or plain title icon from the flag setSSLStatus last stored. It then removes the
		// dialog and frees the status, so onUriRequest accepts the next request.
		CustomLog.DbgLog(CLASSNAME,
				"onPageFinish Start");
		// --[HT_LOG]----------------------------------------------------------------
		CustomLog.VerLog(CLASSNAME,
				"view = %s, requestUrl = %s", view, requestUrl);
		// --------------------------------------------------------------------------

		// プログレスバー&進捗アイコンを削除(進捗率：100%)
		mViewer.displayProgressBarAndCircle(Viewer.Progress.PROGRESS_OF_SCREEN_DISPLAY_FIFNSH);

		// URLバーのアイコン表示
		mViewer.displayTitleIcon(getSSLStatus());

		// コンテンツの表示が完了後にダイアログを削除する
		mViewer.dismissProgressDialog();

		// コンテンツの接続状態を未接続に設定
		setConnectionStatus(ConnectionStatus.STATUS_NONE);

		CustomLog.DbgLog(CLASSNAME,
				"onPageFinish End");
	}

	/*
	 * (非 Javadoc)
	 * @see com.lanretix.android.emailprov.WebViewHandler.RenewScreen#onPageStart(android.webkit.WebView, java.lang.String, android.graphics.Bitmap)
	 */
	@Override
	public void onPageStart(WebView view, String requestUrl , Bitmap icon) {
		// Called through WebViewHandler when a page begins loading; it moves the progress bar to
		// 75.
		CustomLog.DbgLog(CLASSNAME,
				"onPageStart Start");
		// --[HT_LOG]----------------------------------------------------------------
		CustomLog.VerLog(CLASSNAME,
				"view = %s, requestUrl = %s, icon = %s", view, requestUrl, icon);
		// --------------------------------------------------------------------------

		// プログレスダイアログ表示(進捗率：75%)
		mViewer.displayProgressBarAndCircle(Viewer.Progress.PROGRESS_OF_SCREEN_DISPLAY_START);

		CustomLog.DbgLog(CLASSNAME,
				"onPageStart End");
	}

	/**
	 * 画面表示種別に応じたエラー画面を表示する
	 * 終了ボタン押下でActivityを終了する
	 */
	public void drawResouceDisplay(int resourceDisplayType) {

		// --[HT_LOG]----------------------------------------------------------------
		CustomLog.DbgLog(CLASSNAME,
						 "drawResouceDisplay start ResourceDisplayType: %d",
						 resourceDisplayType);
		// --------------------------------------------------------------------------

		switch (resourceDisplayType) {
			// Replaces the whole content view, so the WebView layout is no longer shown under
			// either error layout.
			case ResourceDisplayType.DISPLAY_NOT_INSERT_UIM:
				setContentView(R.layout.not_insert_uim);

				// フォーカスを設定し、キーイベントがこのViewのインスタンスに送られるようにする
				Button finishButton = findViewById(R.id.FinishButton);
				finishButton.setFocusable(true);
				finishButton.setFocusableInTouchMode(true);
				// In touch mode requestFocus fails unless the view is focusable in touch mode, so
				// both flags are set first and requestFocusFromTouch is the fallback that forces
				// focus.
				if (! finishButton.requestFocus()) {
					finishButton.requestFocusFromTouch();
				}

				//	Finish Buttonを設定
				finishButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CustomLog.DbgLog(CLASSNAME, "notInsertUim onClick FinishButton");

						//	使用完了
						finish();
					}
				});
				break;
			// Same focus and finish handling as the case above, with the UIM state error layout.
			case ResourceDisplayType.DISPLAY_UIM_STATE_ERROR:
				setContentView(R.layout.uim_state_error);

				// フォーカスを設定し、キーイベントがこのViewのインスタンスに送られるようにする
				Button finishErrorButton = findViewById(R.id.FinishButton);
				finishErrorButton.setFocusable(true);
				finishErrorButton.setFocusableInTouchMode(true);
				if (! finishErrorButton.requestFocus()) {
					finishErrorButton.requestFocusFromTouch();
				}

				//	Finish Buttonを設定
				finishErrorButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CustomLog.DbgLog(CLASSNAME, "uimStateError onClick FinishButton");

						//	使用完了
						finish();
					}
				});
				break;
			default:
				CustomLog.WngLog(CLASSNAME,
						 "drawResouceDisplay ResourceDisplayType error :%d",
						 resourceDisplayType);

				// Any other type falls back to the generic local exception page in the WebView,
				// which is still shown.
				mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
		}
	}

	/*
	 * java Script > Java間通信
	 * (非 Javadoc)
	 * @see com.lanretix.android.emailprov.AuContentSupport.AuContentSupportRequestListener#onAuContentSupportRequest()
	 */
	@Override
	public String onAuContentSupportRequest() {
		// Base answer handed back to the page's script through the auContentSupport bridge;
		// subclasses may override it.
		return "";
	}

	/*
	 * URI要求受信処理
	 * (非 Javadoc)
	 * @see com.lanretix.android.emailprov.UriRequestListener#onUriRequest(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void onUriRequest(final String reqUri, final String reqType, final String reqData) {
		// Entry point for requests from the page; the status check runs on the caller's thread,
		// while the real work is posted to mHandler.
		CustomLog.DbgLog(CLASSNAME,
				"onUriRequest Start");
		// --[HT_LOG]----------------------------------------------------------------
		CustomLog.VerLog(CLASSNAME,
				"requestUri = %s sendType = %s sendData = %s", reqUri, reqType, reqData);
		// --------------------------------------------------------------------------

		if (ConnectionStatus.STATUS_NONE != getConnectionStatus()) {
			CustomLog.DbgLog(CLASSNAME,
					"onUriRequest MailProvi already connecting");
			return;
		}
		// Set before posting, so the check above drops a second request that arrives while the
		// first is still waiting in the queue.
		setConnectionStatus(ConnectionStatus.STATUS_PROCESSING);

		// UIハンドラ取得
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Null arguments lead to the error page; the status then leaves STATUS_PROCESSING
				// only through drawHtmlScreen and onPageFinish.
				if (reqUri == null || reqType == null) {
					// --[HT_LOG]-------------------------------------------------------
					CustomLog.WngLog(CLASSNAME, "onUriRequest param Null Pointer Error");
					// -----------------------------------------------------------------
					mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
					return;
				}

				// An empty URI is not an error: the request is ignored and the status is freed at
				// once.
				if (reqUri.length() == 0) {
					CustomLog.DbgLog(CLASSNAME,
							"onUriRequest nothing");
					setConnectionStatus(ConnectionStatus.STATUS_NONE);
					return;
				}

				// URIスキーマ解析処理開始
				Uri uri = Uri.parse(reqUri);
				// Uri.parse does not validate, so a string without a scheme part yields a null
				// scheme, which is handled below.
				String schema = uri.getScheme();

				if(schema == null) {
					// --[HT_LOG]-------------------------------------------------------
					CustomLog.WngLog(CLASSNAME,
							"onUriRequest schema Null Pointer Error");
					// -----------------------------------------------------------------
					// エラー画面表示
					mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
				} else if (schema.equalsIgnoreCase(Distinctions.MAILPROVI_DISTINCTION_SCHEMA)) {
					switch (sUriMatcher.match(uri)) {
						case PROVISETTING:
							CustomLog.DbgLog(CLASSNAME,
									"onUriRequest provisetting");

							// Overridable hook; the base version returns false, so without an
							// override the error page is drawn.
							if (!startInitProvisioning()) {
								// エラー画面表示
								mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
								return;
							}
							break;
						case OTHERSETTING:
							CustomLog.DbgLog(CLASSNAME,
									"onUriRequest othersetting");

							if (!startOtherSetting()) {
								// エラー画面表示
								mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
								return;
							}
							break;
						case APPFINISH:
							CustomLog.DbgLog(CLASSNAME,
									"onUriRequest finish application");

							// Closes the activity without resetting the status, since no further
							// request is expected.
							finish();
							break;
						default:
							// --[HT_LOG]-------------------------------------------------------
							CustomLog.WngLog(CLASSNAME,
									"onUriRequest domain not distinction Error");
							// -----------------------------------------------------------------
							// エラー画面表示
							mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
							return;
					}
				} else if (schema.equalsIgnoreCase(Distinctions.SCHEMA_HTTP)
						   || schema.equalsIgnoreCase(Distinctions.SCHEMA_HTTPS)) {
					// SecurityMain接続用インスタンス生成
					final SecurityAccess securityAccess = SecurityAccess.getInstance();
					// A bind that cannot start fails at once; otherwise the service connects
					// asynchronously, and mManager stays null until it does.
					if (!securityAccess.bind()) {
						// エラー画面表示
						mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);

						return;
					}

					// バインド完了まで50ms間隔で最大100回待つ
					bindWaitCounter = 0;
					// Each run checks mManager. While it is null, the run counts and reposts
					// itself after WaitTimeSecurityBind; once the limit is reached it logs an
					// error and shows the error page.
					runnable = new Runnable() {
						@Override
						public void run() {
							if(securityAccess.mManager == null){
								bindWaitCounter++;
								// The count is raised before it is compared, so the limit equals
								// the total number of checks: with a limit of 3, checks one and
								// two repost and the third gives up.
								if (bindWaitCounter < ConstDef.WaitCountSecurityBind) {
									handler.postDelayed(runnable, ConstDef.WaitTimeSecurityBind);
									return;
								} else {
									CustomLog.ErrLog(CLASSNAME, "0105003");
								}
							} else {
								// Clears the field before connecting, so onDestroy has nothing
								// left to cancel and a later request can build a new poll.
								runnable = null;
								CustomLog.DbgLog(CLASSNAME,
										"onConnectResult start requestRedirect");
								// startConnection is an overridable hook; a false result, like a
								// timeout, ends at the error page below.
								if (startConnection(reqType, reqData, uri)) {
									// リクエスト接続・受理成功
									return;
								}
							}
							// エラー画面表示
							mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
						}
					};
					// The first check is delayed as well, so the bind gets one full interval
					// before the first look.
					handler.postDelayed(runnable, ConstDef.WaitTimeSecurityBind);
				} else {
					CustomLog.DbgLog(CLASSNAME,
							"onUriRequest not support schema");
					// Unknown schemes are ignored quietly, and the status is freed so the next
					// request can proceed.
					setConnectionStatus(ConnectionStatus.STATUS_NONE);
				}
			}
		});
		CustomLog.DbgLog(CLASSNAME,
				"onUriRequest End");
	}

	/**
	 * その他設定開始処理
	 * @return 成功/失敗
	 */
	boolean startOtherSetting() {
		// Base hook; returning false tells onUriRequest to draw the error page.
		return false;
	}

	/**
	 * 初期プロビジョニング開始処理
	 * @return 成功/失敗
	 */
	boolean startInitProvisioning() {
		// Base hook; returning false tells onUriRequest to draw the error page.
		return false;
	}

	/**
	 * 接続開始処理
	 * @return 成功/失敗
	 */
	boolean startConnection(final String reqType, final String reqData, final Uri uri) {
		// Base hook; the bind poll in onUriRequest calls it and shows the error page when it
		// returns false.
		return false;
	}

	/**
	 * 接続要求処理
	 * @return 成功/失敗
	 */
	boolean requestConnection(final String reqType, final String reqData, final Uri uri) {
		// Base hook returning false; it is not called anywhere in this class.
		return false;
	}

	/**
	 * Read by onUriRequest to refuse overlapping requests; see ConnectionStatus for where each
	 * value is set.
	 */
	void setConnectionStatus(int status) {
		mConnectionStatus = status;
	}

	int getConnectionStatus() {
		return mConnectionStatus;
	}

	/**
	 * Public setter; drawLocalHtmlScreen resets the flag to false, and onPageFinish reads it to
	 * choose the title icon.
	 */
	public void setSSLStatus(boolean isSSLStatus) {
		isSSL = isSSLStatus;
	}

	boolean getSSLStatus() {
		return isSSL;
	}

	// Webview呼出しViewerクラス定義
	class Viewer {
		// クラス名定義
		private final String CLASSNAME = Viewer.class.getSimpleName();
		// Webビューワクラス参照変数定義
		private WebViewer mWebViewer = null;
		// プログレスビュークラス参照変数定義
		private ProgressViewer mProgressViewer = null;
		// WebViewHandlerクラス参照変数定義
		private WebViewHandler mWebViewHandler = null;
		// 表示中のローカルHTML種別
		public int LocalHtmlType = LocalHtmlDataType.NOT_SELECTED;

		// ローカルのhtmlデータ指定定数
		final class LocalHtmlDataType {
			/**
			 * Selects the page that drawLocalHtmlScreen loads and is stored in LocalHtmlType;
			 * MULTIPLE_START_EXCEPTION also makes onPause finish and onDestroy exit the process.
			 */
			static final int CONNECTION_EXCEPTION = 1;
			static final int NO_UIM_EXCEPTION = 2;
			static final int EXCEPTION = 3;
			static final int MULTIPLE_START_EXCEPTION = 4;
			static final int START_PROVI = 5;
			static final int DURING_PROVI = 6;
			static final int ROAMING_EXCEPTION = 7;
			static final int OTHER_SETTING = 8;
			static final int HTTP_EXCEPTION = 9;
			static final int OUT_OF_CONNECTION = 10;
			static final int WIFI_ENABLE_ERROR = 11;
			static final int PLEASE_WAITTING = 12;
			static final int AIRPLANE_MODE = 13;
			/**
			 * Default before any local page has been drawn; drawLocalHtmlScreen records this value
			 * but draws nothing for it.
			 */
			static final int NOT_SELECTED = 99;
		}

		// プログレスバーに設定する進捗率
		final class Progress {
			/**
			 * Percentages passed to ProgressViewer; a page start shows 75 and a page finish 100.
			 */
			static final int PROGRESS_OF_NOT_CONNECT_REQUEST = 0;
			static final int PROGRESS_OF_SET_CERTIFICATE = 12;
			static final int PROGRESS_OF_CONNECT_REQUEST = 25;
			static final int PROGRESS_OF_NOTIFICATION_CONNECT_TASK = 50;
			static final int PROGRESS_OF_SCREEN_DISPLAY_START = 75;
			static final int PROGRESS_OF_SCREEN_DISPLAY_FIFNSH = 100;
		}

		// 文字コード(UTF-8)定数
		private static final String CHARSET_UTF_8 = "UTF-8";

		/**
		 * Reads the whole stream as UTF-8 text into a char array, and flushes the array to the
		 * result whenever it holds at least ACCUMULATOR_SIZE chars or the stream ends. Example:
		 * reads of 3000 then 2000 chars give an offset of 5000, which is appended and reset to 0.
		 * A read starts only while the offset is below 4096, so the offset never passes
		 * BUFFER_SIZE and each requested length is positive.
		 */
		private String dataDownload(InputStream in) throws IOException {
			// InputStream -> String変換処理開始
			CustomLog.DbgLog(CLASSNAME, "dataDownload Start");

			// --[HT_LOG]----------------------------------------------------------------
			CustomLog.VerLog(CLASSNAME,
					"InputStream = %s", in);
			// --------------------------------------------------------------------------

			StringBuffer buf = new StringBuffer();
			BufferedReader br = null;

			try{
				// Opening by charset name throws the checked encoding exception, which is
				// rewrapped here as an IOException so callers handle a single failure type.
				br = new BufferedReader(new InputStreamReader(in,CHARSET_UTF_8));
			}catch (UnsupportedEncodingException e) {
				CustomLog.ErrLog("MailProviApp", "0105001");
				throw new IOException("dataDownload unsupported encoding Exception error");
			}

			// バッファーサイズ
			int BUFFER_SIZE = 8192;
			// 蓄積サイズの閾値
			int ACCUMULATOR_SIZE = 4096;
			// 読み込まれた数値
			int length = 0;
			// 蓄積済み文字数
			int offset = 0;
			// 読み込んだHTML文字列格納用
			char cbuf[] = new char[BUFFER_SIZE];
			// 読み取れるデータがある間
			while (length != -1) {
				// A read failure is logged and rethrown as a new IOException; drawLocalHtmlScreen
				// catches it and draws nothing.
				try {
					// RESPONSEバッファ受信監視
					length = br.read(cbuf, offset, BUFFER_SIZE - offset);
				} catch (IOException e) {
					CustomLog.ErrLog("MailProviApp", "0105002");
					throw new IOException("dataDownload input stream io error");
				}
				// -1 marks the end of the stream and must not be added to the count.
				if (length != -1) {
					offset += length;
				}
				// 蓄積量が閾値未満で、まだ読み取れる場合は読み込みを継続
				if (length != -1 && offset < ACCUMULATOR_SIZE)
					continue;

				// Runs both at the threshold and at the end of the stream, so the last partial
				// block is kept too.
				buf.append(cbuf, 0, offset);
				offset = 0;
			}

			// InputStream -> String変換処理終了
			CustomLog.DbgLog(CLASSNAME, "dataDownload End");
			return buf.toString();
		}

		// Viewerクラスインスタンス化メソッド定義
		Viewer() {
			// WebViewクラスを生成
			WebView webView = findViewById(R.id.Web_contents);
			
			// JavaScriptを動作可能にする
			webView.getSettings().setJavaScriptEnabled(true);
			
			// JavaScriptでクライアントのFormに接触する際の名称：FormKickerを取得、インスタンスを生成
			webView.addJavascriptInterface(new FormKicker(MailProviBase.this), "FormKicker");
			// Pages loaded in this WebView reach these objects by the names given here; both
			// receive this activity, which implements the listener interfaces they are handed.
			webView.addJavascriptInterface(new AuContentSupport(MailProviBase.this), "auContentSupport");

			// WebViewにフォーカスが設定されないようにする
			webView.getSettings().setNeedInitialFocus(false);

			// WebViewClientにWebViewHandlerを登録
			mWebViewHandler = new WebViewHandler(MailProviBase.this, MailProviBase.this);
			// The activity is passed in both arguments; it implements RenewScreen, whose
			// onPageStart and onPageFinish update the progress and the status.
			webView.setWebViewClient(mWebViewHandler);

			// WebViewerクラスを生成
			mWebViewer = new WebViewer(getWindow(), webView);
			// プログレスビュークラスを生成
			mProgressViewer = new ProgressViewer(MailProviBase.this, getWindow(), MailProviBase.this);
		}

		// HTML画面描画メソッド定義
		void drawHtmlScreen(String responseData, String baseUrl) {
			// WEB画面 描画開始
			CustomLog.DbgLog(CLASSNAME,
					"drawHtmlscreen Start");
			// --[HT_LOG]----------------------------------------------------------------
			CustomLog.VerLog(CLASSNAME,
							 "baseUrl = %s", baseUrl);
			// --------------------------------------------------------------------------

			mWebViewer.drawHtmlscreen(responseData, baseUrl);

			// コンテンツの接続状態を画面描画中に設定
			setConnectionStatus(ConnectionStatus.STATUS_DRAWING);

			// WEB画面 描画終了
			CustomLog.DbgLog(CLASSNAME,
					"drawHtmlscreen End");
		}

		// ローカルHTML描画メソッド定義
		void drawLocalHtmlScreen(int type) {
			// WEB画面 描画開始
			CustomLog.DbgLog(CLASSNAME,
					"drawLocalHtmlscreen Start screenNumber = %d", type);

			// Exactly one raw resource is opened for each listed type; NOT_SELECTED and unlisted
			// values leave it null.
			InputStream in = null;
			// Recorded before loading, so even a type that draws nothing changes what onPause and
			// onDestroy see.
			LocalHtmlType = type;

			// 引数のtypeの値に応じてファイルのInputStreamを取得
			switch (type) {
				case LocalHtmlDataType.EXCEPTION:
					in = getResources().openRawResource(R.raw.exception);
					break;
				case LocalHtmlDataType.CONNECTION_EXCEPTION:
					// A connection failure shows a data saver page instead when MailProviUtils
					// reports that data saver is on.
					if(MailProviUtils.isDataSaver(MailProviBase.this,
							mActivityLifecycle)) {
						in = getResources().openRawResource(
								R.raw.datasaverexception);
					} else {

						in = getResources().openRawResource(
								R.raw.connectexception);
					}
					break;
				case LocalHtmlDataType.MULTIPLE_START_EXCEPTION:
					in = getResources().openRawResource(R.raw.multiplestartexception);
					break;
				case LocalHtmlDataType.START_PROVI:
					in = getResources().openRawResource(R.raw.start_provi);
					break;
				case LocalHtmlDataType.DURING_PROVI:
					in = getResources().openRawResource(R.raw.during_provi);
					break;
				case LocalHtmlDataType.NO_UIM_EXCEPTION:
					in = getResources().openRawResource(R.raw.notuimexception);
					break;
				case LocalHtmlDataType.ROAMING_EXCEPTION:
					in = getResources().openRawResource(R.raw.roamingexception);
					break;
				case LocalHtmlDataType.OTHER_SETTING:
					in = getResources().openRawResource(R.raw.othersetting);
					break;
				case LocalHtmlDataType.HTTP_EXCEPTION:
					in = getResources().openRawResource(R.raw.httpexception);
					break;
				case LocalHtmlDataType.OUT_OF_CONNECTION:
					in = getResources().openRawResource(R.raw.outofconnection);
					break;
				case LocalHtmlDataType.WIFI_ENABLE_ERROR:
					in = getResources().openRawResource(R.raw.wifienabledexception);
					break;
				case LocalHtmlDataType.PLEASE_WAITTING:
					in = getResources().openRawResource(R.raw.pleasewaiting);
					break;
				case LocalHtmlDataType.AIRPLANE_MODE:
					in = getResources().openRawResource(R.raw.airplaneexception);
					break;
				case LocalHtmlDataType.NOT_SELECTED:
					break;
			}
			// Returns without touching the connection status, which stays at whatever the caller
			// set.
			if (in == null) {
				CustomLog.WngLog(CLASSNAME,
						"drawLocalHtmlScreen Data is null");
				return;
			}
			CustomLog.DbgLog(CLASSNAME,
					"drawLocalHtmlscreen End");
			// Local pages are not loaded over SSL, so the title icon shown at page finish is the
			// plain one.
			setSSLStatus(false);

			try {
				// HTMLを描画
				drawHtmlScreen(dataDownload(in), null);
			} catch (IOException e) {
				// --[HT_LOG]-------------------------------------------------------
				CustomLog.DbgLog(CLASSNAME,
						"drawLocalHtmlscreen IOException.");
				// -----------------------------------------------------------------
			} finally {
				try {
					// in is known to be non-null here; a close failure is only logged, since the
					// text has already been drawn or has failed.
					in.close();
				} catch (IOException e) {
					CustomLog.DbgLog(CLASSNAME, "drawLocalHtmlscreen close failed.");
				}
			}
		}

		/**
		 * Called from onPageFinish once the content is visible.
		 */
		void dismissProgressDialog() {
			CustomLog.DbgLog(CLASSNAME,
					"dismissProgressDialog Start");
			// プログレス解除
			mProgressViewer.dismissProgressDialog();
			CustomLog.DbgLog(CLASSNAME,
					"dismissProgressDialog End");
		}

		void displayProgressDialog(String message) {
			CustomLog.DbgLog(CLASSNAME,
					"displayProgressDialog Start");
			// --[HT_LOG]----------------------------------------------------------------
			CustomLog.VerLog(CLASSNAME,
							 "message = %s", message);
			// --------------------------------------------------------------------------
			// プログレスダイアログ表示
			mProgressViewer.displayProgressDialog(message);
			CustomLog.DbgLog(CLASSNAME,
					"displayProgressDialog End");
		}

		/**
		 * Sets the bar and icon to a Progress percentage; onPageStart passes 75 and onPageFinish
		 * 100.
		 */
		void displayProgressBarAndCircle(int progress) {
			CustomLog.DbgLog(CLASSNAME,
					"displayProgressBarAndCircle Start progress = %d", progress);
			// プログレスバー&進捗アイコン表示
			mProgressViewer.displayProgressBarAndCircle(progress);
			CustomLog.DbgLog(CLASSNAME,
					"displayProgressBarAndCircle End");
		}

		/**
		 * Called from onDestroy together with removeAllCookies, so WebView data does not outlive
		 * the activity.
		 */
		void clearCache() {
			CustomLog.DbgLog(CLASSNAME,
					"clearCache Called");

			mWebViewer.clearCache();
		}

		/**
		 * Cookie削除メソッド
		 */
		void removeAllCookies() {
			CustomLog.DbgLog(CLASSNAME,
					"removeAllCookies Called");

			// A null callback means completion is not reported; flush then writes the cleared
			// store to persistent storage.
			CookieManager.getInstance().removeAllCookies(null);
			CookieManager.getInstance().flush();
		}

		// URLバー部分へのアイコン表示メソッド
		void displayTitleIcon(boolean isSSL) {
			CustomLog.DbgLog(CLASSNAME,
					"displayTitleIcon Start");
			// --[HT_LOG]----------------------------------------------------------------
			CustomLog.VerLog(CLASSNAME,
							 "isSsl = %b", isSSL);
			// --------------------------------------------------------------------------
			mWebViewer.displayTitleIcon(isSSL);
			CustomLog.DbgLog(CLASSNAME,
					"displayTitleIcon End");
		}

		boolean canGoBack() {
			// Returns false before the WebViewer exists, so onBackPressed then finishes the
			// activity.
			return mWebViewer != null && mWebViewer.canGoBack();
		}

		void goBack() {
			// Does nothing if no WebViewer has been built.
			if (mWebViewer != null) {
				mWebViewer.goBack();
			}
		}

	}
}//MailProviBase
