package crc6427cd87aa3fc271bd;

/**
 * Stand-in for the Java base class of a Xamarin library type; it extends the Android class that
 * such a base extends.
 */
public class CoreNotificationLaunchActivity extends androidx.appcompat.app.AppCompatActivity {
	public CoreNotificationLaunchActivity () {
		super ();
	}

	public CoreNotificationLaunchActivity (int contentLayoutId) {
		super (contentLayoutId);
	}
}
