package mono.android;

/**
 * Stand-in for the Xamarin.Android type manager. The managed peers cannot run here, so activating
 * one only records which managed type the Java object stands for.
 */
public class TypeManager {
	private static final java.util.Map<Object, String> peers =
			java.util.Collections.synchronizedMap (new java.util.WeakHashMap<> ());

	public static void Activate (String typeName, String signature, Object instance, Object[] parameterList)
	{
		peers.put (instance, typeName);
	}

	/** The managed type activated for the object, or null. */
	public static String peerOf (Object instance)
	{
		return peers.get (instance);
	}
}
