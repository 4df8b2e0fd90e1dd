/*
 * Initializes the device. onCreate binds SecurityAccess and polls on a Handler until its mManager
 * is set, then draws the please-wait page. When that page finishes loading, a task runs
 * MailProviExecNative.dpd 500 ms later, unbinds, and either finishes the activity or shows the
 * exception page. mErrorFlag blocks the dpd step once any failure has been shown.
 */
package com.lanretix.android.emailprov;

import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;

import com.lanretix.android.emailprov.common.ConstDef;
import com.lanretix.android.emailprov.common.CustomLog;
import com.lanretix.android.emailprov.common.MailProviExecNative;
import com.lanretix.android.emailprov.common.SecurityAccess;

/**
 *  端末初期化画面
 */
public class MailProviInitialization extends MailProviBase {
	/**
	 * Set by every failure path; pages drawn after a failure also finish loading, and this flag
	 * keeps them from running dpd.
	 */
	private boolean	mErrorFlag = false;

	private SecurityAccess securityAccess = null;
	private Handler handler = new Handler();
	/**
	 * Holds whichever task is pending, the bind poll or the dpd step, so onDestroy can remove it.
	 */
	private Runnable runnable = null;
	/**
	 * Counts empty polls; at ConstDef.WaitCountSecurityBind the wait gives up with error 0107001.
	 */
	private int bindWaitCounter = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		CustomLog.DbgLog(CLASSNAME, "onCreate start");

		securityAccess = SecurityAccess.getInstance();
		securityAccess.setContext(this);
		// A failed bind request ends at once, before any polling.
		if(securityAccess.bind() == false)
		{
			mErrorFlag = true;
			createViewer();
			mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
			return;
		}
		// バインド完了を50ms間隔で最大100回待機
		runnable = new Runnable()
		{
			@Override
			public void run() {
				if(securityAccess.mManager == null)
				{
					bindWaitCounter++;
					if(bindWaitCounter >= ConstDef.WaitCountSecurityBind)
					{
						CustomLog.ErrLog(CLASSNAME, "0107001");
						mErrorFlag = true;
						createViewer();
						mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
					}
					else
						handler.postDelayed(runnable, ConstDef.WaitTimeSecurityBind);
				}
				else
				{
					// Cleared before mainFunc, so onDestroy does not remove a task that has
					// already run.
					runnable = null;
					mainFunc();
				}
			}
		};
		handler.postDelayed(runnable, ConstDef.WaitTimeSecurityBind);

		CustomLog.DbgLog(CLASSNAME, "onCreate end");
	}
	
	private void mainFunc()
	{
		createViewer();
		mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.PLEASE_WAITTING);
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

		CustomLog.DbgLog(CLASSNAME, "onDestroy End");
	}

    @Override
    public void onPageFinish(WebView view, String url){
        super.onPageFinish(view, url);
        // Only a page load with no earlier error schedules dpd, 500 ms after the page finishes.
        if (mErrorFlag == false) {
            runnable = new Runnable(){
                @Override
                public void run() {
                    runnable = null;
                    // 初期化処理を実行
                    // false:失敗 ⇒ エラー画面遷移
                    boolean ret = MailProviExecNative.dpd(MailProviInitialization.this, 0);
                    // The security binding is released after dpd whether it succeeded or not.
                    securityAccess.unbind();
                    if (!ret) {
                        mErrorFlag = true;
                        // 初期化処理が失敗の場合
                        mViewer.drawLocalHtmlScreen(Viewer.LocalHtmlDataType.EXCEPTION);
                    } else {
                        // finish MailProviInitialization Activity
                        finish();
                    }
                }
            };
            handler.postDelayed(runnable, 500);
        }
    }
}
