/*
 * Java peer for a managed boot receiver: class loading registers the type with the Mono runtime,
 * and the no-argument constructor then activates its managed counterpart.
 */
package com.lanretix.android.aumail;

import mono.android.IGCUserPeer;

public class BootReceiver
	extends com.lanretix.android.auemail.BootReceiver
	implements
		IGCUserPeer
{
	/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("KDDI.GooglePlay.DirectBoot.BootReceiver, KDDI.GooglePlay", BootReceiver.class, __md_methods);
	}


	public BootReceiver ()
	{
		super ();
		if (getClass () == BootReceiver.class)
			mono.android.TypeManager.Activate ("KDDI.GooglePlay.DirectBoot.BootReceiver, KDDI.GooglePlay", "", this, new java.lang.Object[] {  });
	}

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Duplicates are not checked, so adding the same object twice stores it twice.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		// A no-op if nothing was ever added.
		if (refList != null)
			refList.clear ();
	}
}
