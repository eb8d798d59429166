/*
 * Launches the app's main activity under Robolectric from a start link. Through the log lines and
 * native calls the launcher records, it checks that the activity resumed, loaded its game library,
 * finished billing setup and the inventory query, and made a permission requester.
 */
package com.norlanex.lfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startsAsTheReadmeDoes() {
        LFSActivity activity = Start.launch("lfs://start").get();

        // The launched activity has to be the one that the static accessor returns.
        assertEquals(activity, LFSActivity.getActivity());
        assertTrue(Start.logged("LFSActivity", "onResume."));
        // The library came by name: the native stand-in answered, with no unpacked copy.
        assertTrue(Start.nativeCalls().contains("nativeIsDebugMode()"));
        assertFalse(new File(LibraryLoaderHelper.getWorkaroundLibDir(activity), "libgame.so").exists());
        assertTrue(Start.logged("LfsBilling", "Setup successful. Querying inventory."));
        assertTrue(Start.logged("LfsBilling", "Query inventory was successful."));
        assertNotNull(activity.getPermissionRequester());
        // The crash-report key is not shipped.
        assertTrue(Start.logged("LFS", "not found file."));
    }
}
