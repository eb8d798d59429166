package com.norlanex.lfs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;

import com.norlanex.lfs.application.ApplicationUtility;
import com.norlanex.lfs.ausmartpass.AuMarketHelper;
import com.norlanex.lfs.billing.BillingProcessor;
import com.norlanex.lfs.intent.NativeIntent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.gree.webview.Cocos2dxWebView;

/**
 * mThis holds the most recently created instance for static access through getActivity.
 */
public class LFSActivity extends Cocos2dxActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = "LFSActivity";

    private static boolean _mIsLoadedGameLibrary = false;

    private static LFSActivity mThis = null;
    public static LFSActivity getActivity() {
        return mThis;
    }

    static {
        // On failure the flag stays false, and onCreate then loads the library through
        // LibraryLoaderHelper.
        try {
            System.loadLibrary("game");
            _mIsLoadedGameLibrary = true;
        } catch( UnsatisfiedLinkError e) {
            _mIsLoadedGameLibrary = false;
            Log.e(TAG, "Failed to load library libgame.so", e);
        }
    }

    private Dialog mCheckGooglePlayServiceDialog = null;
    /**
     * Returns true only when errorCode is ConnectionResult.SUCCESS. Otherwise it shows the dialog
     * from getErrorDialog, unless one is already showing, so repeated onResume calls don't stack
     * dialogs.
     */
    public boolean checkGooglePlayServices() {
        Log.d(TAG, "check google play services.");

        boolean result = false;
        final int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(LFSActivity.getActivity());
        if (errorCode != ConnectionResult.SUCCESS) {
            if (mCheckGooglePlayServiceDialog == null || !mCheckGooglePlayServiceDialog.isShowing()) {
                mCheckGooglePlayServiceDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, LFSActivity.getActivity(), 0);
                if (mCheckGooglePlayServiceDialog != null) {
                    mCheckGooglePlayServiceDialog.show();
                }
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * When set, the next onPause ends the process after super.onPause has run.
     */
    private boolean _isKillProcessNextPause = false;
    public boolean isKillProcessNextPause() {
        return _isKillProcessNextPause;
    }
    public void killProcessNextPause() {
        _isKillProcessNextPause = true;
    }

    private PermissionRequester mPermissionRequester = null;

    public PermissionRequester getPermissionRequester() {
        return mPermissionRequester;
    }

    protected native void nativeOnTrimMemory( int iLevel );

    /**
     * Passes memory trim notifications on to the native side.
     */
    @Override
    public void onTrimMemory( final int p_iLevel ) {
        // This goes through getActivity, which is mThis, not this instance.
        getActivity().nativeOnTrimMemory( p_iLevel );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the library is loaded before the base activity starts.
        if( _mIsLoadedGameLibrary == false ) {
            LibraryLoaderHelper.tryLoadLibraryUsingWorkaround( this, "game" );
            _mIsLoadedGameLibrary = true;
        }
        Log.d(TAG, "onCreate.");
        super.onCreate(savedInstanceState);
        mThis = this;

        // Only one billing backend starts, chosen by IsProvideKddi. onDestroy terminates the same
        // one.
        if(ApplicationUtility.IsProvideKddi()){
            AuMarketHelper.initialize();
        } else {
            BillingProcessor.getInstance().initialize();
        }
        ApplicationUtility.nativeIsDebugMode();
        mPermissionRequester = new PermissionRequester(this);
    }

    @Override
    protected void onDestroy()
    {
        // Cleared first, so permission results that arrive during teardown are dropped by
        // onRequestPermissionsResult.
        mPermissionRequester = null;
        if(ApplicationUtility.IsProvideKddi()){
            AuMarketHelper.terminate();
        } else {
            BillingProcessor.getInstance().terminate();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause.");
        super.onPause();
        if (isKillProcessNextPause()) {
            Cocos2dxHelper.terminateProcess();
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume.");
        super.onResume();

        checkGooglePlayServices();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (mPermissionRequester != null) {
            mPermissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onKeyDown(final int pKeyCode, final KeyEvent pKeyEvent) {
        switch(pKeyCode){
            case KeyEvent.KEYCODE_MENU:
                // The key event is handed to the GL thread. The menu key is always consumed.
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxGLSurfaceView.getInstance().onKeyDown(pKeyCode, pKeyEvent);
                    }
                });
                return true;
            case KeyEvent.KEYCODE_BACK:
                // Back first moves the current web view back in its history. The key goes to the
                // GL view only when the web view can't go back. Back is always consumed, so super
                // never sees it.
                Cocos2dxWebView view = Cocos2dxWebView.getCurrentInstance();
                if (!goBackWebView(view)) {
                    runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxGLSurfaceView.getInstance().onKeyDown(pKeyCode, pKeyEvent);
                        }
                    });
                }
                return true;
        }
        return super.onKeyDown(pKeyCode, pKeyEvent);
    }

    protected boolean goBackWebView(Cocos2dxWebView view) {
        if (view != null && view.canGoBack()) {
            view.goBack();
            return true;
        }

        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // When BillingProcessor handles the result, super is skipped.
        if( BillingProcessor.getInstance().onActivityResult( requestCode, resultCode, data ) ){

        }
        else{
            super.onActivityResult( requestCode, resultCode, data );
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        Log.i(TAG, "onNewIntent.");

        // The intent's URI is handled on the GL thread.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeIntent.onOpenURI(intent);
            }
        });
    }
}
