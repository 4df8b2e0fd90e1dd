/*
 * Reads and writes single secure data items through an IAuManagementSystem manager, turning its
 * asynchronous callbacks into blocking calls. The one shared instance gets a context from
 * setContext, then bind creates the manager and unbind drops it. Each getter and setProviState
 * calls readyAccess to reset the counters, result buffer and lock. It then starts a worker thread
 * that sends the request with a callback, joins that thread for a bounded time, and blocks in
 * waitAccess. The callbacks store results in mDataList and call notifyAccess to wake the waiter; a
 * failure, cancel or timeout sets mErrorFlag, and the caller then returns false.
 */
package com.lanretix.android.emailprov.common;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.telephony.TelephonyManager;

import com.talbeza.aums.AuManagementSystemImpl;
import com.lanretix.android.aumanagementsystem.AuManagementSystemConstants;
import com.lanretix.android.aumanagementsystem.Data;
import com.lanretix.android.aumanagementsystem.IAmsDataCallback;
import com.lanretix.android.aumanagementsystem.IAmsResultCallback;
import com.lanretix.android.aumanagementsystem.IAuManagementSystem;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class SecurityAccess {
	/**
	 * Indexes into mID, one per data item, so each getter picks the key it passes to
	 * readShareData.
	 */
	private final class id {
		private static final int ID_ARIAL = 0;
		private static final int ID_MAILFILTER = 2;
		private static final int ID_MAILFILTER2 = 6;
		private static final int ID_PRESET_FLAG = 3;
		private static final int ID_PROVI_STATE = 4;
		private static final int ID_STATION = 1;
		private static final int ID_USERAGENT = 5;
	}

	private final String CLASSNAME = SecurityAccess.class.getSimpleName();

    /**
     * Created eagerly, so getInstance needs no locking; every caller shares this state, which is
     * why the getters and setProviState are synchronized.
     */
    private static SecurityAccess mInstance = new SecurityAccess();

    Intent service;

    /**
     * Null until bind and again after unbind; readShareData, setProviState and waitAccess return
     * false while it is null, and setContext ignores new contexts while it is set.
     */
    public IAuManagementSystem mManager = null;		// AUMS Manager Service

    /**
     * Number of results the current request expects, set by readyAccess; the read callback wakes
     * the waiter once mCallbackCount reaches it.
     */
    private int mAccessCount = 0;		// Securityアクセス数
    private int mCallbackCount = 0;		// コールバック回数
    private int mResultError = AuManagementSystemConstants.RESULT_SUCCEED;	// コールバック受信時のエラーフラグ（1:エラーなし）
    /**
     * Set by cancelAccess, a failed callback, a rejected or unfinished request and a wait timeout;
     * while true the read callback drops results, and waitAccess returns its negation.
     */
    private boolean mErrorFlag = false;	// エラー発生フラグ（true:エラー発生）
	/**
	 * True only while waitAccess is blocked; if it is still true when the wait ends, no notify
	 * arrived and the wait counts as timed out.
	 */
	private boolean mWaitFlag = false;	// 処理中フラグ（true:処理中）

    // セキュアデータ
    private Data mDataList[] = null;
    /**
     * Replaced by readyAccess for each request and set to null by notifyAccess, so null means the
     * current request has already been completed or cancelled.
     */
    private Object mMutex = null;		// mMutex.wait() で使用
	private Context mContext = null;	// コンテキスト
    private TelephonyManager mTelephonyManager = null;	// 電話マネージャー
	private ServiceConnection mConnection = null;

	/**
	 * Each key sits at the index named by its id constant, so reordering the array changes which
	 * item each getter reads.
	 */
	private final String mID[] = new String[] {
		"7AEC3EB680BBF83A",	// ARIAL		id.ID_ARIAL			0
		"35CDAE68DDC77904",	// STATION		id.ID_STATION		1
		"7C4C3D3664BE92CF",	// MAILFILTER	id.ID_MAILFILTER	2
		"4263AD3B64BBD649",	// PRESET_FLAG	id.ID_PRESET_FLAG	3
		"3C411DDEB9C756D5", // PROVI_STATE	id.ID_PROVI_STATE	4
		"7AEDE8E5F1C9C5AB",	// USERAGENT	id.ID_USERAGENT		5
		"788FD6B5152578AF",	// MAILFILTER2	id.ID_MAILFILTER2	6
	};

    // セキュリティデータ用のコールバック
    private IAmsDataCallback mReadResultCallback = new IAmsDataCallback() {
        // Synchronized on the callback object so concurrent results cannot claim the same slot.
        // Example with one expected result: mAccessCount is 1, the data goes into slot 0,
        // mCallbackCount becomes 1 and notifyAccess wakes waitAccess.
        @Override
        public synchronized void resultCallback(int result, Data secureData) {
            CustomLog.DbgLog(CLASSNAME, "resultCallback for read : result = %d start", result);
            // エラーフラグがOnのときは後処理をせず復帰
            if (mErrorFlag) {
                // A cancel, timeout or earlier failure has already set the flag and the caller has
                // given up, so this result is discarded.
                CustomLog.DbgLog(CLASSNAME, "mCancelFlag = true");
                return;
            }

            if (result == AuManagementSystemConstants.RESULT_SUCCEED) {
                CustomLog.DbgLog(CLASSNAME, "RESULT_SUCCEED.");
                CustomLog.DbgLog(CLASSNAME, "mAccessCount = %d mCallbackCount = %d mSecureData size=%d",
                        mAccessCount, mCallbackCount, mDataList.length);
                if (null != secureData) {
                    // Results beyond the expected count are ignored instead of being written past
                    // the end of the array.
                    if (mCallbackCount >= mAccessCount) {
                        CustomLog.DbgLog(CLASSNAME, "mCallbackCount >= mAccessCount");
                        return;
                    }
                    mDataList[mCallbackCount] = secureData;
                }
                // A null result, as sent through the write and delete callbacks, still counts
                // toward completion without storing anything.
                mCallbackCount++;
                if (mCallbackCount >= mAccessCount) {
                    // 処理中フラグを降ろして下記の終了処理へ
                    notifyAccess();
                }
            } else {
                // 失敗のときは受信データをクリア、DataList解放、コールバック復帰して
                // エラーフラグを立てて終了処理へ
                if (null != secureData) {
                    // Blanks the bytes of results already stored before the buffer is dropped.
                    for (int i = 0 ; i < mCallbackCount; i++) {
                        mDataList[i].setData("".getBytes());
                    }
                }
                mDataList = null;
                // The local copy keeps a concurrent unbind from nulling the manager between the
                // check and the cancel call.
                IAuManagementSystem manager = mManager;
                if (null != manager) {
                    manager.cancel();
                }
                mErrorFlag = true;
                mResultError = result;
                notifyAccess();
            }
            CustomLog.DbgLog(CLASSNAME, "resultCallback for read : end");
        }
    };

    // セキュリティデータ用のコールバック
    private IAmsResultCallback mWriteResultCallback = new IAmsResultCallback() {
        // Writes return no data, so the result goes to the read callback with null data, which
        // counts it as one completion or handles it as a failure.
        @Override
        public void resultCallback(int result) {
            CustomLog.DbgLog(CLASSNAME, "resultCallback for write : result = %d start", result);
            // ReadDataのコールバックを呼んでデータ更新
            mReadResultCallback.resultCallback(result, null);
            CustomLog.DbgLog(CLASSNAME, "resultCallback for write : end");
        }
    };


    // セキュリティデータ用のコールバック
    private IAmsResultCallback mDeleteResultCallback = new IAmsResultCallback() {
        @Override
        public void resultCallback(int result) {
            CustomLog.DbgLog(CLASSNAME, "resultCallback for delete : result = " + result);
            // A missing item counts as a successful delete; the result then passes through the
            // write callback on to the read callback.
            if (result == AuManagementSystemConstants.RESULT_FAILED_NOT_FOUND_DATA) {
            	result = AuManagementSystemConstants.RESULT_SUCCEED;
            }
            // WriteDataのコールバックを呼んでデータ更新
            mWriteResultCallback.resultCallback(result);
        }
    };


    public static SecurityAccess getInstance() {
        return mInstance;
    }
    
    // バインド
    public boolean bind() {

    	CustomLog.DbgLog(CLASSNAME, "bind start");
    	// A manager can only be created after setContext has supplied a context.
    	if (null == mContext) {
    		return false;
    	}
    	
    	mManager = new AuManagementSystemImpl(mContext);
    	
    	CustomLog.DbgLog(CLASSNAME, "bind end");
    	return true;
    }
    
    /**
     * Fails the current request and wakes waitAccess, which then returns false; later callbacks
     * for it are dropped.
     */
    public void cancelAccess() {

        mErrorFlag = true;
        notifyAccess();

    }

    // ARIALサービスのURLを取得
    public synchronized String getArialUri() {
        String url = null;
        // readShareData expects one result, so on success the value is in slot 0; the bytes are
        // decoded with the platform default charset.
        if (readShareData(mID[id.ID_ARIAL])) {
            Data secureData = mDataList[0];
            if (null != secureData) {
                url = new String(secureData.getData());
            }
        }
        return url;
    }
    
    // SHAREデータからMailFilterを取得
    public synchronized String getMailFilterUri() {
        String mailFilter = null;
        if (readShareData(mID[id.ID_MAILFILTER])) {
            Data secureData = mDataList[0];
            if (null != secureData) {
                mailFilter = new String(secureData.getData());
            }
        }
        return mailFilter;
    }

    // SHAREデータからMailFilterを取得(UTF-8にエンコードする)
    public synchronized String getMailFilterUri2() {
    	String mailFilter = null;
    	if (readShareData(mID[id.ID_MAILFILTER2])) {
    		Data secureData = mDataList[0];
    		if (null != secureData) {
    			byte[] bytes = secureData.getData();
    			try {
					// Unlike the other string getters, this one decodes as UTF-8 instead of the
					// platform default charset.
					mailFilter = new String(bytes, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					return null;
				}
    		}
    	}
    	return mailFilter;
    }

    public synchronized int getPresetFlag() {
        int intFlag = -1;    // 初期時は-1(取得できない状態)
        if (readShareData(mID[id.ID_PRESET_FLAG])) {
            Data secureData = mDataList[0];
            if (null != secureData) {
                String flag = new String(secureData.getData());
                try {
                	// The stored bytes hold decimal text, for example "1" yields 1; text that is
                	// not a number leaves the -1 default.
                	intFlag = Integer.valueOf(flag);
                } catch (NumberFormatException e) {
                	intFlag = -1;
                }
            }
        }
        return intFlag;
    }

    // SHAREデータから展開済み状態を取得
    public synchronized int getProviState() {
    	int proviState = -1;
        if (readShareData(mID[id.ID_PROVI_STATE])) {
            Data secureData = mDataList[0];
            if (null != secureData) {
                byte[] byteState = secureData.getData();
                DataInputStream dis = null;
                ByteArrayInputStream bais = new ByteArrayInputStream(byteState);
		        dis = new DataInputStream(bais);
                try {
                	// Reads the first four bytes as a big-endian int, the layout setProviState
                	// writes: bytes 0,0,0,3 give 3. Fewer than four bytes throws EOFException, an
                	// IOException, and leaves -1.
                	proviState = dis.readInt();
				} catch (IOException e) {
					CustomLog.ErrLog("MailProviApp", "0211004");
				}
                
                try {
					dis.close();
				} catch (IOException e) {
					CustomLog.ErrLog("MailProviApp", "0211005");
				}
            }
        }
        return proviState;
    }

    // SHAREデータからStationを取得
    public synchronized String getStationUri() {
        String stationUrl = null;
        // Same single-result read as the other string getters, using the platform default charset.
        if (readShareData(mID[id.ID_STATION])) {
            Data secureData = mDataList[0];
            if (null != secureData) {
                stationUrl = new String(secureData.getData());
            }
        }
        return stationUrl;
    }

    // SHAREデータからUserAgentを取得
    public synchronized String getUserAgent() {
        String userAgent = null;
        if (readShareData(mID[id.ID_USERAGENT])) {
            Data secureData = mDataList[0];
            if (null != secureData) {
                userAgent = new String(secureData.getData());
            }
        }
        return userAgent;
    }

    // 処理完了の通知
    public void notifyAccess() {
    	// Clearing mWaitFlag tells waitAccess it was woken rather than timed out. Nulling mMutex
    	// makes a later waitAccess return at once, which covers a callback that arrives before the
    	// caller starts waiting.
    	Object mutex = mMutex;
    	if (null != mutex) {
			synchronized (mutex) {
			    CustomLog.DbgLog(CLASSNAME, "notifyAccess start");
				mMutex.notify();
				mWaitFlag = false;
				mMutex = null;
		        CustomLog.DbgLog(CLASSNAME, "notifyAccess end");
			}
		}
    }

    boolean mSuccess = false;

    public boolean readShareData(final String id) {
        CustomLog.DbgLog(CLASSNAME, "readShareData start id=%s", id);
		if (null == mManager) {
		    CustomLog.DbgLog(CLASSNAME, "mManager is NULL.");
			return false;
		}
    	// Shared with the worker thread, which sets it true only when the manager accepted the
    	// request.
    	mSuccess = false;
    	try {
    	    if (!readyAccess(1)) {
    	        return false;
    	    }
	        // The request runs on its own thread so a manager call that does not return cannot
	        // hold the caller past the join timeout.
	        Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						IAuManagementSystem manager = mManager;
						if (null == manager) {
						    CustomLog.DbgLog("MailProviApp", "[DEBUG] readShareData : mManager is null.");
							mSuccess = false;
							return;
						}
						int result = manager.amsy(id, mReadResultCallback);
						mSuccess = (result == AuManagementSystemConstants.REQUEST_SUCCEED);
					} catch(Exception e) {
					    CustomLog.ErrLog("MailProviApp", "0211002");
					}
				}
			});
			thread.start();
	        // If the thread has not finished by the timeout, mSuccess is still false and the
	        // request fails.
	        thread.join(ConstDef.WaitTimeSecurityAccess); // タイムアウト値は45秒
	        if (!mSuccess) {
	            // Setting the error flag makes the read callback discard any late result for this
	            // request.
	            mErrorFlag = true;
	            return false;
	        }
	        // The request was accepted; block until the callback delivers the result or the wait
	        // times out.
	        return waitAccess();

    	} catch (InterruptedException e) {
		    // An interrupted join is treated like a failed request.
		    CustomLog.ErrLog("MailProviApp", "0211003");
            mErrorFlag = true;
            return false;
        }
    }
 
    public synchronized boolean readyAccess(int count) {
        CustomLog.DbgLog(CLASSNAME, "readyAccess start count=%d", count);
        // Counts below 1 are refused because the callback could never reach the expected count.
        if (count <= 0) {
            // countが１以上でないと正常動作しない
            return false;
        }
        // A fresh lock for each request; notifyAccess sets it back to null once the request
        // completes.
        mMutex = new Object();
        synchronized (mMutex) {
            mAccessCount = count;
            mCallbackCount = 0;
            mResultError = AuManagementSystemConstants.RESULT_SUCCEED;
	        mWaitFlag = false;
	        mErrorFlag = false;
            mDataList = new Data[count];
        }
        CustomLog.DbgLog(CLASSNAME, "readyAccess end");
        return true;
    }

    public void setContext(Context context) {
        CustomLog.DbgLog(CLASSNAME, "setContext");
    	// Once a manager is bound the context stays fixed, so a context change needs unbind first.
    	if (null != mManager) {
    		return;
    	}		

        mContext = context;
        if (null != mContext) {
            mTelephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        }
    }

    public synchronized boolean setProviState(int state) {
		if (null == mManager) {
		    CustomLog.DbgLog(CLASSNAME, "mManager is NULL.");
			return false;
		}
    	mSuccess = false;
		
        CustomLog.DbgLog(CLASSNAME, "readyAccess() call.");
    	if (!readyAccess(1)) {
            CustomLog.DbgLog(CLASSNAME, "readyAccess() error.");
	        return false;
	    }

        // The state is stored as four bytes in big-endian order with only the low byte set,
        // matching getProviState's readInt: state 3 becomes 0,0,0,3.
        mData = new Data();
        byte byteState[] = new byte[4];
        byteState[0] = 0;
        byteState[1] = 0;
        byteState[2] = 0;
        byteState[3] = (byte) state;
        mData.setData(byteState);
		
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
            	// Stays -1 if the call throws, so mSuccess ends up false.
            	int result = -1;
				try {
		            CustomLog.DbgLog(CLASSNAME, "writeShareData() call.");
					result = mManager.amsk(mID[id.ID_PROVI_STATE], mData, mWriteResultCallback);
				} catch(Exception e) {
				    CustomLog.ErrLog("MailProviApp", "0211006");
				}
				mSuccess = (result == AuManagementSystemConstants.REQUEST_SUCCEED);
				
			}
		});
	    CustomLog.DbgLog(CLASSNAME, "thread start().");
		thread.start();
		try {
		    thread.join(ConstDef.WaitTimeSecurityAccess); // タイムアウト値は45秒
        } catch (InterruptedException e) {
		    CustomLog.ErrLog("MailProviApp", "0211007");
        }
        // A request that was rejected, threw or did not return before the join timeout fails here
        // without waiting.
        if (!mSuccess) {
            CustomLog.DbgLog(CLASSNAME, "mSuccess is false.");
            mErrorFlag = true;
        	return false;
        }
        // The write callback forwards to the read callback with null data, so completion is
        // counted without filling mDataList.
        return waitAccess();
    }

    Data mData = null;

    // アンバインド
    public void unbind() {
        CustomLog.DbgLog(CLASSNAME, "unbind start");

    	// Without a manager, reads, writes and waits return false until bind runs again, and
    	// setContext accepts a new context.
    	mManager = null;
    	
        CustomLog.DbgLog(CLASSNAME, "unbind end");
    }

    /**
     * Blocks the caller until notifyAccess runs or the time limit passes, and returns true only if
     * no error was flagged meanwhile.
     */
    public boolean waitAccess() {
        CustomLog.DbgLog(CLASSNAME, "waitAccess start");
        try {
            // スレッドを待機状態にする
            Object mutex = mMutex;
	        if (null != mutex) {
	            synchronized (mutex) {
	                mWaitFlag = true;
	                CustomLog.DbgLog(CLASSNAME, "mMutex.wait(5000) start");
	                // Re-read under the lock: if notifyAccess already ran, the field is null and
	                // the outcome is already known, so no wait is needed.
	                Object current = mMutex;
	                if (null == current) {
	                    CustomLog.DbgLog(CLASSNAME, "mMutex == null");
	                    return !mErrorFlag;
	                }
					if (null == mManager) {
    				    CustomLog.DbgLog("MailProviApp", "[DEBUG] waitAccess : mManager is null.");
						return false;
					}
	                // Object.wait takes ConstDef.WaitTimeSecurityAccess as a millisecond limit;
	                // since notifyAccess clears mWaitFlag, a flag still true afterward means the
	                // time ran out.
	                current.wait(ConstDef.WaitTimeSecurityAccess); // タイムアウト値は45秒
					if (mWaitFlag) {
					    mErrorFlag = true;
					} 
	                CustomLog.DbgLog(CLASSNAME, "mMutex.wait(5000) end");
	            }
	        }
        } catch (InterruptedException e) {
		    CustomLog.ErrLog("MailProviApp", "0211001");
            return false;
        }
        CustomLog.DbgLog(CLASSNAME, "waitAccess end");
        // Reflects a failed callback, a cancel or a timeout flagged during the wait.
        return !mErrorFlag;
    }

}
