package welranex;

public class BackupRequestWorker
	extends androidx.work.Worker
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_doWork:()Landroidx/work/ListenableWorker$Result;:GetDoWorkHandler\n" +
			"n_getForegroundInfoAsync:()Lcom/google/common/util/concurrent/ListenableFuture;:GetGetForegroundInfoAsyncHandler\n" +
			"";
		mono.android.Runtime.register ("KDDI.Common.Droid.BackupRequestWorker, KDDI.Common.Droid", BackupRequestWorker.class, __md_methods);
	}


	public BackupRequestWorker (android.content.Context context, androidx.work.WorkerParameters workerParams)
	{
		super (context, workerParams);
		// The second argument lists the parameter types separated by a colon, in the same order as
		// the argument array: context first, then workerParams.
		if (getClass () == BackupRequestWorker.class)
			mono.android.TypeManager.Activate ("KDDI.Common.Droid.BackupRequestWorker, KDDI.Common.Droid", "Android.Content.Context, Mono.Android:AndroidX.Work.WorkerParameters, Xamarin.AndroidX.Work.Runtime", this, new java.lang.Object[] { context, workerParams });
	}


	/**
	 * Worker calls this on a background thread; the Result returned is whatever n_doWork produces.
	 */
	@Override
	public androidx.work.ListenableWorker.Result doWork ()
	{
		return n_doWork ();
	}

	private native androidx.work.ListenableWorker.Result n_doWork ();


	@Override
	public com.google.common.util.concurrent.ListenableFuture getForegroundInfoAsync ()
	{
		return n_getForegroundInfoAsync ();
	}

	private native com.google.common.util.concurrent.ListenableFuture n_getForegroundInfoAsync ();

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
