/*
 * Receives GCM broadcasts and, only when this app's package is not in the foreground, schedules
 * GCMIntentService as an immediate FirebaseJobDispatcher job. The job gets the broadcast extras
 * plus the GCM message type under "gcm_message_type". checkRunningSelf judges foreground state
 * from running processes on Lollipop and later, and from the top running task before that. When
 * the app is in the foreground, this receiver does nothing further with the message.
 */
package com.norlanex.lfs.push_notification;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Trigger;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Arrays;
import java.util.List;

/* broadcast receiverのクラス */
public class GCMBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = GCMBroadcastReceiver.class.getSimpleName();

    @Override
    /**
     * Intentを受信したら、アプリがフォアグラウンドでない場合に通知処理のジョブを登録する
     */
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "[ gcm broadcast receiver ] onReceive");

        // Messages arriving while the app is visible are skipped, so notification jobs are only
        // scheduled in the background.
        boolean isForeground = checkRunningSelf(context);
        if (!isForeground) {
            FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
            Bundle messageBundle = new Bundle(intent.getExtras());
            // メッセージタイプをBundleに設定します.
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
            // Storing the type lets the job service later keep only regular "gcm" messages.
            messageBundle.putString("gcm_message_type", gcm.getMessageType(intent));
            // Every job uses the same tag with setReplaceCurrent(true), so a job still pending
            // under that tag is replaced by this one.
            dispatcher.schedule(dispatcher.newJobBuilder()
                              .setService(GCMIntentService.class)
                              .setTag(GCMIntentService.class.getSimpleName())
                              .setTrigger(Trigger.NOW)
                              .setReplaceCurrent(true)
                              .setExtras(messageBundle)
                              .build());

            // BroadCast Receiverの終了結果を正常に設定
            setResultCode(Activity.RESULT_OK);
        }
    }

    /**
     * アプリがフォアグラウンドで動いているかどうかを返します.
     * @param context このクラスをラップしているサービス等の<br>
     *                コンテキストを渡します.
     * @return 動いている場合はtrue, それ以外はfalse
     */
    @SuppressWarnings("deprecation")
    private boolean checkRunningSelf(Context context) {
        // Starts false, so an empty process or task list counts as not in the foreground.
        boolean isForeground = false;
        // ActivityManagerクラスのインスタンスを取得
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Log.d(TAG, "[ gcm broadcast receiver ] api level is Lollipop and later.");
            //アプリの実行状態などを取得
            List<ActivityManager.RunningAppProcessInfo> appList = manager.getRunningAppProcesses();
            if (!appList.isEmpty()) {
                // プロセスを1つずつ取り出し、アプリの実行優先度を確認する
                for (ActivityManager.RunningAppProcessInfo app : appList) {
                    // A process counts only at IMPORTANCE_FOREGROUND with a non-empty package list
                    // containing this app's package; the first match ends the loop.
                    if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && app.pkgList != null && app.pkgList.length > 0) {
                        if (Arrays.asList(app.pkgList).contains(context.getPackageName())) {
                            isForeground = true;
                            break;
                        }
                    }
                }
            }
        } else {
            Log.d(TAG, "[ gcm broadcast receiver ] api level is Lollipop more earlier.");
            //最大数5で実行中のタスクを取得
            List<ActivityManager.RunningTaskInfo> taskList = manager.getRunningTasks(5);
            if (!taskList.isEmpty()) {
                // Foreground here means the top task's top activity belongs to this package.
                isForeground = taskList.get(0).topActivity.getPackageName().equals(context.getPackageName());
            }
        }

        Log.d(TAG, "[ gcm broadcast receiver ] is foreground : " + String.valueOf(isForeground));
        return isForeground;
    }
}
