package welranex;

/**
 * The superclass must be fully qualified because it has the same simple name as this class.
 */
public class OAuth2InterceptorActivity
	extends crc647b34c378e5086f25.OAuth2InterceptorActivity
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Empty since this class overrides no methods.
		__md_methods = 
			"";
		mono.android.Runtime.register ("KDDI.Common.Droid.OAuth2InterceptorActivity, KDDI.Common.Droid", OAuth2InterceptorActivity.class, __md_methods);
	}


	public OAuth2InterceptorActivity ()
	{
		super ();
		if (getClass () == OAuth2InterceptorActivity.class)
			mono.android.TypeManager.Activate ("KDDI.Common.Droid.OAuth2InterceptorActivity, KDDI.Common.Droid", "", this, new java.lang.Object[] {  });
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
