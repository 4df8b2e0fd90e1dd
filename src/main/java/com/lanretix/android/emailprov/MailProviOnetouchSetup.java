/*
 * Opens the one-touch mail filter page for an optional reject address. onCreate binds
 * SecurityAccess and polls until it is ready, then mainFunc truncates and URL-encodes the address
 * and reads the filter server URI and host. It builds a Connector in an AsyncTask. On success it
 * sets up a route to the URI authority, whose completion callback sends a GET with the parameters
 * from reviseRejectAddr. Each failure draws the exception page; onDestroy unbinds, drops a pending
 * poll and cancels an unfinished task.
 */
package com.lanretix.android.emailprov;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.lanretix.android.emailprov.common.ClientTask;
import com.lanretix.android.emailprov.common.Connector;
import com.lanretix.android.emailprov.common.ConstDef;
import com.lanretix.android.emailprov.common.CustomLog;
import com.lanretix.android.emailprov.common.RouteSettingInterface;
import com.lanretix.android.emailprov.common.SecurityAccess;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * メッセージフィルタ起動モジュール
 */
public class MailProviOnetouchSetup extends MailProviConnectionBase {
	/**
	 * The URL-encoded reject address is appended after d= by reviseRejectAddr.
	 */
	private static final String URL_PARAM = "s=2&f=2&d="; 		// ONETOUCHフィルタ起動時のパラメータ
	private static final String CHARSET_UTF_8 = "UTF-8";

	private static final int REJECTADDRESS_SIZE_START = 0;
	/**
	 * Truncation happens before encoding, so the sent value can be longer; "@" becomes "%40",
	 * three characters.
	 */
	private static final int REJECTADDRESS_SIZE_MAX = 202; // 拒否アドレスの最大文字数（URLエンコード前）

	/**
	 * Empty when the intent has no reject address, otherwise truncated and URL-encoded.
	 */
	private String mRejectAddr = null; // 拒否アドレス

	private SecurityAccess securityAccess = null;
	private Handler handler = new Handler();
	private Runnable runnable = null;
	private int bindWaitCounter = 0;

	private AsyncTask<Void, Void, Boolean> mAsyncTask = null; 
	/**
	 * Set by onDestroy so onPostExecute returns without drawing or connecting.
	 */
	private boolean mCancelFlag = false;	    

	/**
	 * セキュリティサービスのバインド完了後のメイン処理
	 */
	private void mainFunc()
	{
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = getIntent();

				if (intent.hasExtra(REJECTADDR_KEY)){
					// 拒否アドレスの取得
					mRejectAddr = intent.getStringExtra(REJECTADDR_KEY);

					// 規定文字数以上はカット処理
					if (mRejectAddr.length() > REJECTADDRESS_SIZE_MAX) {
						// For example a 250-character address keeps its first 202 characters.
						mRejectAddr = mRejectAddr.substring(REJECTADDRESS_SIZE_START
								, REJECTADDRESS_SIZE_MAX);
					}

					// 拒否アドレスをURLエンコードする
					try {
						mRejectAddr = URLEncoder.encode(mRejectAddr, CHARSET_UTF_8);
					} catch (UnsupportedEncodingException e) {
						CustomLog.ErrLog("MailProviApp", "%s", "0109002");
						CustomLog.VerLog(CLASSNAME,"charset=%s",CHARSET_UTF_8);
						mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);

						securityAccess.unbind();
						return;
					}
				}
				else {
					CustomLog.DbgLog(CLASSNAME, "onCreate Not exist reject mail address");
					mRejectAddr = "";
				}

				// An absent or empty filter URI ends here with the exception page and the binding
				// released.
				mOnetouchFilterServerURL = securityAccess.getMailFilterUri();
				if(mOnetouchFilterServerURL == null || mOnetouchFilterServerURL.length() == 0)
				{
					CustomLog.WngLog(CLASSNAME, "onCreate get server data Error");
					mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
					securityAccess.unbind();
					return;
				}
				final Uri connectUri = Uri.parse(mOnetouchFilterServerURL);
				if (connectUri == null) {
					CustomLog.ErrLog("MailProviApp", "%s", "0109003");
					mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);

