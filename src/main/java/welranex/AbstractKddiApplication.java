/*
 * Application base that, when constructed, passes itself to mono.MonoPackageManager.setContext and
 * keeps a lazily created list of objects handed to monodroidAddReference.
 */
package welranex;

public abstract class AbstractKddiApplication
	extends crc64cc8aba06e58006c3.CosmoSiaCoreApplication
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Empty, and unlike the other classes here it is never passed to
		// mono.android.Runtime.register.
		__md_methods = 
			"";
	}


	public AbstractKddiApplication ()
	{
		super ();
		mono.MonoPackageManager.setContext (this);
	}

	/**
	 * Left null until the first monodroidAddReference call. Entries stay reachable through this
	 * object until monodroidClearReferences empties the list, which is why that method checks for
	 * null first.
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
