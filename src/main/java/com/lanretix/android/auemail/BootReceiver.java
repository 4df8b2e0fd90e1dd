/*
 * Broadcast receiver whose onReceive does no Java work but passes the context and intent to the
 * native n_onReceive. Loading the class registers the managed type and its one-method table with
 * mono.android.Runtime; constructing an exact BootReceiver activates the managed peer, and refList
 * holds objects the runtime adds until it clears them.
 */
package com.lanretix.android.auemail;

public class BootReceiver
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
		mono.android.Runtime.register ("KDDI.Common.Droid.DirectBoot.BootReceiver, KDDI.Common.Droid", BootReceiver.class, __md_methods);
	}


	public BootReceiver ()
	{
		super ();
		// A subclass instance skips activation here.
		if (getClass () == BootReceiver.class)
			mono.android.TypeManager.Activate ("KDDI.Common.Droid.DirectBoot.BootReceiver, KDDI.Common.Droid", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onReceive (android.content.Context context, android.content.Intent intent)
	{
		n_onReceive (context, intent);
	}

	private native void n_onReceive (android.content.Context context, android.content.Intent intent);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
