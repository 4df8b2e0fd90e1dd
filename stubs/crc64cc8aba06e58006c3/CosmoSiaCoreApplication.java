package crc64cc8aba06e58006c3;

/**
 * Stand-in for the Java base class of a Xamarin library type; it extends the Android class that
 * such a base extends.
 */
public class CosmoSiaCoreApplication extends android.app.Application {
}
