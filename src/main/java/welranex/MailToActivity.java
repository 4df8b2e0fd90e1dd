package welranex;

public abstract class MailToActivity
	extends crc64cc8aba06e58006c3.CoreMailToActivity
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
			"n_onResume:()V:GetOnResumeHandler\n" +
			"";
		mono.android.Runtime.register ("KDDI.Common.Droid.MailToActivity, KDDI.Common.Droid", MailToActivity.class, __md_methods);
	}


	public MailToActivity ()
	{
		super ();
		if (getClass () == MailToActivity.class)
			mono.android.TypeManager.Activate ("KDDI.Common.Droid.MailToActivity, KDDI.Common.Droid", "", this, new java.lang.Object[] {  });
	}


	public MailToActivity (int contentLayoutId)
	{
		super (contentLayoutId);
		// contentLayoutId is boxed into an Integer for the Object array, and its type is given as
		// System.Int32, mscorlib so the signature and the argument agree.
		if (getClass () == MailToActivity.class)
			mono.android.TypeManager.Activate ("KDDI.Common.Droid.MailToActivity, KDDI.Common.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}


	@Override
	public void onCreate (android.os.Bundle savedInstanceState)
	{
		n_onCreate (savedInstanceState);
	}

	private native void n_onCreate (android.os.Bundle savedInstanceState);


	@Override
	public void onResume ()
	{
		n_onResume ();
	}

	private native void n_onResume ();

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
