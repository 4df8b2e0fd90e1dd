/*
 * Runs first-time or recovery provisioning in a WebView screen. onCreate picks START_PROVI or
 * RE_PROVI from the launching intent's action, then either draws a start screen (when the FP
 * resource flag is set) or calls startInitProvisioning directly, which draws the in-progress local
 * page and raises isViewProvDuring. When that page finishes loading, onPageFinish binds
 * DmcService, registers a receiver for its broadcasts and starts the service with INIT_PROVI and
 * the chosen kind. The receiver shows the HTML the service sends and releases the binding and
 * receiver on the end notice. onDestroy sends CANCEL_PROVI and releases anything still held.
 */
package com.lanretix.android.emailprov;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.webkit.WebView;

import com.lanretix.android.emailprov.common.CustomLog;
import com.lanretix.android.emailprov.dmc.DmcService;

/**
 *  端末初期設定画面
 */
public class MailProviInitSetting extends MailProviBase {
	/**
	 * Only these two actions start provisioning; a null or any other action leads to the exception
	 * screen.
	 */
	private static final String ACTION_PROV_SETTING = "emailprov.action.PROV_SETTING";			// PROV_SETTING
	private static final String ACTION_REPROV_SETTING = "emailprov.action.REPROV_SETTING";		// REPROV_SETTING

	/**
	 * Non-null from service setup in onPageFinish until the end notice or onDestroy, so it also
	 * marks that the service is still bound and must be unbound once.
	 */
	private ServiceConnection mServiceConnection = null;
	/**
	 * True only between startInitProvisioning and the next onPageFinish, which then starts the
	 * service instead of running the base page handling.
	 */
	private boolean isViewProvDuring = false;

	/**
	 * Replaced in the onCreate runnable from the intent action and sent to the service as
	 * PROVI_KIND.
	 */
	private int mStartProviStatus = DmcService.START_PROVI;

	private DmcServiceReceiver mBroadcastReceiver = null;
	/**
	 * Receives only broadcasts with DmcService.FILTER_NAME, which carry the PROVI_NOTIFY codes
	 * handled by DmcServiceReceiver.
	 */
	private IntentFilter mIntentFilter = new IntentFilter(DmcService.FILTER_NAME);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		CustomLog.DbgLog(CLASSNAME, "onCreate Start");
		
		super.onCreate(savedInstanceState);

		createViewer();

		// A restarted instance shows the exception page and does not resume provisioning.
		if (isRestartMailProvi){
			CustomLog.WngLog(CLASSNAME, "mail provi restart");
			mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
		}else{
			mViewer.displayProgressDialog(getString(R.string.Res_ID_MailProvi_Loading));
			// Intent handling is posted to mHandler, so it runs after onCreate returns, with the
			// progress dialog already shown.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					CustomLog.DbgLog(CLASSNAME, "onCreate run start");

					Intent intent = getIntent();
					String action = intent.getAction();

					CustomLog.VerLog(CLASSNAME,"Incoming action value = %s", action);
					if (action == null) {
						CustomLog.WngLog(CLASSNAME, "onCreate Action Value Null Pointer Error");
						mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
						return;
					}
					else if (action.equals(ACTION_PROV_SETTING)){
						mStartProviStatus = DmcService.START_PROVI;		// 初回認証
					}
					else if (action.equals(ACTION_REPROV_SETTING)){
						mStartProviStatus = DmcService.RE_PROVI;	// 復旧認証
					}
					else{
						// 上記以外はありえない
						mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
						return;
					}

					// With FP true the START_PROVI local screen is drawn and the dialog is left
					// up; otherwise the dialog is dismissed and provisioning starts at once.
					if (getResources().getBoolean(R.bool.FP)){
						mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.START_PROVI);
					}
					else{
						// ProgressDialog表示抑制用処理
						mViewer.dismissProgressDialog();

						// 初回認証処理振り分け画面出力処理
						startInitProvisioning();
					}