					securityAccess.unbind();
					return;
				}
				// Uri.getHost returns null for a URI with no host, such as a relative one, which
				// is treated as an error.
				mOnetouchFilterDomainName = connectUri.getHost();
				if (mOnetouchFilterDomainName == null) {
					CustomLog.ErrLog("MailProviApp", "%s", "0109004");
					mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);

					securityAccess.unbind();
					return;
				}
				mAsyncTask = new AsyncTask<Void, Void, Boolean>() {
					@Override
					protected Boolean doInBackground(Void... params) {
						CustomLog.DbgLog(CLASSNAME, "doInBackground");

						try{
							// The Connector is built off the main thread; any exception makes the
							// task return false.
							mConnector = new Connector(ClientTask.CONNECT_3, MailProviOnetouchSetup.this);
						}catch (Exception e){
							CustomLog.ErrLog("MailProviApp", "%s", "0109001");
							return false;
						}

						return true;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						CustomLog.DbgLog(CLASSNAME, "onPostExecute");

						if(isCancelled() || mCancelFlag == true){
							CustomLog.DbgLog(CLASSNAME, "onPostExecute is cancelled.");
							return;
						}

						// With no viewer, nothing is drawn or connected.
						if(mViewer != null){
							if(result != null && result == true){
								// Routing is set up for the URI authority (host and optional port)
								// first; the request is sent only from the completion callback.
								setInitMailProviRouteSetting(connectUri.getAuthority(), new RouteSettingInterface.RouteSettingCompleteInterface() {
									@Override
									public boolean onRouteSettingComplete() {
										CustomLog.DbgLog(CLASSNAME, "onRouteSettingComplete call back start");

										boolean result = true;

										// 接続状態へ
										if( requestConnection	("GET", 
												reviseRejectAddr(), 
												connectUri ) == false){
											CustomLog.WngLog(CLASSNAME, "dnsHandle Connection Error");

											result = false;
										}
										return result;
									}}
								 );
							}else{
								mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
							}
						}

						return;
					}
				};

				mAsyncTask.execute();				
			}
		});

		CustomLog.DbgLog(CLASSNAME, "onCreate End");			
	}

	/**
	 * 拒否アドレス付き送信用パラメータの生成
	 * 
	 * @return 送信用パラメータ
	 */
	private String reviseRejectAddr() {
		CustomLog.DbgLog(CLASSNAME, "reviseRejectAddr Start");
		StringBuffer strBuff = new StringBuffer();
		strBuff.append(URL_PARAM);
		// With an encoded address "a%40b" this yields "s=2&f=2&d=a%40b"; null gives just the
		// prefix.
		strBuff.append(mRejectAddr == null ? "" : mRejectAddr);
		CustomLog.DbgLog(CLASSNAME, "reviseRejectAddr End");
		CustomLog.VerLog(CLASSNAME, "reviseRejectAddr End ret = %s", strBuff.toString());
		return strBuff.toString();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CustomLog.DbgLog(CLASSNAME, "onCreate Start");

		// A restarted instance shows the exception page and skips binding.
		if (isRestartMailProvi){
			CustomLog.WngLog(CLASSNAME, "mail provi restart");
			mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
		}else{
			securityAccess = SecurityAccess.getInstance();
			securityAccess.setContext(this);
			if(securityAccess.bind() == false)
			{
				createViewer();
				mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
				return;
			}
			// バインド完了を50ms間隔で最大100回待機
			runnable = new Runnable()
			{
				@Override
				public void run() {
					// Polls SecurityAccess.mManager every ConstDef.WaitTimeSecurityBind until it
					// is set or the attempt count reaches ConstDef.WaitCountSecurityBind.
					if(securityAccess.mManager == null)
					{
						bindWaitCounter++;
						if(bindWaitCounter >= ConstDef.WaitCountSecurityBind)
						{
							CustomLog.ErrLog(CLASSNAME, "0109005");
							mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
						}
						else
							handler.postDelayed(runnable, ConstDef.WaitTimeSecurityBind);
					}
					else
					{
						runnable = null;
						mainFunc();
					}
				}
			};
			handler.postDelayed(runnable, ConstDef.WaitTimeSecurityBind);
		}
	}

	@Override
	public void onDestroy() {
		CustomLog.DbgLog(CLASSNAME, "onDestroy Start");

		super.onDestroy();

		// 画面遷移待機処理停止
		if(securityAccess != null)
		{
			securityAccess.unbind();
			securityAccess.setContext(null);
		}
		if(runnable != null)
		{
			handler.removeCallbacks(runnable);
			runnable = null;
		}

		// AsyncTaskの停止（実行中or未実行の場合のみ）
		if(mAsyncTask != null && mAsyncTask.getStatus() != AsyncTask.Status.FINISHED && mAsyncTask.isCancelled() == false)
		{
			CustomLog.DbgLog(CLASSNAME, "mAsyncTask stop");
			// The flag is set before cancel, so onPostExecute returns early when it checks the
			// flag.
			mCancelFlag = true;
			mAsyncTask.cancel(true);
		}

		CustomLog.DbgLog(CLASSNAME, "onDestroy End");
	}
}
