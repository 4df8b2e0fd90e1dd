package welranex;

public class BackupSizeOverReceiver
	extends android.content.BroadcastReceiver
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onReceive:(Landroid/content/Context;Landroid/content/Intent;)V:GetOnReceive_Landroid_content_Context_Landroid_content_Intent_Handler\n" +
			"";
		// Registration must name exactly the natives declared here. An unlisted native would throw
		// UnsatisfiedLinkError when called.
		mono.android.Runtime.register ("KDDI.Common.Droid.BackupSizeOverReceiver, KDDI.Common.Droid", BackupSizeOverReceiver.class, __md_methods);
	}


	public BackupSizeOverReceiver ()
	{
		super ();
		if (getClass () == BackupSizeOverReceiver.class)
			mono.android.TypeManager.Activate ("KDDI.Common.Droid.BackupSizeOverReceiver, KDDI.Common.Droid", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onReceive (android.content.Context context, android.content.Intent intent)
	{
		n_onReceive (context, intent);
	}

	private native void n_onReceive (android.content.Context context, android.content.Intent intent);

	/**
	 * Keeps objects referenced from managed code reachable for the Java collector until the
	 * runtime clears them.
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