					CustomLog.DbgLog(CLASSNAME, "onCreate run end");
				}
			});
		}

		CustomLog.DbgLog(CLASSNAME, "onCreate End");
	}

	@Override
	public void onDestroy() {
		CustomLog.DbgLog(CLASSNAME, "onDestroy Start");

		super.onDestroy();

		// DmcServiceを停止する
		if (mServiceConnection != null) {
			// CANCEL_PROVI is delivered through startService before unbinding, so the service is
			// told to abandon a provisioning still running.
			Intent dmcServiceIntent = new Intent(this, DmcService.class);
			dmcServiceIntent.putExtra(DmcService.PROVI_ACTION, DmcService.CANCEL_PROVI);
			startService(dmcServiceIntent);
			unbindService(mServiceConnection);
		}

		// The receiver is registered only in onPageFinish, so null means it was never registered
		// or the end notice already released it.
		if (mBroadcastReceiver != null){
			unregisterReceiver(mBroadcastReceiver);
		}

		mServiceConnection = null;
		mBroadcastReceiver = null;

		CustomLog.DbgLog(CLASSNAME, "onDestroy End");
	}

	@Override
	public void onPageFinish(WebView view, String url){
		CustomLog.DbgLog(CLASSNAME, "onPageFinish Start");
		CustomLog.VerLog(CLASSNAME, "view = %s, requestUrl = %s", view, url);

		Intent intent = new Intent(this, DmcService.class);

		// True here means this is the DURING_PROVI page drawn by startInitProvisioning finishing
		// its load.
		if(isViewProvDuring == false){
			// 親クラス処理
			super.onPageFinish(view, url);
		}else{
			// プロビジョニング中→Serviceの開始
			try {
				// The callbacks are empty; the connection only holds the BIND_AUTO_CREATE binding
				// so it can be released later.
				mServiceConnection = new ServiceConnection() {
					@Override
					public void onServiceConnected(ComponentName name, IBinder service) {
					}
					@Override
					public void onServiceDisconnected(ComponentName name) {
					}
				};

				// DMCサービスからの通知を受け取るようにBroadcastReceiverを登録する
				// Other apps' broadcasts do not reach it: not exported from Android 13, and before
				// that only senders holding the app's own signature permission.
				mBroadcastReceiver = new DmcServiceReceiver();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					registerReceiver(mBroadcastReceiver, mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
				} else {
					registerReceiver(mBroadcastReceiver, mIntentFilter, getPackageName() + RECEIVER_PERMISSION, null);
				}

				// On bind failure the exception page is shown and the flag is cleared, so later
				// page loads use the base handling.
				if (bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE) == false){
					CustomLog.WngLog(CLASSNAME, "onPageFinish bindService failed");
					CustomLog.ErrLog(CLASSNAME, "0108001");

					mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
					isViewProvDuring = false;
					
					return;
				}
			}
			catch(IllegalArgumentException e) {
				CustomLog.WngLog(CLASSNAME, "onPageFinish IllegalArgumentException = %s", e.getLocalizedMessage());
				mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
				isViewProvDuring = false;
				return;
			}
			catch(SecurityException e) {
				CustomLog.WngLog(CLASSNAME, "onPageFinish SecurityException = %s", e.getLocalizedMessage());
				mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
				isViewProvDuring = false;
				return;
			}

			// ProgressBar ステータス"25%(接続中)"
			mViewer.displayProgressBarAndCircle(Viewer.Progress.PROGRESS_OF_CONNECT_REQUEST);

			// 接続状況更新(接続中)
			setConnectionStatus(ConnectionStatus.STATUS_PROVISIONING);

			// DMCサービスへの要求
			intent.putExtra(DmcService.PROVI_ACTION, DmcService.INIT_PROVI);
			// Carries START_PROVI or RE_PROVI, as chosen from the intent action in onCreate.
			intent.putExtra(DmcService.PROVI_KIND,mStartProviStatus);
			startService(intent);

			// Cleared so the HTML pages the service sends next go through the base class handlers.
			isViewProvDuring = false;
		}
		CustomLog.DbgLog(CLASSNAME, "onPageFinish End");
	}

	@Override
	public void onPageStart(WebView view, String url, Bitmap favicon) {
		CustomLog.DbgLog(CLASSNAME, "onPageStart Start");
		CustomLog.VerLog(CLASSNAME, "view = %s, requestUrl = %s, icon = %s", view, url, favicon);

		// While the DURING_PROVI page loads, base page-start handling is skipped, matching
		// onPageFinish.
		if(isViewProvDuring == false){
			// 親クラス処理
			super.onPageStart(view, url, favicon);
		}
		CustomLog.DbgLog(CLASSNAME, "onPageStart End");
	}

	@Override
	boolean startInitProvisioning() {
		CustomLog.DbgLog(CLASSNAME, "startInitProvisioning Start");

		// The service is started from onPageFinish when this page finishes loading, which reads
		// the flag set next.
		mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.DURING_PROVI);

		isViewProvDuring = true;

		CustomLog.DbgLog(CLASSNAME, "startInitProvisioning End");

		return true;
	}

	/**
	 *  DMCサービスからの報告を受信
	 */
	private class DmcServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing PROVI_NOTIFY gives -1, which matches neither branch, so the broadcast is
			// ignored.
			if(intent != null) {
				// DMCサービスからの要求元のフィルタリング
				int notifyId = intent.getIntExtra(DmcService.PROVI_NOTIFY, -1);

				if(notifyId == DmcService.NOTIFY_DISPLAY_HTML){
					// UI更新要求．
					final String htmldata = intent.getStringExtra(DmcService.PARAM_HTML);
					// The kind defaults to true when absent; true sets SSL status off and false
					// turns it on.
					final boolean htmlKind = intent.getBooleanExtra(DmcService.PARAM_HTML_KIND,true);

					// Progress, SSL status and page drawing are queued on mHandler rather than
					// done inside onReceive.
					mHandler.post(new Runnable() {
						@Override
						public void run() {

							// ProgressBar ステータス"50%(認証中)"
							mViewer.displayProgressBarAndCircle(Viewer.Progress.PROGRESS_OF_NOTIFICATION_CONNECT_TASK);

							// SSL切替
							if(htmlKind == false){
								setSSLStatus(true);
							}
							else{
								setSSLStatus(false);
							}

							// UI更新.
							mViewer.drawHtmlScreen(htmldata,null);
						}
					});
				}else if(notifyId == DmcService.NOTIFY_END_MAILPROVISIONING){

					// 初回プロビジョニング・サービス完了を通知
					// サービスの開放・Receiverの解放
					if (mServiceConnection != null) {
						unbindService(mServiceConnection);
					}
					if (mBroadcastReceiver != null){
						unregisterReceiver(mBroadcastReceiver);
					}

					mServiceConnection = null;
					mBroadcastReceiver = null;
				}
			}
		}
	}
}
