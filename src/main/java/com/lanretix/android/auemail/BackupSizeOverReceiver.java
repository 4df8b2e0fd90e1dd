/*
 * Binds a broadcast receiver subclass to a managed peer type. The method table is empty, so this
 * class adds no native callbacks of its own and inherits all behavior from its superclass.
 */
package com.lanretix.android.auemail;

public class BackupSizeOverReceiver
	extends welranex.BackupSizeOverReceiver
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("KDDI.GooglePlay.Backup.BackupSizeOverReceiver, KDDI.GooglePlay", BackupSizeOverReceiver.class, __md_methods);
	}


	public BackupSizeOverReceiver ()
	{
		super ();
		if (getClass () == BackupSizeOverReceiver.class)
			mono.android.TypeManager.Activate ("KDDI.GooglePlay.Backup.BackupSizeOverReceiver, KDDI.GooglePlay", "", this, new java.lang.Object[] {  });
	}

	/**
	 * Objects added here stay reachable until the list is cleared, and an object added twice is
	 * kept twice.
	 */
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
