/*
 * Bridges URL-scheme launches to native code. getCurrentURI reads the data URI of the intent that
 * started the activity. onOpenURI forwards the URI string of a newly delivered intent to the
 * native nativeOnOpenURI callback.
 */
package com.norlanex.lfs.intent;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.norlanex.lfs.LFSActivity;

public final class NativeIntent {
    /**
     * 現在保持しているURLスキーマのURLを返します。
     *
     * @return URL
     */
    public static String getCurrentURI() {
        // If any link in this chain is null, it throws NullPointerException, which becomes a null
        // result.
        try {
            return LFSActivity.getActivity().getIntent().getData().toString();
        } catch (NullPointerException e) {
            return null;
        }
    }

    public static void onOpenURI(Intent mIntent) {
        Uri uri = mIntent.getData();
        // Intents without data are ignored, so native code only ever receives a non-null URL
        // string.
        if (uri != null) {
            Log.i("logres", "URI : " + uri.toString());
            nativeOnOpenURI(uri.toString());
        }
    }

    public static native void nativeOnOpenURI(String url);
}
