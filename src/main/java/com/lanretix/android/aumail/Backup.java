/*
 * Java peer for a managed backup request receiver: loading the class registers it with the Mono
 * runtime, and the constructor activates the managed object.
 */
package com.lanretix.android.aumail;

import welranex.BackupRequestReceiver;

import mono.android.IGCUserPeer;

public class Backup
	extends BackupRequestReceiver
	implements
		IGCUserPeer
{
	/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("KDDI.GooglePlay.Backup.BackupRequestReceiver, KDDI.GooglePlay", Backup.class, __md_methods);
	}


	public Backup ()
	{
		super ();
		if (getClass () == Backup.class)
			mono.android.TypeManager.Activate ("KDDI.GooglePlay.Backup.BackupRequestReceiver, KDDI.GooglePlay", "", this, new java.lang.Object[] {  });
	}

	/**
	 * Created lazily on the first added reference; it holds strong references, so those Java
	 * objects stay reachable until cleared.
	 */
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
