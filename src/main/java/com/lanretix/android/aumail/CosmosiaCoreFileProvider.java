/*
 * Java peer for a managed file provider type: it registers with the Mono runtime when loaded,
 * activates the managed provider on construction, and otherwise inherits all behaviour from
 * CoreFileProvider.
 */
package com.lanretix.android.aumail;

import crc64c16ab04dea7abfec.CoreFileProvider;

import mono.android.IGCUserPeer;

public class CosmosiaCoreFileProvider
	extends CoreFileProvider
	implements
		IGCUserPeer
{
	/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("KDDI.GooglePlay.Provider.KDDIFileProvider, KDDI.GooglePlay", CosmosiaCoreFileProvider.class, __md_methods);
	}


	public CosmosiaCoreFileProvider ()
	{
		super ();
		// The empty type signature and argument array match the managed parameterless constructor.
		if (getClass () == CosmosiaCoreFileProvider.class)
			mono.android.TypeManager.Activate ("KDDI.GooglePlay.Provider.KDDIFileProvider, KDDI.GooglePlay", "", this, new java.lang.Object[] {  });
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
		// Clears the entries but keeps the list for reuse.
		if (refList != null)
			refList.clear ();
	}
}
