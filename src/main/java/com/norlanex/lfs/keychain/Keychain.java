/*
 * Stores string key-value pairs in a private SharedPreferences file named "keychain", opened
 * through the Cocos2dx context. write, read and clear each open that same file on every call, so a
 * value written by one is seen by the others.
 */
package com.norlanex.lfs.keychain;

import android.content.Context;
import android.content.SharedPreferences;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * [JP]キーチェーンを提供します。
 * <p>
 * 保存先にはSharedPreferencesを使用します。
 */
public class Keychain {
    /**
     * Returns false only when a ClassCastException is raised while writing, and true otherwise;
     * commit writes synchronously before returning.
     */
    public static boolean write(String key, String value) {
        try {
            Context context = Cocos2dxActivity.getContext();
            SharedPreferences.Editor editor = context.getSharedPreferences("keychain", Context.MODE_PRIVATE).edit();
            editor.putString(key, value);
            editor.commit();
        } catch (ClassCastException e) {
            return false;
        }
        return true;
    }

    /**
     * Returns defVal when the key has no entry in the file.
     */
    public static String read(String key, String defVal) {
        Context context = Cocos2dxActivity.getContext();
        SharedPreferences sp = context.getSharedPreferences("keychain", Context.MODE_PRIVATE);
        return sp.getString(key, defVal);
    }

    /**
     * キーチェーンの内容をすべてクリアします
     */
    public static void clear() {
        Context context = Cocos2dxActivity.getContext();
        SharedPreferences.Editor wkEditor = context.getSharedPreferences("keychain", Context.MODE_PRIVATE).edit();
        // clear followed by commit removes every key in the file in one synchronous write.
        wkEditor.clear();
        wkEditor.commit();
    }
}
