/*
 * Runs queued JobIntentService work and service teardown in a managed peer by forwarding
 * onHandleWork and onDestroy to native methods that are registered when the class loads. The
 * constructor activates the peer only when the object is exactly this class.
 */
package com.lanretix.android.auemail;

public class BackupSizeCheckService
	extends androidx.core.app.JobIntentService
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onHandleWork:(Landroid/content/Intent;)V:GetOnHandleWork_Landroid_content_Intent_Handler\n" +
			"n_onDestroy:()V:GetOnDestroyHandler\n" +
			"";
		mono.android.Runtime.register ("KDDI.Common.Droid.Backup.BackupSizeCheckService, KDDI.Common.Droid", BackupSizeCheckService.class, __md_methods);
	}


	public BackupSizeCheckService ()
	{
		super ();
		if (getClass () == BackupSizeCheckService.class)
			mono.android.TypeManager.Activate ("KDDI.Common.Droid.Backup.BackupSizeCheckService, KDDI.Common.Droid", "", this, new java.lang.Object[] {  });
	}


	/**
	 * JobIntentService calls this on a background worker thread, one queued intent at a time, so
	 * the managed handler runs on that thread too.
	 */
	public void onHandleWork (android.content.Intent intent)
	{
		n_onHandleWork (intent);
	}

	private native void n_onHandleWork (android.content.Intent intent);


	public void onDestroy ()
	{
		n_onDestroy ();
	}

	private native void n_onDestroy ();

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
