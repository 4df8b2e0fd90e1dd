/*
 * Bridges a listener callback from Java to a managed implementation. Registration in the static
 * block binds n_onPartnerServiceLaunched to its managed handler, and the constructor activates the
 * managed peer. onPartnerServiceLaunched passes its string straight through.
 */
package mono.com.sybedor.synapse.kddi.android.library;

public class SynapseListAdapter_ListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.sybedor.synapse.kddi.android.library.SynapseListAdapter.Listener
{
/** @hide */
	public static final String __md_methods;
	static {
		// The signature (Ljava/lang/String;)V means one String argument and a void return, which
		// matches the native declaration below.
		__md_methods = 
			"n_onPartnerServiceLaunched:(Ljava/lang/String;)V:GetOnPartnerServiceLaunched_Ljava_lang_String_Handler:Com.Sybedor.Synapse.Kddi.Android.Library.SynapseListAdapter/IListenerInvoker, KDDI.Synapse.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Sybedor.Synapse.Kddi.Android.Library.SynapseListAdapter+IListenerImplementor, KDDI.Synapse.Droid", SynapseListAdapter_ListenerImplementor.class, __md_methods);
	}


	public SynapseListAdapter_ListenerImplementor ()
	{
		super ();
		if (getClass () == SynapseListAdapter_ListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Sybedor.Synapse.Kddi.Android.Library.SynapseListAdapter+IListenerImplementor, KDDI.Synapse.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onPartnerServiceLaunched (java.lang.String partnerService)
	{
		n_onPartnerServiceLaunched (partnerService);
	}

	private native void n_onPartnerServiceLaunched (java.lang.String partnerService);

	/**
	 * Created on the first add. Clearing keeps the list for reuse, and clearing before any add
	 * does nothing.
	 */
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
