/*
 * Java peer registered with the Mono runtime for a managed request receiver type; it adds no
 * behaviour of its own beyond activating the managed object and holding references for it.
 */
package com.lanretix.android.aumail;

import crc64a9c81982e58ffdcb.AutoSendRequestReceiver;

import mono.android.IGCUserPeer;

public class AutoSender
	extends AutoSendRequestReceiver
	implements
		IGCUserPeer
{
	/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("KDDI.GooglePlay.AutoSend.AutoSendRequestReceiver, KDDI.GooglePlay", AutoSender.class, __md_methods);
	}


	public AutoSender ()
	{
		super ();
		// The exact-class test keeps subclass instances from being activated as this managed type.
		if (getClass () == AutoSender.class)
			mono.android.TypeManager.Activate ("KDDI.GooglePlay.AutoSend.AutoSendRequestReceiver, KDDI.GooglePlay", "", this, new java.lang.Object[] {  });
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
