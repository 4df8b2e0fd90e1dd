/*
 * Binds a notification launch activity subclass to a managed peer type registered with an empty
 * method table. This class therefore overrides nothing and keeps all behavior of its superclass.
 * Both constructors activate the peer, and they pass an int when a layout id is given.
 */
package com.talbeza.cosmosia.cosmosia_core;

public class CoreNotificationLaunchActivity
	extends crc6427cd87aa3fc271bd.CoreNotificationLaunchActivity
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("KDDI.GooglePlay.UpdateNotification.NotificationLaunchActivity, KDDI.GooglePlay", CoreNotificationLaunchActivity.class, __md_methods);
	}


	public CoreNotificationLaunchActivity ()
	{
		super ();
		// A subclass skips this call and activates its own type from its own constructor.
		if (getClass () == CoreNotificationLaunchActivity.class)
			mono.android.TypeManager.Activate ("KDDI.GooglePlay.UpdateNotification.NotificationLaunchActivity, KDDI.GooglePlay", "", this, new java.lang.Object[] {  });
	}


	public CoreNotificationLaunchActivity (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == CoreNotificationLaunchActivity.class)
			mono.android.TypeManager.Activate ("KDDI.GooglePlay.UpdateNotification.NotificationLaunchActivity, KDDI.GooglePlay", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}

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
