/*
 * Java peer of a managed type on the Mono runtime. The static block registers the class, and the
 * constructor binds a managed counterpart. refList holds Java objects until it is cleared.
 */
package calberix;

public class MailInfoProvider
	extends crc644d5e3b3f7adff7c4.GooglePlayMailInfoProvider
	implements
		mono.android.IGCUserPeer
{
	/** @hide */
	public static final String __md_methods = 
		"";
	static {
		mono.android.Runtime.register ("KDDI.GooglePlay.Provider.MailInfoProvider, KDDI.GooglePlay", MailInfoProvider.class, __md_methods);
	}

	public MailInfoProvider ()
	{
		super ();
		// Activation runs only when this exact class is instantiated, not a subclass.
		if (getClass () == MailInfoProvider.class)
			mono.android.TypeManager.Activate ("KDDI.GooglePlay.Provider.MailInfoProvider, KDDI.GooglePlay", "", this, new java.lang.Object[] {  });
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
