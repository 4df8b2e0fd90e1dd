/*
 * Java peer for a managed backup and restore activity: registration with the Mono runtime happens
 * at class load, both constructors activate the managed object with a matching signature, and a
 * lazily built list keeps referenced Java objects alive.
 */
package com.lanretix.android.aumail;

import mono.android.IGCUserPeer;

public class InAppBackupRestoreActivity
	extends com.lanretix.android.auemail.InAppBackupRestoreActivity
	implements
		IGCUserPeer
{
	/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("KDDI.GooglePlay.InAppBackupRestoreActivity, KDDI.GooglePlay", InAppBackupRestoreActivity.class, __md_methods);
	}


	public InAppBackupRestoreActivity ()
	{
		super ();
		if (getClass () == InAppBackupRestoreActivity.class)
			mono.android.TypeManager.Activate ("KDDI.GooglePlay.InAppBackupRestoreActivity, KDDI.GooglePlay", "", this, new java.lang.Object[] {  });
	}

	public InAppBackupRestoreActivity (int contentLayoutId)
	{
		super (contentLayoutId);
		// The managed constructor is picked by the signature string, here one taking an Int32, and
		// it receives contentLayoutId unchanged.
		if (getClass () == InAppBackupRestoreActivity.class)
			mono.android.TypeManager.Activate ("KDDI.GooglePlay.InAppBackupRestoreActivity, KDDI.GooglePlay", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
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
