package welranex;

public class MediaScannerService_Android
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Empty because the class overrides nothing, yet the registration below still runs.
		__md_methods = 
			"";
		mono.android.Runtime.register ("KDDI.Common.Droid.MediaScannerService_Android, KDDI.Common.Droid", MediaScannerService_Android.class, __md_methods);
	}


	public MediaScannerService_Android ()
	{
		super ();
		if (getClass () == MediaScannerService_Android.class)
			mono.android.TypeManager.Activate ("KDDI.Common.Droid.MediaScannerService_Android, KDDI.Common.Droid", "", this, new java.lang.Object[] {  });
	}

	/**
	 * Created on the first add and never reset to null; clearing keeps the empty list for later
	 * adds.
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
