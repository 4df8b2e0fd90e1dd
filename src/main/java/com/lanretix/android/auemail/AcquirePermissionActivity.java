/*
 * Ties an AppCompat activity to a managed peer so that its resume and permission-result callbacks
 * run in managed code. Loading the class registers the peer type and its native method table. Each
 * constructor then activates the peer, and each override passes its arguments unchanged to a
 * native method.
 */
package com.lanretix.android.auemail;

public class AcquirePermissionActivity
	extends androidx.appcompat.app.AppCompatActivity
	implements
		mono.android.IGCUserPeer,
		androidx.core.app.ActivityCompat.OnRequestPermissionsResultCallback
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each entry gives the native name, the JNI signature and the handler lookup, separated by
		// colons and ended by a newline; the final empty string only closes the concatenation.
		__md_methods = 
			"n_onResume:()V:GetOnResumeHandler\n" +
			"n_onRequestPermissionsResult:(I[Ljava/lang/String;[I)V:GetOnRequestPermissionsResult_IarrayLjava_lang_String_arrayIHandler\n" +
			"";
		mono.android.Runtime.register ("KDDI.Common.Droid.AcquirePermissionActivity, KDDI.Common.Droid", AcquirePermissionActivity.class, __md_methods);
	}


	public AcquirePermissionActivity ()
	{
		super ();
		// The exact-class check leaves activation to a subclass's own constructor, so one object
		// is not activated twice.
		if (getClass () == AcquirePermissionActivity.class)
			mono.android.TypeManager.Activate ("KDDI.Common.Droid.AcquirePermissionActivity, KDDI.Common.Droid", "", this, new java.lang.Object[] {  });
	}


	public AcquirePermissionActivity (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == AcquirePermissionActivity.class)
			mono.android.TypeManager.Activate ("KDDI.Common.Droid.AcquirePermissionActivity, KDDI.Common.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}


	public void onResume ()
	{
		n_onResume ();
	}

	private native void n_onResume ();


	public void onRequestPermissionsResult (int requestCode, java.lang.String[] permissions, int[] grantResults)
	{
		n_onRequestPermissionsResult (requestCode, permissions, grantResults);
	}

	private native void n_onRequestPermissionsResult (int requestCode, java.lang.String[] permissions, int[] grantResults);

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
