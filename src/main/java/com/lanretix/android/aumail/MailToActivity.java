/*
 * Java peer for a managed mailto activity: each lifecycle callback (create, resume, pause,
 * destroy) is handed straight to a native method that the Mono runtime binds to a managed handler.
 * Registration at class load supplies that binding, constructors activate the managed object, and
 * a reference list keeps Java objects alive for it.
 */
package com.lanretix.android.aumail;

import mono.android.IGCUserPeer;

public class MailToActivity
	extends welranex.MailToActivity
	implements
		IGCUserPeer
{
	/** @hide */
	public static final String __md_methods;
	static {
		// Each entry is a native name, a JNI signature and a managed handler getter, separated by
		// colons; names and signatures must match the native declarations below.
		__md_methods = 
			"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
			"n_onResume:()V:GetOnResumeHandler\n" +
			"n_onPause:()V:GetOnPauseHandler\n" +
			"n_onDestroy:()V:GetOnDestroyHandler\n" +
			"";
		mono.android.Runtime.register ("KDDI.GooglePlay.MailToActivity, KDDI.GooglePlay", MailToActivity.class, __md_methods);
	}


	public MailToActivity ()
	{
		super ();
		if (getClass () == MailToActivity.class)
			mono.android.TypeManager.Activate ("KDDI.GooglePlay.MailToActivity, KDDI.GooglePlay", "", this, new java.lang.Object[] {  });
	}

	public MailToActivity (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == MailToActivity.class)
			mono.android.TypeManager.Activate ("KDDI.GooglePlay.MailToActivity, KDDI.GooglePlay", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}


	@Override
	public void onCreate (android.os.Bundle savedInstanceState)
	{
		// No super call is made here, so the managed handler carries the superclass behaviour
		// Android requires.
		n_onCreate (savedInstanceState);
	}

	private native void n_onCreate (android.os.Bundle savedInstanceState);


	@Override
	public void onResume ()
	{
		n_onResume ();
	}

	private native void n_onResume ();


	@Override
	public void onPause ()
	{
		n_onPause ();
	}

	private native void n_onPause ();


	@Override
	public void onDestroy ()
	{
		n_onDestroy ();
	}

	private native void n_onDestroy ();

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
