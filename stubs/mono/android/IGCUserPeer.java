package mono.android;

/**
 * Stand-in for the Xamarin.Android runtime's peer interface: every Java wrapper of a managed type
 * implements it.
 */
public interface IGCUserPeer {
	void monodroidAddReference (Object obj);
	void monodroidClearReferences ();
}
