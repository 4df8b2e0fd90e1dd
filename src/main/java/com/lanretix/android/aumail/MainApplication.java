/*
 * Application class that registers its managed type with mono.android.Runtime when the class loads
 * and activates the managed peer only when the instance is exactly MainApplication, not a
 * subclass. Apart from that, it only keeps a lazily created list of objects the runtime adds and
 * empties it on request.
 */
package com.lanretix.android.aumail;

import mono.android.IGCUserPeer;

public class MainApplication
	extends welranex.AbstractKddiApplication
	implements
		IGCUserPeer
{
	/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("KDDI.GooglePlay.MainApplication, KDDI.GooglePlay", MainApplication.class, __md_methods);
	}


	public MainApplication ()
	{
		super ();
		if (getClass () == MainApplication.class)
			mono.android.TypeManager.Activate ("KDDI.GooglePlay.MainApplication, KDDI.GooglePlay", "", this, new java.lang.Object[] {  });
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
