/*
 * Static helpers for the game layer. They cover package name and version queries, data and cache
 * directory paths, opening URLs or other apps with ACTION_VIEW, and exiting. The context comes
 * from Cocos2dxActivity and the activity from LFSActivity. requestGetCacheDirectory is
 * asynchronous: it runs a storage permission check on the UI thread and reports the chosen path
 * back through nativeOnGetCacheDirectory.
 */
package com.norlanex.lfs.application;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.norlanex.lfs.LFSActivity;
import com.norlanex.lfs.PermissionRequester;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ApplicationUtility {
  
  private static final String PACKAGE_NAME_KDDI = "jp.Marvelous.kddi.logres";
  
  
  /**
   * True only when the running package name equals the constant exactly.
   */
  public static boolean IsProvideKddi() {
    return getPackageName().equals(PACKAGE_NAME_KDDI);
  }
  
  public static void exit() {
    // The kill is requested before the task is moved to the background, which pauses the activity.
    LFSActivity.getActivity().killProcessNextPause();
    LFSActivity.getActivity().moveTaskToBack(true);
  }
  
  public static String getDataDirectory() {
    // The trailing slash lets callers append file names directly.
    return Cocos2dxActivity.getContext().getFilesDir().getAbsolutePath() + "/";
  }
  
  public static String getPackageName() {
    return Cocos2dxActivity.getContext().getPackageName();
  }
  
  // サービス用のバージョンを取得
  public static String getServiceVersion() throws PackageManager.NameNotFoundException {
    final Context context = Cocos2dxActivity.getContext();
    // The integer versionCode is returned as a decimal string, so 42 becomes "42".
    return Integer.toString(context.getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).versionCode);
  }
  
  // ストア用のバージョンを取得
  public static String getStoreVersion() throws PackageManager.NameNotFoundException  {
    final Context context = Cocos2dxActivity.getContext();
    // versionName comes straight from the manifest and may be null if none was set.
    return context.getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
  }
  
  public static String getTmpDirectory() {
    return Cocos2dxActivity.getContext().getCacheDir().getAbsolutePath() + "/";
  }
  
  public static native boolean nativeIsDebugMode();
  
  /**
   * Receives the path chosen by requestGetCacheDirectory.
   */
  protected static native void nativeOnGetCacheDirectory(final String path);
  
  // 他アプリを、アクションビューで開く（未インストールならストアを開く）
  // @return 開けたかどうか
  public static boolean openOtherAppcationActionView(String packageName, String actionUrl) {
    final PackageManager packageManager = Cocos2dxActivity.getContext().getPackageManager();
    if (!startActionView(packageManager.getLaunchIntentForPackage(packageName) == null ?
        "market://details?id=" + packageName :
        actionUrl)) {
      startActionView("market://");
      return false;
    }
    return true;
  }
  
  public static void requestGetCacheDirectory() {
    Log.d("ApplicationUtility", "[requestGetCacheDirectory]");
    // The permission check and any dialog must run on the UI thread.
    LFSActivity.getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        LFSActivity.getActivity().getPermissionRequester().tryExecute(new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionRequester.OnResultListener() {
          @Override
          public void onAllowed() {
            // キャッシュディレクトリを取得
            String path;
            final Context context = Cocos2dxActivity.getContext();
            {
              final File dir = context.getExternalFilesDir(null);
              // getExternalFilesDir returns null when external storage is unavailable, so the
              // internal files directory is used instead; either way "/cache/" is appended.
              path = (dir != null ? dir : context.getFilesDir()).getAbsolutePath() + "/cache/";
            }
            nativeOnGetCacheDirectory(path);
          }
          
          @Override
          public void onDenied() {
            // キャッシュディレクトリを取得
            nativeOnGetCacheDirectory(Cocos2dxActivity.getContext().getFilesDir().getAbsolutePath() + "/cache/");
          }
        });
      }
    });
  }
  
  // アクションビューで開く
  // @return 成否
  public static boolean startActionView(String actionUrl) {
    // Only ActivityNotFoundException yields false; any other exception from parsing or starting
    // propagates to the caller.
    try {
      final Intent intent = new Intent();
      intent.setAction(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(actionUrl));
      Cocos2dxActivity.getContext().startActivity(intent);
    } catch(ActivityNotFoundException e) {
      return false;
    }
    return true;
  }
}
