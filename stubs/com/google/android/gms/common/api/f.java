package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.e;

/**
 * Stand-in for Google Play services' API client (a host program these machines lack), under its
 * shortened name. Connecting succeeds when the availability check gives 0; the result reaches the
 * callbacks on the main looper.
 */
public class f {
    /** The connection callbacks. */
    public interface b {
        void onConnected(android.os.Bundle bundle);
        void onConnectionSuspended(int cause);
    }

    /** The connection failure listener. */
    public interface c {
        void onConnectionFailed(ConnectionResult result);
    }

    /** The client builder. */
    public static class a {
        private final Context context;
        private f.b callbacks;
        private f.c failureListener;

        public a(Context context) {
            this.context = context;
        }

        public a a(com.google.android.gms.common.api.a api) {
            return this;
        }

        public a a(f.b callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public a a(f.c failureListener) {
            this.failureListener = failureListener;
            return this;
        }

        public f b() {
            return new f(context, callbacks, failureListener);
        }
    }

    private final Context context;
    private final f.b callbacks;
    private final f.c failureListener;
    private boolean connected = false;

    private f(Context context, f.b callbacks, f.c failureListener) {
        this.context = context;
        this.callbacks = callbacks;
        this.failureListener = failureListener;
    }

    public Context getContext() {
        return context;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Connects. */
    public void b() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int code = e.a(context);
                connected = (code == 0);
                if (connected) {
                    callbacks.onConnected(null);
                } else {
                    failureListener.onConnectionFailed(new ConnectionResult());
                }
            }
        });
    }

    /** Disconnects. */
    public void c() {
        connected = false;
    }
}
