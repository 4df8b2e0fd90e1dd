package crc647b34c378e5086f25;

/**
 * Stand-in for the Java base class of a Xamarin library type; it extends the Android class that
 * such a base extends.
 */
public class OAuth2InterceptorActivity extends android.app.Activity {
}
