package crc6443465e36504a80a6;

/**
 * Stand-in for the Java base class of a Xamarin library type; it extends the Android class that
 * such a base extends, with the receiving left to the managed peer.
 */
public class CoreLocaleChangedReciever extends android.content.BroadcastReceiver {
	@Override
	public void onReceive (android.content.Context context, android.content.Intent intent) {
	}
}
