/*
 * Checks the push path from a C2DM RECEIVE broadcast to the notification and the dialog activity,
 * the dialog's buttons, and device registration with native code. A broadcast may start
 * GCMIntentService, and receive builds that service and runs its command by hand. The process list
 * decides whether the receiver starts it: in this test it only does once the app's process is
 * marked cached. Registration results are read from the native call log, and unregistration from
 * the contract's own log.
 */
package com.norlanex.lfs.push_notification;

import static com.norlanex.lfs.Start.nativeCalls;
import static com.norlanex.lfs.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.norlanex.lfs.LFSActivity;
import com.norlanex.lfs.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * A push with title, text, ticker, a dialog flag and a positive label. message_type is added
     * only when given.
     */
    private static Intent push(String messageType) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "Title")
                .putExtra("text", "Text").putExtra("ticker", "Ticker").putExtra("dialog", "true").putExtra("positive", "Yes");
        return messageType == null ? intent : intent.putExtra("message_type", messageType);
    }

    /** Broadcasts the push and runs the job that it scheduled, if any; gives whether it scheduled one. */
    private static boolean receive(Application application, Intent push) {
        // Runs the main looper so the receiver has handled the broadcast before the started
        // service is read.
        application.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver only records the service start, so the service is built and its command run
        // here.
        Intent job = shadowOf(application).getNextStartedService();
        if (job != null) {
            Robolectric.buildService(GCMIntentService.class, job).create().startCommand(0, 1);
        }
        return job != null;
    }

    @Test
    public void pushInTheBackgroundPostsTheNotificationAndDialog() {
        Application application = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        // Before any process importance is set, the receiver starts no service.
        assertFalse(receive(application, push(null)));

        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
                application.getPackageName(), android.os.Process.myPid(), new String[] {application.getPackageName()});
        // Marks this app's own process as cached so the receiver starts the job.
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(background));
        // A deleted_messages push runs the job, but it posts no notification and opens no dialog.
        assertTrue(receive(application, push("deleted_messages")));
        assertEquals(0, notifications.size());
        assertNull(shadowOf(application).getNextStartedActivity());

        assertTrue(receive(application, push(null)));
        Notification notification = notifications.getNotification(GCMIntentService.NOTIFICATION_ID);
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Ticker", notification.tickerText);
        // The notification goes on a channel named "Notifications", and tapping it opens
        // LFSActivity.
        assertEquals("Notifications", manager.getNotificationChannel(notification.getChannelId()).getName());
        assertEquals(LFSActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        Intent dialog = shadowOf(application).getNextStartedActivity();
        assertEquals(NotificationDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("Yes", dialog.getStringExtra("positive"));
        // The push had no negative label, so the dialog is given "Close".
        assertEquals("Close", dialog.getStringExtra("negative"));
    }

    /**
     * Starts the dialog activity with every label set and runs the main looper so the dialog is
     * shown.
     */
    private static ActivityController<NotificationDialogActivity> showDialog() {
        Intent intent = new Intent().putExtra("title", "Title").putExtra("text", "Text")
                .putExtra("positive", "Open").putExtra("negative", "Close");
        ActivityController<NotificationDialogActivity> activity = Robolectric.buildActivity(NotificationDialogActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void dialogButtonsOpenTheGameOrClose() {
        Application application = RuntimeEnvironment.getApplication();
        NotificationDialogActivity activity = showDialog().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Title", shadowOf(dialog).getTitle());
        assertEquals("Text", shadowOf(dialog).getMessage());
        assertEquals("Open", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals("Close", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // The dialog cannot be dismissed with back or an outside tap; only its buttons close it.
        assertFalse(shadowOf(dialog).isCancelable());
        // The positive button opens LFSActivity and finishes the dialog activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LFSActivity.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The dialog outlives a rotation, and its buttons then reach the new activity.
        ActivityController<NotificationDialogActivity> second = showDialog().recreate();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog rotated = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rotated.isShowing());
        // The negative button opens nothing and finishes the activity it is attached to.
        rotated.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(application).getNextStartedActivity());
        assertTrue(second.get().isFinishing());

        // Started with no extras, there is nothing to show, so it closes.
        assertTrue(Robolectric.buildActivity(NotificationDialogActivity.class).setup().get().isFinishing());
    }

    @Test
    public void registrationReachesNative() {
        Start.launch(null);
        PushNotificationContract push = PushNotificationContract.getInstance();
        // A non-empty sender id gives true, and native code later receives a 36-character token of
        // hex digits and dashes.
        push.setSenderID("1234");
        assertTrue(push.registerDevice());
        waitFor(() -> nativeCalls().stream().anyMatch(call -> call.matches("nativeOnRegistered\\(true, [0-9a-f-]{36}\\)")));

        // An empty sender id ends in a false registration sent to native code.
        push.setSenderID("");
        push.registerDevice();
        waitFor(() -> nativeCalls().stream().anyMatch(call -> call.startsWith("nativeOnRegistered(false, ")));

        // Unregistering is only seen through the contract's success log line.
        push.unregisterDevice();
        waitFor(() -> Start.logged("PushNotificationContract", "GCM device unregistered success."));
    }
}
