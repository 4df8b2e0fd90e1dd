/*
 * Registers a forms-initializing activity with its managed peer type and no native callbacks, so
 * the Java side adds no overrides and only activates the peer from its constructors.
 */
package com.lanretix.android.auemail;

public class InAppBackupRestoreActivity
	extends crc64cc8aba06e58006c3.FormsInitializeActivity
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("KDDI.Common.Droid.InAppBackupRestoreActivity, KDDI.Common.Droid", InAppBackupRestoreActivity.class, __md_methods);
	}


	public InAppBackupRestoreActivity ()
	{
		super ();
		if (getClass () == InAppBackupRestoreActivity.class)
			mono.android.TypeManager.Activate ("KDDI.Common.Droid.InAppBackupRestoreActivity, KDDI.Common.Droid", "", this, new java.lang.Object[] {  });
	}


	/**
	 * The layout id goes to both the superclass and the managed constructor, so both sides see the
	 * same value.
	 */
	public InAppBackupRestoreActivity (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == InAppBackupRestoreActivity.class)
			mono.android.TypeManager.Activate ("KDDI.Common.Droid.InAppBackupRestoreActivity, KDDI.Common.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Clearing keeps the list allocated for later additions, and before any addition it does
	 * nothing.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
