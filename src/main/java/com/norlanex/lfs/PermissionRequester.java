/*
 * Wraps Android runtime permission requests so a caller gets a single callback per request.
 * tryExecute checks each permission and calls onAllowed at once if all are granted. Otherwise it
 * optionally shows a rationale dialog first, then requestPermission issues the system request
 * under a fresh request code. The activity must forward its onRequestPermissionsResult to this
 * object. That method looks up the listener stored for the code, decides allowed or denied, calls
 * the listener and drops the entry.
 */
package com.norlanex.lfs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;

public class PermissionRequester {
  private static final String TAG = "PermissionRequester";
  private Activity activity = null;
  /**
   * Incremented before each request, so the first request code is 1 and later codes count upward
   * per instance.
   */
  private int counter = 0;
  /**
   * Maps each outstanding request code to its requested permissions and listener; an entry lives
   * only until its result arrives.
   */
  private HashMap<Integer,ListenerInfo> listeners = new HashMap<Integer,PermissionRequester.ListenerInfo>();
  
  /**
   * onDenied has an empty default body, so callers need only implement onAllowed.
   */
  public static abstract class OnResultListener {
    public abstract void onAllowed();
    public void onDenied() { }
  }
  
  public PermissionRequester(@NonNull Activity activity) {
    this.activity = activity;
    Log.d(TAG, "[ permission requester ] construct.");
  }
  
  private void requestPermission(@NonNull final String[] permissions, @NonNull final OnResultListener listener) {
    this.counter++;
    final int requestCode = this.counter;
    //デバッグログ
    StringBuilder sb = new StringBuilder();
    for (final String permission : permissions) {
      if (0 < sb.length()) {
        sb.append(", ");
      }
      sb.append(permission);
    }
    Log.d(TAG, String.format("[requestPermission] requestCode: %d, permissions: [ %s ]", requestCode, sb.toString()));
    //リスナーをマップに保存
    this.listeners.put(requestCode, new ListenerInfo(permissions, listener));
    //リクエスト発行
    ActivityCompat.requestPermissions(this.activity, permissions, requestCode);
  }
  
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    //デバッグログ
    StringBuilder sb = new StringBuilder();
    for (final String permission : permissions) {
      if (0 < sb.length()) {
        sb.append(", ");
      }
      sb.append(permission);
    }
    Log.d(TAG, String.format("[onRequestPermissionsResult] requestCode: %d, permissions: [ %s ]", requestCode, sb.toString()));
    //リスナーを取得
    final ListenerInfo listener = this.listeners.get(requestCode);
    if (listener != null) {
      //使用許可または拒否
      boolean denied = (0 == permissions.length);
      // Denied if any returned permission was not in the original request, any grant result is not
      // granted, or grantResults is shorter than permissions. For example, permissions [A, B] with
      // grantResults [GRANTED] reaches index 1 with no result, so it is denied.
      for (int index = 0; (index < permissions.length); ++index) {
        if (!listener.getPermissions().contains(permissions[index])) {
          denied = true;
          break;
        } else if (index < grantResults.length) {
          if (grantResults[index] != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            denied = true;
            break;
          }
        } else {
          denied = true;
          break;
        }
      }
      if (!denied) {
        Log.d(TAG, "[onRequestPermissionsResult] allowed");
        listener.getListener().onAllowed();
      } else {
        Log.d(TAG, "[onRequestPermissionsResult] denied");
        listener.getListener().onDenied();
      }
      //リスナーの管理から削除
      this.listeners.remove(requestCode);
    }
  }
  
  /**
   * Without a message no rationale dialog is ever shown.
   */
  public void tryExecute(@NonNull final String[] permissions, @NonNull final OnResultListener listener) {
    this.tryExecute(permissions, null, null, listener);
  }
  
  public void tryExecute(@NonNull final String[] permissions, @Nullable final String message, @Nullable final String okButtonTitle, @NonNull final OnResultListener listener) {
    //デバッグログ
    StringBuilder sb = new StringBuilder();
    for (final String permission : permissions) {
      if (0 < sb.length()) {
        sb.append(", ");
      }
      sb.append(permission);
    }
    Log.d(TAG, String.format("[tryExecute] start. permissions: [ %s ]", sb.toString()));
    //パーミッションを確認
    boolean needsRequest = false;
    for (final String permission : permissions) {
      final int res = ContextCompat.checkSelfPermission(this.activity, permission);
      if (res != android.content.pm.PackageManager.PERMISSION_GRANTED) {
        needsRequest = true;
        break;
      }
    }
    if (needsRequest) {
      // The dialog is used only when a message was given and the system reports that a rationale
      // should be shown for at least one permission.
      boolean isShowDialogContinue = false;
      if (message != null) {
        for (final String permission : permissions) {
          if (ActivityCompat.shouldShowRequestPermissionRationale(this.activity, permission)) {
            isShowDialogContinue = true;
            break;
          }
        }
      }
      if (isShowDialogContinue) {
        Log.d(TAG, "[tryExecute] show dialogs.");
        //許可を促すダイアログを表示
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setMessage(message);
        // The system request is issued only from the positive button, labelled "OK" when no title
        // is given.
        builder.setPositiveButton(okButtonTitle == null ? "OK" : okButtonTitle, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            PermissionRequester.this.requestPermission(permissions, listener);
          }
        });
        builder.show();
      } else {
        requestPermission(permissions, listener);
      }
    } else {
      Log.d(TAG, "[tryExecute] allowed.");
      // Everything is already granted, so the listener runs synchronously on the caller's thread
      // and no request code is used.
      listener.onAllowed();
    }
  }
  
  /**
   * Copies the requested permissions into a set so that checking a result is a membership test;
   * duplicate names collapse to one entry.
   */
  private class ListenerInfo {
    private final HashSet<String> permissions = new HashSet<String>();
    private final OnResultListener listener;
    
    public ListenerInfo(@NonNull final String[] permissions, @NonNull final OnResultListener listener) {
      for (int cnt = permissions.length, index = 0; (index < cnt); ++index) {
        this.permissions.add(permissions[index]);
      }
      this.listener = listener;
    }

    public OnResultListener getListener() {
      return this.listener;
    }
    
    public HashSet<String> getPermissions() {
      return this.permissions;
    }
  }
}
