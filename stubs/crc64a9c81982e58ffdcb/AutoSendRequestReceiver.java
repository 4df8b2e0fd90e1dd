package crc64a9c81982e58ffdcb;

/**
 * Stand-in for the Java base class of a Xamarin library type; it extends the Android class that
 * such a base extends, with the receiving left to the managed peer.
 */
public class AutoSendRequestReceiver extends android.content.BroadcastReceiver {
	@Override
	public void onReceive (android.content.Context context, android.content.Intent intent) {
	}
}
