/*
 * Checks that Keychain stores strings in the private "keychain" shared preferences, using the
 * given key as is, and that read returns the default for a missing key or after clear.
 */
package com.norlanex.lfs.keychain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norlanex.lfs.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeychainTest {
    @Test
    public void valuesAreKeptInTheKeychainPreferences() {
        Context context = Start.launch(null).get();
        assertTrue(Keychain.write("user", "alice"));
        assertEquals("alice", Keychain.read("user", "none"));
        // The value is stored under the same key, so other code can read it straight from the
        // preferences.
        assertEquals("alice", context.getSharedPreferences("keychain", Context.MODE_PRIVATE).getString("user", null));
        assertEquals("none", Keychain.read("missing", "none"));
        // After clear, a key written before reads as the default again.
        Keychain.clear();
        assertEquals("none", Keychain.read("user", "none"));
    }
}
