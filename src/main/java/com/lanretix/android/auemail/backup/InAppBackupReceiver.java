/*
 * Routes the broadcasts delivered to this receiver into a managed handler. Loading the class
 * registers one native callback for onReceive, and the constructor activates the managed peer when
 * Android instantiates the receiver.
 */
package com.lanretix.android.auemail.backup;

public class InAppBackupReceiver
	extends android.content.BroadcastReceiver
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onReceive:(Landroid/content/Context;Landroid/content/Intent;)V:GetOnReceive_Landroid_content_Context_Landroid_content_Intent_Handler\n" +
			"";
		mono.android.Runtime.register ("KDDI.Common.Droid.InAppBackup.InAppBackupReceiver, KDDI.Common.Droid", InAppBackupReceiver.class, __md_methods);
	}


	public InAppBackupReceiver ()
	{
		super ();
		if (getClass () == InAppBackupReceiver.class)
			mono.android.TypeManager.Activate ("KDDI.Common.Droid.InAppBackup.InAppBackupReceiver, KDDI.Common.Droid", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Android calls this on the main thread and the context and intent pass through unchanged, so
	 * long work in the managed handler blocks that thread.
	 */
	public void onReceive (android.content.Context context, android.content.Intent intent)
	{
		n_onReceive (context, intent);
	}

	private native void n_onReceive (android.content.Context context, android.content.Intent intent);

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
