/*
 * Drives the activity's progress feedback. One part is a progress bar in the activity's layout,
 * set on each call and hidden at the final value. The other is a progress dialog whose
 * cancellation is passed to a DialogEventInterface listener. The context must be an Activity,
 * because the bar is found through it.
 */
package com.lanretix.android.emailprov;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.lanretix.android.emailprov.common.CustomLog;

/**
 * <p>プログレスバー関連UI制御クラス</p>
 * 
 * <ul>
 * <li>ダイアログの表示/非表示</li>
 * <li>プログレスバー進行状況の表示</li>
 * </ul>
 * 
 */

class ProgressViewer {
    /** class name */
    private final String CLASSNAME = ProgressViewer.class.getSimpleName();
    
    /** プログレスダイアログ格納変数 */
    private ProgressDialog mProgressDialog = null;
    
    /** 遷移先画面表示時にセットするプログレス */
    private final int SCREEN_DISPLAY_FINISH_PROGRESS = 100;
    
    /** メイン画面部の部品格納変数 */
    private Window mWindow = null;
    
    /** プログレスバー格納変数 */
    private ProgressBar mProgressBar = null;
    
    /** 端末判定フラグ(false：通常版、true:FP版) */  
    private boolean isFP = false;
    
    /** イベントコールバッククラス */
    private DialogEventInterface mListener = null;
    
    /**
     * Serves both as the Activity for findViewById and as the context of each dialog.
     */
    private Context mContext = null;
    
    /**
     * コンストラクタ
     * 
     * @param context コンテキスト
     * @param window Windowインタフェースの実装
     * @param listener イベントコールバック
     */
    ProgressViewer(Context context, Window window, DialogEventInterface listener){
        mWindow = window;
        mListener = listener;
        
        mContext = context;
    }

    /**
     * プログレスダイアログ削除処理
     */
    void dismissProgressDialog(){
        CustomLog.DbgLog(CLASSNAME, "dismissProgressDialog Start");
        
        // プログレスダイアログが表示中の場合は削除する
        if(mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
        
        CustomLog.DbgLog(CLASSNAME, "dismissProgressDialog End");
    }

    /**
     * コンテンツ読み取り状態処理
     *
     * @param progress 設定するプログレス 
     */
    void displayProgressBarAndCircle(int progress){
        CustomLog.DbgLog(CLASSNAME, "displayProgressBarAndCircle Start progress %d", progress);
        
        // The bar is looked up on first use and cached. If the layout does not contain it yet, the
        // field stays null, this call skips the progress, and the next call looks it up again.
        if(mProgressBar == null) {
            mProgressBar = ((Activity)mContext).findViewById(R.id.progressBar2);
        }
        
        if(mProgressBar != null){
            // プログレスバーの進行度設定
            mProgressBar.setProgress(progress);
            
            // 最終位置の場合プログレスバーを隠す
            if(progress == SCREEN_DISPLAY_FINISH_PROGRESS){
                // 100 marks the target screen as shown, so 100 hides the bar and any other value,
                // such as 40, shows it. INVISIBLE keeps the bar's layout space.
                mProgressBar.setVisibility(View.INVISIBLE);
            }else{
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }
        
        CustomLog.DbgLog(CLASSNAME, "displayProgressBarAndCircle End");
    }
    
    /**
     * プログレスダイアログ表示処理
     *
     * @param msg 任意の文字列
     */
    void displayProgressDialog(String msg){
        CustomLog.DbgLog(CLASSNAME, "displayProgressDialog Start");
        CustomLog.VerLog(CLASSNAME, "message = %s", msg);
        
        // Each call builds a new dialog and replaces the stored one, and dismissProgressDialog
        // acts only on the latest.
        mProgressDialog  = new ProgressDialog(mContext);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog){
                // The dialog is dismissed before the listener is told, so the listener sees it
                // already gone.
                mProgressDialog.dismiss();
                mListener.onDialogCanceled();
            }
        });

        mProgressDialog.setMessage( msg );
        // Touches outside cannot cancel it, but the back key still can, which runs the cancel
        // listener above.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();

        CustomLog.DbgLog(CLASSNAME, "displayProgressDialog End");
    }
}
