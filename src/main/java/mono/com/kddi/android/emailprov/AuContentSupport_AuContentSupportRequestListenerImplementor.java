/*
 * Lets Java code call a request listener that is implemented on the Mono side. The static block
 * registers the single native method with its managed handler. onAuContentSupportRequest forwards
 * to that method and returns its string. The reference list holds Java objects handed to
 * monodroidAddReference.
 */
package mono.com.kddi.android.emailprov;

public class AuContentSupport_AuContentSupportRequestListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.lanretix.android.emailprov.AuContentSupport.AuContentSupportRequestListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each entry gives the native name, JNI signature, handler getter and invoker type, ending
		// in a newline. Here it maps n_onAuContentSupportRequest, which takes no arguments and
		// returns a String.
		__md_methods = 
			"n_onAuContentSupportRequest:()Ljava/lang/String;:GetOnAuContentSupportRequestHandler:Com.Kddi.Android.Emailprov.AuContentSupport/IAuContentSupportRequestListenerInvoker, XProvLib\n" +
			"";
		mono.android.Runtime.register ("Com.Kddi.Android.Emailprov.AuContentSupport+IAuContentSupportRequestListenerImplementor, XProvLib", AuContentSupport_AuContentSupportRequestListenerImplementor.class, __md_methods);
	}


	public AuContentSupport_AuContentSupportRequestListenerImplementor ()
	{
		super ();
		if (getClass () == AuContentSupport_AuContentSupportRequestListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Kddi.Android.Emailprov.AuContentSupport+IAuContentSupportRequestListenerImplementor, XProvLib", "", this, new java.lang.Object[] {  });
	}


	public java.lang.String onAuContentSupportRequest ()
	{
		return n_onAuContentSupportRequest ();
	}

	private native java.lang.String n_onAuContentSupportRequest ();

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
