/*
 * Robolectric tests that start the app's components and check that Android resolves each intent to
 * the expected class and that the lifecycle hooks reached the managed peers, whose names then
 * appear in Runtime.calls. runActivity drives an activity from creation to destruction; broadcasts
 * are delivered by idling the main looper; workers run on a synchronous executor and are awaited;
 * providers, dialogs and listener implementors are used directly.
 */
package com.lanretix.android.aumail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.lifecycle.Lifecycle;
import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.lanretix.android.emailprov.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

import mono.android.Runtime;

@RunWith(RobolectricTestRunner.class)
public class AppShellTest {
    /**
     * The Application Robolectric built from the manifest; the first test requires
     * MonoPackageManager to hold this same instance.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the activity the intent resolves to, as Android does, and takes it through its life. */
    private void runActivity(Intent intent) throws Exception {
        // Resolving first proves the manifest declares an activity for this intent.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity for " + intent, info);
        // Making the intent explicit keeps its action and data while naming the exact resolved
        // class.
        intent.setClassName(app, info.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        // setup() runs create, start, postCreate, resume and visible in order.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        Activity activity = controller.get();
        System.out.println("came up: " + activity.getClass().getName() + " resumed="
                + (activity instanceof androidx.lifecycle.LifecycleOwner
                        ? ((androidx.lifecycle.LifecycleOwner) activity).getLifecycle().getCurrentState()
                        : "yes"));
        // Activities that are not LifecycleOwners have no state to read, so only their destruction
        // is checked.
        if (activity instanceof androidx.lifecycle.LifecycleOwner) {
            assertEquals(Lifecycle.State.RESUMED, ((androidx.lifecycle.LifecycleOwner) activity).getLifecycle().getCurrentState());
        }
        controller.pause().stop().destroy();
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void theAppStartsFromItsLauncherAndEachActivityRuns() throws Exception {
        assertSame(app, mono.MonoPackageManager.getContext());
        // Limited to this package so the launcher activity found is the app's own.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        runActivity(launcher);
        // The launcher's onResume and welranex.MainActivity's onCreate must both have been
        // recorded.
        assertTrue(Runtime.calls.contains(MainActivity.class.getName() + ".onResume"));
        assertTrue(Runtime.calls.contains(welranex.MainActivity.class.getName() + ".onCreate"));
        // A mailto SENDTO must resolve to an activity class on the test classpath, which is then
        // run the same way.
        runActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:user@example.com")));
        for (Class<?> type : new Class<?>[] {AcquirePermissionActivity.class, InAppBackupRestoreActivity.class,
                com.lanretix.android.auemail.CommonInAppBackupRestoreActivity.class,
                welranex.ExternalStoragePermissionActivity.class, welranex.OAuth2InterceptorActivity.class,
                com.talbeza.cosmosia.cosmosia_core.CoreNotificationLaunchActivity.class}) {
            // Started by explicit class name, so each must be declared in the manifest.
            runActivity(new Intent().setClassName(app, type.getName()));
        }
    }

    @Test
    public void eachReceiverGetsItsBroadcast() {
        // broadcasts[i] pairs with receivers[i]; both arrays hold six entries in matching order.
        Intent[] broadcasts = {
                new Intent(Intent.ACTION_BOOT_COMPLETED),
                new Intent(Intent.ACTION_LOCALE_CHANGED),
                new Intent().setClassName(app, Backup.class.getName()),
                new Intent().setClassName(app, AutoSender.class.getName()),
                new Intent().setClassName(app, com.lanretix.android.auemail.BackupSizeOverReceiver.class.getName()),
                new Intent().setClassName(app, com.lanretix.android.auemail.backup.InAppBackupReceiver.class.getName())};
        String[] receivers = {BootReceiver.class.getName(), LocaleChangeReceiver.class.getName(),
                Backup.class.getName(), AutoSender.class.getName(),
                com.lanretix.android.auemail.BackupSizeOverReceiver.class.getName(),
                com.lanretix.android.auemail.backup.InAppBackupReceiver.class.getName()};
        for (int i = 0; i < broadcasts.length; i++) {
            List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(broadcasts[i], 0);
            // Only the first match is compared, and an empty list fails with
            // IndexOutOfBoundsException.
            assertEquals(receivers[i], found.get(0).activityInfo.name);
            app.sendBroadcast(broadcasts[i]);
        }
        // sendBroadcast only queues delivery; idling the main looper runs each onReceive before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // the receivers with a managed onReceive handed it to their peers
        assertTrue(Runtime.calls.contains("com.lanretix.android.auemail.BootReceiver.onReceive"));
        assertTrue(Runtime.calls.contains("welranex.BackupRequestReceiver.onReceive"));
        assertTrue(Runtime.calls.contains("welranex.BackupSizeOverReceiver.onReceive"));
        assertTrue(Runtime.calls.contains("com.lanretix.android.auemail.backup.InAppBackupReceiver.onReceive"));
    }

    private boolean finished(OneTimeWorkRequest request) {
        try {
            // Blocks for the work's current info; checked exceptions are rethrown unchecked so
            // this fits a boolean lambda.
            return WorkManager.getInstance(app).getWorkInfoById(request.getId()).get().getState().isFinished();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void serviceWorkersProvidersDialogsAndListenersRun() throws Exception {
        com.lanretix.android.auemail.BackupSizeCheckService service =
                Robolectric.buildService(com.lanretix.android.auemail.BackupSizeCheckService.class).create().get();
        // Called directly, so the work runs synchronously on the test thread.
        service.onHandleWork(new Intent());
        assertTrue(Runtime.calls.contains(service.getClass().getName() + ".onHandleWork"));

        // Runnable::run makes WorkManager execute work inline; initialize has to precede the first
        // getInstance.
        WorkManager.initialize(app, new Configuration.Builder().setExecutor(Runnable::run).build());
        for (Class<? extends androidx.work.ListenableWorker> worker : List.of(welranex.BackupRequestWorker.class,
                telrotro.InAppBackupRequestWorker.class)) {
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(worker).build();
            // get() waits for the enqueue to be accepted, not for the worker to finish, hence the
            // wait below.
            WorkManager.getInstance(app).enqueue(request).getResult().get();
            Screens.waitUntil(() -> finished(request));
            assertTrue(finished(request));
            assertTrue(Runtime.calls.contains(worker.getName() + ".doWork"));
        }

        // The authority must map to a provider inside this process; try-with-resources releases
        // the client.
        try (ContentProviderClient client = app.getContentResolver()
                .acquireContentProviderClient("com.lanretix.android.aumail.mailinfo")) {
            assertTrue(client.getLocalContentProvider() instanceof calberix.MailInfoProvider);
        }
        File file = new File(app.getFilesDir(), "mail.eml");
        // getUriForFile throws when the authority or path is not configured, so a URI here shows
        // the file provider covers files/mail.eml.
        assertEquals("com.lanretix.android.aumail.fileprovider",
                FileProvider.getUriForFile(app, "com.lanretix.android.aumail.fileprovider", file).getAuthority());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        for (DialogFragment dialog : new DialogFragment[] {new welranex.MessageDialogFragment(),
                new welranex.AppCloseDialogFragment(), new welranex.DuringMigrationAlertMessageDialogFragment()}) {
            dialog.show(host.getFragmentManager(), dialog.getClass().getSimpleName());
            // show only commits a transaction; executing it creates the dialog so getDialog() is
            // not null.
            host.getFragmentManager().executePendingTransactions();
            assertTrue(dialog.getDialog().isShowing());
        }

        // Listener implementors are built with no peer argument and called as plain objects; each
        // call must still be recorded.
        assertNull(new mono.com.kddi.android.emailprov.AuContentSupport_AuContentSupportRequestListenerImplementor()
                .onAuContentSupportRequest());
        assertTrue(Runtime.calls.contains(
                "mono.com.kddi.android.emailprov.AuContentSupport_AuContentSupportRequestListenerImplementor.onAuContentSupportRequest"));
        new mono.com.sybedor.synapse.kddi.android.library.SynapseListAdapter_ListenerImplementor()
                .onPartnerServiceLaunched("news");
        assertTrue(Runtime.calls.contains(
                "mono.com.sybedor.synapse.kddi.android.library.SynapseListAdapter_ListenerImplementor.onPartnerServiceLaunched"));
    }
}
