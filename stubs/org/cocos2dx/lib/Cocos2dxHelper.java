package org.cocos2dx.lib;

/**
 * Stand-in for Cocos2d-x's helper (the engine, which these machines lack).
 */
public class Cocos2dxHelper {
    public static void terminateProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
