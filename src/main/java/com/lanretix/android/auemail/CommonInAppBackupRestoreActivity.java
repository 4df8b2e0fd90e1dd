/*
 * Ties a forms-initializing activity to a managed peer that handles permission results and
 * destruction. Loading the class registers the peer type with two native callbacks. The
 * constructors activate the peer with their argument types, and the overrides forward to the
 * native methods without calling the superclass from Java.
 */
package com.lanretix.android.auemail;

public class CommonInAppBackupRestoreActivity
	extends crc64cc8aba06e58006c3.FormsInitializeActivity
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onRequestPermissionsResult:(I[Ljava/lang/String;[I)V:GetOnRequestPermissionsResult_IarrayLjava_lang_String_arrayIHandler\n" +
			"n_onDestroy:()V:GetOnDestroyHandler\n" +
			"";
		mono.android.Runtime.register ("KDDI.Common.Droid.CommonInAppBackupRestoreActivity, KDDI.Common.Droid", CommonInAppBackupRestoreActivity.class, __md_methods);
	}


	public CommonInAppBackupRestoreActivity ()
	{
		super ();
		if (getClass () == CommonInAppBackupRestoreActivity.class)
			mono.android.TypeManager.Activate ("KDDI.Common.Droid.CommonInAppBackupRestoreActivity, KDDI.Common.Droid", "", this, new java.lang.Object[] {  });
	}


	public CommonInAppBackupRestoreActivity (int contentLayoutId)
	{
		super (contentLayoutId);
		// The int is boxed into the argument array and described as "System.Int32, mscorlib" so
		// that the runtime can choose the managed constructor that takes one integer.
		if (getClass () == CommonInAppBackupRestoreActivity.class)
			mono.android.TypeManager.Activate ("KDDI.Common.Droid.CommonInAppBackupRestoreActivity, KDDI.Common.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}


	/**
	 * Android reports the results as parallel arrays, where grantResults[i] is the outcome for
	 * permissions[i]. Both arrays can be empty if the request was interrupted.
	 */
	public void onRequestPermissionsResult (int requestCode, java.lang.String[] permissions, int[] grantResults)
	{
		n_onRequestPermissionsResult (requestCode, permissions, grantResults);
	}

	private native void n_onRequestPermissionsResult (int requestCode, java.lang.String[] permissions, int[] grantResults);


	public void onDestroy ()
	{
		n_onDestroy ();
	}

	private native void n_onDestroy ();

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
