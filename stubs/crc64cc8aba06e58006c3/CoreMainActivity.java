package crc64cc8aba06e58006c3;

/**
 * Stand-in for the Java base class of a Xamarin library type; it extends the Android class that
 * such a base extends.
 */
public class CoreMainActivity extends androidx.appcompat.app.AppCompatActivity {
	public CoreMainActivity () {
		super ();
	}

	public CoreMainActivity (int contentLayoutId) {
		super (contentLayoutId);
	}
}
