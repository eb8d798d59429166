/*
 * Job service scheduled by GCMBroadcastReceiver. For a message whose "gcm_message_type" is "gcm",
 * it posts a status-bar notification built from the "ticker", "title" and "text" extras. When
 * "dialog" is "true", it also starts NotificationDialogActivity with the title, the text and
 * button labels that default to "Open" and "Close". Tapping the notification opens LFSActivity.
 * Each run returns RESULT_SUCCESS, so the dispatcher does not reschedule a job whatever the
 * message held.
 */
package com.norlanex.lfs.push_notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.norlanex.lfs.LFSActivity;
import com.norlanex.lfs.notification.NotificationUtility;
import com.norlanex.logresjrpg.R;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.SimpleJobService;

public class GCMIntentService extends SimpleJobService {
    private final static String TAG = GCMIntentService.class.getSimpleName();

    /**
     * Every notification uses this one id, so a new push replaces the one still shown instead of
     * stacking.
     */
    public static final int NOTIFICATION_ID = 1;
    /**
     * Channel id passed to NotificationUtility; on Android O and later the channel's visible name
     * comes from a string resource.
     */
    private static final String PUSH_NOTIFICATION_CHANNEL_ID = "logres_push_notification_channel";

    public GCMIntentService() {
        Log.d(TAG, "[ gcm intent service ] construct.");
    }
    private NotificationManager mNotificationManager;
    private String mPackageName = "";
    @Override
    public int onRunJob(final JobParameters job) {
        Log.d(TAG, "[ gcm intent service ] onRunJob.");
        Bundle extras = job.getExtras();
        // A job with empty extras does nothing and still reports success.
        if (!extras.isEmpty()) {
            // 送られた通知のタイプを返す
            String messageType = extras.getString("gcm_message_type");
            // ここではGCMメッセージのみ取り扱う

            Log.d(TAG, "[ gcm intent service ] on handle intent. msgType:" + messageType +" data:" +  extras.toString());
            // Any other message type is only logged.
            if ("gcm".equals(messageType)) {
                // 通知を表示
                processNotificationContent(extras);
            }
        }
        return RESULT_SUCCESS;
    }

    /**
     * 通知を表示します.
     * @param extras 受信したメッセージのBundle
     */
    private void processNotificationContent(Bundle extras) {
        String ticker   = extras.getString("ticker");
        String title    = extras.getString("title");
        String text     = extras.getString("text");
        // Only the exact string "true" opens the dialog; a missing extra reads as "false".
        String showDialog = extras.getString("dialog", "false");

        Log.d(TAG, "[ gcm intent service ] process notification content. ticker:" + ticker + " title:" + title + " text:" + text + " dialog:" + showDialog);

        // The status-bar notification is always posted; the dialog is only an addition to it.
        displayStatusBar(ticker, title, text);

        if (showDialog.equals("true")) {
            String positive = extras.getString("positive", "Open");
            String negative = extras.getString("negative", "Close");
            displayDialog(title, text, positive, negative);
        }
    }

    private void displayStatusBar(String ticker, String title, String text) {
        Log.d(TAG, "[ gcm intent service ] display status bar.");
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // タップした場合にActivityをたたき起こすIntent(元アプリのパッケージ名)
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, LFSActivity.class), 0);

        NotificationCompat.Builder builder = NotificationUtility.getNotificationBuilder(
                this,
                PUSH_NOTIFICATION_CHANNEL_ID,
                getString(R.string.push_notification_channel_name)
                );

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(text);

        // setAutoCancel removes the notification once tapped, and BigTextStyle lets long text
        // expand beyond one line.
        Notification notification = builder
                .setTicker(ticker)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_notification_status_small)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon))
                .setColor(ContextCompat.getColor(this, R.color.color_primary))
                .setStyle(bigTextStyle)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS)
                .setAutoCancel(true)
                .build();

        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    private void displayDialog(String title, String text, String positive, String negative) {
        Log.d(TAG, "[ gcm intent service ] display dialog.");
        Intent intent = new Intent(this, NotificationDialogActivity.class);
        // NEW_TASK lets a service context start an activity, and NO_HISTORY keeps the dialog
        // activity off the back stack once it is left.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        // These keys are the ones NotificationDialogActivity and NotificationDialogFragment read
        // back.
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("text",  text);
        bundle.putString("positive", positive);
        bundle.putString("negative", negative);
        intent.putExtras(bundle);

        startActivity(intent);
    }
}
