package com.norlanex.lfs;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class LibraryLoaderHelper {
    private final static String TAG = "LibraryLoaderHelper";
    private final static String LIB_DIR = "lib";

    /**
     * Dereferences a null array, so it always throws NullPointerException.
     */
    private static void crash()
    {
        int[] test = null;
        test[0] = 0;
    }


    /**
     * getDir creates the directory when it is missing. MODE_PRIVATE keeps it private to the app.
     */
    public static File getWorkaroundLibDir( Context context ) {
        return context.getDir( LIB_DIR, Context.MODE_PRIVATE );
    }


    private static File getWorkaroundLibFile( Context context, String lib ) {
        String mappedFile = System.mapLibraryName( lib );
        return new File( getWorkaroundLibDir( context ), mappedFile );
    }

    /**
     * Reuses an already unpacked copy, and otherwise extracts the library from the APK first.
     * Every failure path calls crash.
     */
    public static boolean tryLoadLibraryUsingWorkaround( Context context, String lib ) {
        File file = getWorkaroundLibFile( context, lib );
        if( file.exists() == false ) {
            if( unpackLibrary( context, lib ) == false ) {
                crash();
                return false;
            }
        }

        try {
            String path = file.getAbsolutePath();
            System.load( path );
        } catch( UnsatisfiedLinkError e ) {
            Log.e(TAG, e.getMessage());
            Log.e(TAG, file.getAbsolutePath());
            crash();
            return false;
        }
        return true;
    }

    private static boolean unpackLibrary(Context context, String lib) {
        getWorkaroundLibDir( context );

        ApplicationInfo info = context.getApplicationInfo();
        ZipFile apk;
        try {
            apk = new ZipFile( new File( info.sourceDir ), ZipFile.OPEN_READ );
        } catch ( IOException e ) {
            Log.e(TAG, e.getMessage());
            crash();
            return false;
        }
        // Looks under the primary ABI first, then the secondary one.
        ZipEntry libEntry = apk.getEntry( LIB_DIR + "/" + Build.CPU_ABI + "/" + System.mapLibraryName( lib ) );
        if( libEntry == null ) {
            libEntry = apk.getEntry( LIB_DIR + "/" + Build.CPU_ABI2 + "/" + System.mapLibraryName( lib ) );
            if( libEntry == null ) {
                crash();
                return false;
            }
        }

        File destFile = getWorkaroundLibFile( context, lib );
        // Any existing file is removed so the copy starts from an empty file.
        if( destFile.exists() ) {
            if( destFile.delete() == false ) {
                crash();
                return false;
            }
        }

        try {
            destFile.createNewFile();
        } catch( IOException e ) {
            Log.e(TAG, e.getMessage());
            crash();
            return false;
        }

        try {
            InputStream is = apk.getInputStream( libEntry );
            FileOutputStream os = new FileOutputStream( destFile );
            byte[] buffer = new byte[16 * 1024];
            int size;
            // Copies in 16 KiB chunks until read returns 0 or less.
            while (((size = is.read(buffer)) > 0)) {
                os.write(buffer, 0, size);
            }

            // Close the files
            apk.close();
            is.close();
            os.close();
        } catch ( IOException e ) {
            // A partial copy is deleted so the next attempt extracts again instead of loading it.
            if( destFile.exists() ) {
                destFile.delete();
            }
            Log.e(TAG, e.getMessage());
            Log.e(TAG, libEntry.toString());
            crash();
            return false;
        }

        // Make the extracted library readable and executable for everyone and writable for the owner.
        boolean noException = true;
        // && short-circuits, so after one call fails the later permission calls are skipped.
        // setWritable(true) applies to the owner only.
        noException = noException && destFile.setReadable(true, false);
        noException = noException && destFile.setExecutable(true, false);
        noException = noException && destFile.setWritable(true);
        if( noException == false ) {
            if( destFile.exists() ) {
                destFile.delete();
            }
            crash();
            return false;
        }
        return true;
    }
}
