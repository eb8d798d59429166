package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Play services' push client (push delivery, a host service these machines
 * lack). A registration id is derived from the app's package and the sender id, and is held
 * until it is unregistered.
 */
public class GoogleCloudMessaging {
    private static String registrationId = null;
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** The message type of a received push: its "message_type" extra, or "gcm". */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? "gcm" : type;
    }

    /** Registers with the sender id and gives the registration id. */
    public String register(String senderId) throws IOException {
        if (senderId == null || senderId.isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        String key = context.getPackageName() + ":" + senderId;
        registrationId = UUID.nameUUIDFromBytes(key.getBytes("UTF-8")).toString();
        return registrationId;
    }

    /** Unregisters; fails when nothing is registered. */
    public void unregister() throws IOException {
        if (registrationId == null) {
            throw new IOException("NOT_REGISTERED");
        }
        registrationId = null;
    }
}
