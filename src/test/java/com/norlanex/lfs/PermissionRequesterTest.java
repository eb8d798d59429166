/*
 * Checks PermissionRequester as LFSActivity exposes it: already granted permissions succeed at
 * once, and requests that need the system are matched back to their listener by request code. Each
 * Recorder notes the last outcome it received. askAndAnswer sends a request and then returns a
 * reply in the form of the framework's permission-result extras on the started request, which the
 * activity turns into onRequestPermissionsResult. The requests run in order because each new
 * request takes the next request code, and the assertions count on that.
 */
package com.norlanex.lfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequesterTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * These equal PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED.
     */
    private static final int GRANTED = 0;
    private static final int DENIED = -1;

    /**
     * Keeps only the last outcome; null means the listener was never called.
     */
    private static class Recorder extends PermissionRequester.OnResultListener {
        String result;

        @Override
        public void onAllowed() {
            result = "allowed";
        }

        @Override
        public void onDenied() {
            result = "denied";
        }
    }

    /** Asks as the app does and answers as the system does; gives the request code. */
    private static int askAndAnswer(LFSActivity activity, Recorder listener, String[] names, int[] results) {
        // Always asks for CAMERA and STORAGE; the names and results passed in are only what the
        // system answers.
        activity.getPermissionRequester().tryExecute(new String[] {CAMERA, STORAGE}, listener);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        // Read after the reply, so this is the code of the request just answered.
        return shadowOf(activity).getLastRequestedPermission().requestCode;
    }

    @Test
    public void resultsReachTheListenerOfTheirRequestCode() {
        ActivityController<LFSActivity> controller = Start.launch(null);
        LFSActivity activity = controller.get();
        // STORAGE is already granted, so the listener is called at once with allowed and no system
        // request is made.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        shadowOf(activity.getApplication()).denyPermissions(CAMERA);
        Recorder held = new Recorder();
        activity.getPermissionRequester().tryExecute(new String[] {STORAGE}, held);
        assertEquals("allowed", held.result);
        assertNull(shadowOf(activity).getLastRequestedPermission());

        String[] both = {CAMERA, STORAGE};
        Recorder allowed = new Recorder();
        Recorder denied = new Recorder();
        Recorder foreign = new Recorder();
        Recorder shortResult = new Recorder();
        // These four requests take codes code, code+1, code+2 and code+3, in order.
        int code = askAndAnswer(activity, allowed, both, new int[] {GRANTED, GRANTED});
        // A single denied result makes the whole request denied.
        assertEquals(code + 1, askAndAnswer(activity, denied, both, new int[] {GRANTED, DENIED}));
        // Every result is granted, but the names answered differ from the names asked, so this is
        // still denied.
        askAndAnswer(activity, foreign, new String[] {CAMERA, Manifest.permission.READ_CONTACTS}, new int[] {GRANTED, GRANTED});
        // Fewer results than requested names counts as denied.
        assertEquals(code + 3, askAndAnswer(activity, shortResult, both, new int[] {GRANTED}));
        assertEquals("allowed", allowed.result);
        assertEquals("denied", denied.result);
        assertEquals("denied", foreign.result);
        assertEquals("denied", shortResult.result);

        // An unknown code is ignored, and after onDestroy results are dropped.
        Recorder pending = new Recorder();
        // This request takes code+4 and is left unanswered at first.
        activity.getPermissionRequester().tryExecute(both, pending);
        // No listener holds code+99, so nothing is called and pending stays untouched.
        activity.onRequestPermissionsResult(code + 99, both, new int[] {GRANTED, GRANTED});
        assertNull(pending.result);
        // After destroy, even the matching code+4 reaches no listener.
        controller.pause().stop().destroy();
        activity.onRequestPermissionsResult(code + 4, both, new int[] {GRANTED, GRANTED});
        assertNull(pending.result);
    }

    @Test
    public void rationaleDialogComesBeforeTheRequest() {
        LFSActivity activity = Start.launch(null).get();
        shadowOf(activity.getApplication()).denyPermissions(CAMERA);
        // With the rationale flag set, the request is held back until the user has seen the
        // explanation.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        Recorder listener = new Recorder();
        // The message is shown as given; with the third argument null, the positive button reads
        // "OK".
        activity.getPermissionRequester().tryExecute(new String[] {CAMERA}, "For photos", null, listener);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("For photos", shadowOf(dialog).getMessage());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the request posted by the button click is made.
        shadowOf(Looper.getMainLooper()).idle();
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        // Answering that code reaches the listener handed to tryExecute.
        activity.onRequestPermissionsResult(code, new String[] {CAMERA}, new int[] {GRANTED});
        assertEquals("allowed", listener.result);
    }
}
