/*
 * Callback through which a dialog reports that it was cancelled.
 */
package com.lanretix.android.emailprov;

interface DialogEventInterface {
    /**
     * ダイアログキャンセル通知
     */
    void onDialogCanceled();
}
