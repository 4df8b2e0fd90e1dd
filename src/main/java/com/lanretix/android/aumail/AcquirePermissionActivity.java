/*
 * Java peer for a managed activity type: class loading registers it with the Mono runtime, each
 * constructor activates the managed counterpart, and a reference list keeps Java objects alive for
 * the managed side.
 */
package com.lanretix.android.aumail;

import mono.android.IGCUserPeer;

public class AcquirePermissionActivity
	extends com.lanretix.android.auemail.AcquirePermissionActivity
	implements
		IGCUserPeer
{
	/** @hide */
	public static final String __md_methods;
	static {
		// Empty, so no Java method here is routed to managed code.
		__md_methods = 
			"";
		mono.android.Runtime.register ("KDDI.GooglePlay.AcquirePermissionActivity, KDDI.GooglePlay", AcquirePermissionActivity.class, __md_methods);
	}


	public AcquirePermissionActivity ()
	{
		super ();
		// Only exact instances activate here; a subclass instance is left to its own constructor.
		if (getClass () == AcquirePermissionActivity.class)
			mono.android.TypeManager.Activate ("KDDI.GooglePlay.AcquirePermissionActivity, KDDI.GooglePlay", "", this, new java.lang.Object[] {  });
	}

	public AcquirePermissionActivity (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == AcquirePermissionActivity.class)
			mono.android.TypeManager.Activate ("KDDI.GooglePlay.AcquirePermissionActivity, KDDI.GooglePlay", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}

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
