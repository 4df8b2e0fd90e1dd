package crc64c16ab04dea7abfec;

/**
 * Stand-in for the Java base class of a Xamarin library type; it extends the Android class that
 * such a base extends.
 */
public class CoreFileProvider extends androidx.core.content.FileProvider {
}
