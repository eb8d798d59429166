package org.cocos2dx.lib.gree.webview;

import android.content.Context;
import android.webkit.WebView;

/**
 * Stand-in for the engine's web view plug-in (which these machines lack): the one made last is
 * the current one.
 */
public class Cocos2dxWebView extends WebView {
    private static Cocos2dxWebView sCurrentInstance = null;

    public Cocos2dxWebView(Context context) {
        super(context);
        sCurrentInstance = this;
    }

    public static Cocos2dxWebView getCurrentInstance() {
        return sCurrentInstance;
    }
}
