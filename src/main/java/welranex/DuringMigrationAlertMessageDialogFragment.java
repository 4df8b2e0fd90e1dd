package welranex;

public class DuringMigrationAlertMessageDialogFragment
	extends android.app.DialogFragment
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onCreateDialog:(Landroid/os/Bundle;)Landroid/app/Dialog;:GetOnCreateDialog_Landroid_os_Bundle_Handler\n" +
			"";
		mono.android.Runtime.register ("KDDI.Common.Droid.DuringMigrationAlertMessageDialogFragment, KDDI.Common.Droid", DuringMigrationAlertMessageDialogFragment.class, __md_methods);
	}


	public DuringMigrationAlertMessageDialogFragment ()
	{
		super ();
		if (getClass () == DuringMigrationAlertMessageDialogFragment.class)
			mono.android.TypeManager.Activate ("KDDI.Common.Droid.DuringMigrationAlertMessageDialogFragment, KDDI.Common.Droid", "", this, new java.lang.Object[] {  });
	}


	@Override
	public android.app.Dialog onCreateDialog (android.os.Bundle savedInstanceState)
	{
		// savedInstanceState is passed through unchanged. As for any DialogFragment, it is null on
		// first creation and non-null when state is being restored.
		return n_onCreateDialog (savedInstanceState);
	}

	private native android.app.Dialog n_onCreateDialog (android.os.Bundle savedInstanceState);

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
