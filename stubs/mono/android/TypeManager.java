package mono.android;

/**
 * Stand-in for the Xamarin.Android type manager. The managed peers cannot run here, so activating
 * one does nothing.
 */
public class TypeManager {
	public static void Activate (String typeName, String signature, Object instance, Object[] parameterList)
	{
	}
}
