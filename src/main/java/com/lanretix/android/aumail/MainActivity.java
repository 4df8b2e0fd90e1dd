/*
 * Java peer for the managed main activity: onCreate, onResume, onPause and onDestroy each forward
 * to a native method that the registration string binds to a managed handler, so the lifecycle
 * logic lives on the managed side. Constructors activate the managed object, and a reference list
 * holds Java objects the managed side asks to keep.
 */
package com.lanretix.android.aumail;

import mono.android.IGCUserPeer;

public class MainActivity
	extends welranex.MainActivity
	implements
		IGCUserPeer
{
	/** @hide */
	public static final String __md_methods;
	static {
		// Each line joins a native method name, its JNI signature and a managed handler getter
		// with colons, and it must stay in step with the native declarations.
		__md_methods = 
			"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
			"n_onResume:()V:GetOnResumeHandler\n" +
			"n_onPause:()V:GetOnPauseHandler\n" +
			"n_onDestroy:()V:GetOnDestroyHandler\n" +
			"";
		mono.android.Runtime.register ("KDDI.GooglePlay.MainActivity, KDDI.GooglePlay", MainActivity.class, __md_methods);
	}


	public MainActivity ()
	{
		super ();
		if (getClass () == MainActivity.class)
			mono.android.TypeManager.Activate ("KDDI.GooglePlay.MainActivity, KDDI.GooglePlay", "", this, new java.lang.Object[] {  });
	}

	public MainActivity (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == MainActivity.class)
			mono.android.TypeManager.Activate ("KDDI.GooglePlay.MainActivity, KDDI.GooglePlay", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}


	@Override
	public void onCreate (android.os.Bundle savedInstanceState)
	{
		// savedInstanceState is passed on as is, and it is null on a fresh start.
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
