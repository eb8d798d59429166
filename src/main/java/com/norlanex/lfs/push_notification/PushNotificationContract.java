/*
 * Registers and unregisters the device with Google Cloud Messaging. The singleton captures the
 * application context when the class loads. setSenderID must run before registerDevice, whose
 * background task calls gcm.register with that sender id and stores the returned registration id.
 * It then passes success and the id to nativeOnRegistered on the main thread. unregisterDevice
 * runs gcm.unregister in the background and only logs the outcome.
 */
package com.norlanex.lfs.push_notification;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norlanex.lfs.LFSActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public final class PushNotificationContract {
    private final static String TAG = PushNotificationContract.class.getSimpleName();

    /** singleton */
    private static PushNotificationContract instance = new PushNotificationContract();

    // このコンテキストはアプリケーションのコンテキスト、プッシュ通知セットアップで使う
    private Context context = null;

    // プッシュ通知に使うID
    private String registrationID;

    // プッシュ通知受信に利用するプロジェクトID
    private String senderID = "";

    /** コンストラクタ　*/
    private PushNotificationContract() {
        // Runs during class initialization, so LFSActivity's activity must already exist the first
        // time this class is used.
        this.context = LFSActivity.getActivity().getApplicationContext();
    }

    /** @return PushNotificationContractのインスタンス */
    public static PushNotificationContract getInstance() {
        return instance;
    }

    // デバイスの登録が行われた際のコールバック（成功・失敗）ネイティブ側で呼ばれるメソッド
    private static native void nativeOnRegistered(boolean result, String registrationID);

    /** デバイスを登録します. */
    public boolean registerDevice() {
        // The context is set once in the constructor, so this returns false only if the
        // application context was null.
        if (this.context == null) {
            return false;
        }

        AsyncTask<Void, Void, Boolean> registerTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // An IOException or SecurityException leaves this false, and registrationID keeps
                // its earlier value, which is null before any success.
                Boolean registered = false;
                try {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                    registrationID = gcm.register(senderID);
                    registered = true;
                } catch (IOException ex) {
                }catch (SecurityException e) {
                }

                return registered;
            }

            @Override
            /**
             * Callbackの呼び出し
             */
            protected void onPostExecute(Boolean result) {
                // onPostExecute runs on the main thread, so native code is called from there with
                // the result and the id.
                nativeOnRegistered(result, registrationID);
            }

        };

        registerTask.execute(null, null, null);
        // true only means the task was started; the outcome arrives later through
        // nativeOnRegistered.
        return true;
    }

    public void setSenderID(String str) {
        this.senderID = str;
    }

    /** デバイスの登録を解除します. */
    public boolean unregisterDevice() {
        if (this.context == null) {
            return false;
        }

        AsyncTask<Void, Void, Void> deleteTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                    // Unregistering leaves registrationID unchanged, and no native callback
                    // reports the result.
                    gcm.unregister();
                    Log.i(TAG, "GCM device unregistered success.");
                }  catch (IOException ex) {
                    Log.i(TAG, "GCM device unregistered failure.");
                } catch (SecurityException e) {
                    Log.i(TAG, "GCM device unregistered failure.");
                }
                return null;
            }
        };

        deleteTask.execute(null, null, null);
        return true;
    }
}
