/*
 * Checks that when a native library has to be found by hand, tryLoadLibraryUsingWorkaround
 * extracts lib/<ABI>/lib<name>.so from the APK named by sourceDir into getWorkaroundLibDir and
 * loads it from there. The APK is a one-entry zip built in the cache dir that holds the real test
 * library, and each call to apk rewrites it. The steps run in order: a fresh unpack, reuse of the
 * copy already on disk, then a load with neither a copy nor a matching entry.
 */
package com.norlanex.lfs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LibraryLoaderHelperTest {
    /**
     * Overwrites the same app.apk on every call. The try-with-resources closes the zip, which
     * writes the central directory, before the path is handed out.
     */
    private static File apk(Context context, String entry, byte[] library) throws Exception {
        File apk = new File(context.getCacheDir(), "app.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(library);
        }
        return apk;
    }

    @Test
    public void libraryIsUnpackedFromTheApkAndLoaded() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Uses the real library from java.library.path, so the unpacked copy can really be loaded
        // by the test JVM.
        byte[] library = Files.readAllBytes(new File(System.getProperty("java.library.path"), "libgame.so").toPath());
        File unpacked = new File(LibraryLoaderHelper.getWorkaroundLibDir(context), "libgame.so");
        // Removes any copy from an earlier run so the first call has to unpack.
        unpacked.delete();

        // The entry sits under the running ABI, and the name "game" maps to libgame.so, so this
        // archive holds a match.
        context.getApplicationInfo().sourceDir = apk(context, "lib/" + Build.CPU_ABI + "/libgame.so", library).getPath();
        assertTrue(LibraryLoaderHelper.tryLoadLibraryUsingWorkaround(context, "game"));
        // The unpacked file must be byte for byte the archive entry.
        assertArrayEquals(library, Files.readAllBytes(unpacked.toPath()));

        // An unpacked copy is reused; without one, a missing entry crashes as written.
        context.getApplicationInfo().sourceDir = apk(context, "lib/none/libgame.so", library).getPath();
        // This archive has no entry for the running ABI, so the true result can only come from the
        // copy already unpacked.
        assertTrue(LibraryLoaderHelper.tryLoadLibraryUsingWorkaround(context, "game"));
        unpacked.delete();
        assertThrows(NullPointerException.class, () -> LibraryLoaderHelper.tryLoadLibraryUsingWorkaround(context, "game"));
        // Nothing partial is left on disk after that failure.
        assertFalse(unpacked.exists());
    }
}
