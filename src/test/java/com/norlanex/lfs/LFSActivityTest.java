/*
 * Drives LFSActivity through Robolectric, started by Start.launch, and checks four behaviours from
 * outside: the Play services dialog, how keys are routed between the GL view and web views, URIs
 * and memory trims forwarded to native code, and process exit. Each test reads its results from
 * the log captured by Start: native calls are the messages under the native tag, and GL view key
 * handling appears under GL_VIEW. Where a result may appear after the call returns, the test polls
 * with waitFor, which runs the main looper between checks.
 */
package com.norlanex.lfs;

import static com.norlanex.lfs.Start.logged;
import static com.norlanex.lfs.Start.nativeCalls;
import static com.norlanex.lfs.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.KeyEvent;

import com.norlanex.lfs.application.ApplicationUtility;
import com.norlanex.lfs.intent.NativeIntent;

import org.cocos2dx.lib.gree.webview.Cocos2dxWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class LFSActivityTest {
    /**
     * Log tag under which the GL view records each key it handles, as "onKeyDown(<code>)": 82 is
     * KEYCODE_MENU and 4 is KEYCODE_BACK.
     */
    private static final String GL_VIEW = "Cocos2dxGLSurfaceView";

    /**
     * Sends only the down half of a key press and returns whether the activity consumed it.
     */
    private static boolean key(LFSActivity activity, int keyCode) {
        return activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void playServicesDialogShowsOnceAndNotWhenInstalled() {
        // Launched without the Play services package installed, so the first dialog must be
        // showing.
        ActivityController<LFSActivity> controller = Start.launch(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A pause and resume while that dialog is up leaves the count of shown dialogs at one, so
        // resuming does not stack a second dialog.
        controller.pause().resume();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // Once the dialog is dismissed and the package is installed, the next resume shows none
        // and the check reports true.
        dialog.dismiss();
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(controller.get().getPackageManager()).installPackage(playServices);
        controller.pause().resume();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(controller.get().checkGooglePlayServices());
    }

    @Test
    public void menuAndBackKeysReachTheGlViewOrTheWebView() {
        LFSActivity activity = Start.launch(null).get();
        // The menu key is consumed, and it reaches the GL view with its code, 82.
        assertTrue(key(activity, KeyEvent.KEYCODE_MENU));
        waitFor(() -> logged(GL_VIEW, "onKeyDown(82)"));

        // A web view that cannot go back does not take the back key, so the key still reaches the
        // GL view.
        new Cocos2dxWebView(activity);
        assertTrue(key(activity, KeyEvent.KEYCODE_BACK));
        waitFor(() -> logged(GL_VIEW, "onKeyDown(4)"));

        // This second web view can go back, so the back key becomes exactly one goBack on it and
        // does not reach the GL view.
        Cocos2dxWebView view = new Cocos2dxWebView(activity);
        shadowOf(view).setCanGoBack(true);
        assertTrue(key(activity, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(view).getGoBackInvocations());

        // Keys other than menu and back are left unconsumed.
        assertFalse(key(activity, KeyEvent.KEYCODE_A));
    }

    @Test
    public void urisAndMemoryTrimReachNative() {
        // The launch intent's URI is kept for native code to read.
        ActivityController<LFSActivity> controller = Start.launch("lfs://open?id=1");
        assertEquals("lfs://open?id=1", NativeIntent.getCurrentURI());
        // The manifest must map a browsable VIEW intent for the lfs scheme to LFSActivity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("lfs://open?id=1")).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(LFSActivity.class.getName(), link.resolveActivity(controller.get().getPackageManager()).getClassName());

        // A new intent with no data forwards nothing. The count of one below shows that only the
        // URI from the second new intent was sent as nativeOnOpenURI, and the launch URI was not.
        controller.newIntent(new Intent(Intent.ACTION_VIEW));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("lfs://next")));
        waitFor(() -> nativeCalls().contains("nativeOnOpenURI(lfs://next)"));
        assertEquals(1, nativeCalls().stream().filter(call -> call.startsWith("nativeOnOpenURI")).count());

        // Checked without waitFor, so the trim level reaches native code before onTrimMemory
        // returns.
        controller.get().onTrimMemory(40);
        assertTrue(nativeCalls().contains("nativeOnTrimMemory(40)"));

        // A fresh launch with no URI clears the stored URI back to null.
        Start.launch(null);
        assertNull(NativeIntent.getCurrentURI());
    }

    @Test
    public void exitEndsTheProcessOnTheNextPauseOnly() {
        // Read before launch so the kill check looks at this test process.
        int pid = android.os.Process.myPid();
        ActivityController<LFSActivity> controller = Start.launch(null);
        // A normal pause does not end the process.
        controller.pause().resume();
        assertFalse(ShadowProcess.wasKilled(pid));

        // exit only moves the task to the back. The process is killed on the pause that follows,
        // not during the exit call.
        ApplicationUtility.exit();
        assertTrue(shadowOf(controller.get()).isTaskMovedToBack());
        assertFalse(ShadowProcess.wasKilled(pid));
        controller.pause();
        assertTrue(ShadowProcess.wasKilled(pid));
    }
}
