package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Stand-in for Cocos2d-x's activity (the engine, which these machines lack): it keeps the context,
 * shows the GL view and runs queued work on a stand-in GL thread.
 */
public class Cocos2dxActivity extends Activity {
    private static Context sContext = null;
    private static Handler sGLThreadHandler = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        setContentView(new Cocos2dxGLSurfaceView(this));
    }

    /**
     * GLSurfaceView.queueEvent does nothing without a renderer, so the work goes to a handler
     * thread that stands in for the GL thread.
     */
    public void runOnGLThread(final Runnable runnable) {
        synchronized (Cocos2dxActivity.class) {
            if (sGLThreadHandler == null) {
                HandlerThread thread = new HandlerThread("GLThread");
                thread.start();
                sGLThreadHandler = new Handler(thread.getLooper());
            }
        }
        sGLThreadHandler.post(runnable);
    }
}
