package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Stand-in for Google Play services' API client (a host program these machines lack). Connecting
 * succeeds when the availability check gives SUCCESS; the result reaches the callbacks on the main
 * looper.
 */
public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle bundle);
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private ConnectionCallbacks callbacks;
        private OnConnectionFailedListener failureListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener failureListener) {
            this.failureListener = failureListener;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks, failureListener);
        }
    }

    private final Context context;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failureListener;
    private boolean connected = false;

    private GoogleApiClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failureListener) {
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

    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
                connected = (code == ConnectionResult.SUCCESS);
                if (connected) {
                    callbacks.onConnected(null);
                } else {
                    failureListener.onConnectionFailed(new ConnectionResult());
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
    }
}
