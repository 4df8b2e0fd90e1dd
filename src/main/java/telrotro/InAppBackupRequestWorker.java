/*
 * Background WorkManager job whose work runs in managed code. WorkManager constructs it with a
 * context and parameters, and the constructor hands both to the managed peer. doWork and
 * getForegroundInfoAsync each delegate to a native method registered in the static block.
 */
package telrotro;

public class InAppBackupRequestWorker
	extends androidx.work.Worker
	implements
		mono.android.IGCUserPeer
{
	/** @hide */
	public static final String __md_methods = 
		"n_getForegroundInfoAsync:()Lcom/google/common/util/concurrent/ListenableFuture;:GetGetForegroundInfoAsyncHandler\n" +
			"n_doWork:()Landroidx/work/ListenableWorker$Result;:GetDoWorkHandler\n" +
			"";
	static {
		mono.android.Runtime.register ("KDDI.Common.Droid.InAppBackup.InAppBackupRequestWorker, KDDI.Common.Droid", InAppBackupRequestWorker.class, __md_methods);
	}


	public InAppBackupRequestWorker (android.content.Context context, androidx.work.WorkerParameters parameters)
	{
		super (context, parameters);
		// The type string lists the managed types of the two arguments in order, separated by a
		// colon, so the array must keep context before parameters.
		if (getClass () == InAppBackupRequestWorker.class)
			mono.android.TypeManager.Activate ("KDDI.Common.Droid.InAppBackup.InAppBackupRequestWorker, KDDI.Common.Droid", "Android.Content.Context, Mono.Android:AndroidX.Work.WorkerParameters, Xamarin.AndroidX.Work.Runtime", this, new java.lang.Object[] { context, parameters });
	}


	public com.google.common.util.concurrent.ListenableFuture getForegroundInfoAsync ()
	{
		return n_getForegroundInfoAsync ();
	}

	private native com.google.common.util.concurrent.ListenableFuture n_getForegroundInfoAsync ();


	/**
	 * WorkManager calls this on a background thread, and the returned Result reports success,
	 * failure or retry.
	 */
	public androidx.work.ListenableWorker.Result doWork ()
	{
		return n_doWork ();
	}

	private native androidx.work.ListenableWorker.Result n_doWork ();

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
