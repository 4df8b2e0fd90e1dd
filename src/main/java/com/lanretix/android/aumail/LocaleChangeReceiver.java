/*
 * Java peer for a managed locale change receiver: the static block binds the class to its managed
 * type in the Mono runtime, and the constructor activates the managed object.
 */
package com.lanretix.android.aumail;

import crc6443465e36504a80a6.CoreLocaleChangedReciever;

import mono.android.IGCUserPeer;

public class LocaleChangeReceiver
	extends CoreLocaleChangedReciever
	implements
		IGCUserPeer
{
	/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		// Binding uses the assembly-qualified managed type name; the empty method list means no
		// callbacks are redirected.
		mono.android.Runtime.register ("KDDI.GooglePlay.LocaleChangeReceiver.LocaleChangedReceiver, KDDI.GooglePlay", LocaleChangeReceiver.class, __md_methods);
	}


	public LocaleChangeReceiver ()
	{
		super ();
		if (getClass () == LocaleChangeReceiver.class)
			mono.android.TypeManager.Activate ("KDDI.GooglePlay.LocaleChangeReceiver.LocaleChangedReceiver, KDDI.GooglePlay", "", this, new java.lang.Object[] {  });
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
