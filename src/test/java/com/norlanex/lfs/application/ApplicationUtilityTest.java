/*
 * Checks ApplicationUtility, the static helper for native code, once Start.launch has given it a
 * running LFSActivity. It covers directory paths with a trailing slash, values from the package
 * and manifest, and opening another app either by its URL or by its store page. It also covers
 * cache directory reporting, which depends on the storage permission and is sent back to native
 * code as nativeOnGetCacheDirectory. Results are read from the shadowed activity's started intents
 * and from the last native call logged.
 */
package com.norlanex.lfs.application;

import static com.norlanex.lfs.Start.nativeCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.norlanex.lfs.LFSActivity;
import com.norlanex.lfs.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplicationUtilityTest {
    @Test
    public void appFactsComeFromTheContextAndManifest() throws Exception {
        LFSActivity activity = Start.launch(null).get();
        // Both paths are the context's directories with a "/" appended.
        assertEquals(activity.getFilesDir().getAbsolutePath() + "/", ApplicationUtility.getDataDirectory());
        assertEquals(activity.getCacheDir().getAbsolutePath() + "/", ApplicationUtility.getTmpDirectory());
        // Fixed values of this build's package and manifest; a change there must be matched here.
        assertEquals("com.norlanex.logresjrpg", ApplicationUtility.getPackageName());
        assertEquals("1", ApplicationUtility.getServiceVersion());
        assertEquals("1.0.0", ApplicationUtility.getStoreVersion());
        assertFalse(ApplicationUtility.IsProvideKddi());
    }

    @Test
    public void otherAppsOpenByTheirUrlOrStorePage() {
        LFSActivity activity = Start.launch(null).get();
        assertTrue(ApplicationUtility.openOtherAppcationActionView("com.other", "other://page"));
        assertEquals("market://details?id=com.other", shadowOf(activity).getNextStartedActivity().getDataString());

        // Registering a MAIN/LAUNCHER activity for com.other makes it count as installed, so the
        // next call opens the URL itself.
        ComponentName main = new ComponentName("com.other", "com.other.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
        assertTrue(ApplicationUtility.openOtherAppcationActionView("com.other", "other://page"));
        assertEquals("other://page", shadowOf(activity).getNextStartedActivity().getDataString());

        // With activity checks on, startActivity throws ActivityNotFoundException when nothing
        // resolves, and both calls return false rather than throwing.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(ApplicationUtility.startActionView("nothing://opens"));
        assertFalse(ApplicationUtility.openOtherAppcationActionView("com.none", "none://page"));
    }

    @Test
    public void cacheDirectoryDependsOnTheStoragePermission() {
        LFSActivity activity = Start.launch(null).get();
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // With the permission granted, the reply is the external files dir plus "/cache/" and
        // arrives before the call returns.
        shadowOf(activity.getApplication()).grantPermissions(permission);
        ApplicationUtility.requestGetCacheDirectory();
        assertEquals("nativeOnGetCacheDirectory(" + activity.getExternalFilesDir(null).getAbsolutePath() + "/cache/)",
                nativeCalls().get(nativeCalls().size() - 1));

        shadowOf(activity.getApplication()).denyPermissions(permission);
        // Without the permission, the call first asks for WRITE_EXTERNAL_STORAGE.
        ApplicationUtility.requestGetCacheDirectory();
        assertEquals(permission, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // When that request is denied, the reply falls back to the internal files dir plus
        // "/cache/".
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[] {permission}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("nativeOnGetCacheDirectory(" + activity.getFilesDir().getAbsolutePath() + "/cache/)",
                nativeCalls().get(nativeCalls().size() - 1));
    }
}
