package mono;

/**
 * Stand-in for the Xamarin.Android package manager: it keeps the application context that the
 * application class hands to the runtime.
 */
public class MonoPackageManager {
	private static android.content.Context context;

	public static void setContext (android.content.Context c)
	{
		context = c;
	}

	public static android.content.Context getContext ()
	{
		return context;
	}
}
