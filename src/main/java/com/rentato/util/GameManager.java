/*
 * Links Java and native code: it declares three native methods, sends log text to the error log,
 * and turns integer codes from cpp_java into messages on MainActivity's static handler.
 */
package com.rentato.util;

import android.os.Message;

import com.android.boot.MainActivity;
import com.android.common.Logger;

public class GameManager {
    public static int adEnd = 0;

    public static void showLog(String log) {
        Logger.error("showLog:" + log);
    }

    public static native void native_hook();

    public static native void native_purchase(String listId);

    public static native void native_purchase_complete(int result);

    /**
     * Always reports a reward ad as ready.
     */
    public static boolean isRewardAdReady(){
        return true;
    }

    /**
     * Code 1 sends empty message 8891 and then message 1000 carrying "levelUp"; code 2 sends only
     * 8891; any other code does nothing.
     */
    public static void cpp_java(int t) {
        showLog("cpp_java cppParam :" + t);
        switch (t) {
            case 1:
                MainActivity.handler.sendEmptyMessage(8891);
                Message msg = Message.obtain();
                msg.what = 1000;
                msg.obj = "levelUp";
                MainActivity.handler.sendMessage(msg);
                break;
            case 2:
                MainActivity.handler.sendEmptyMessage(8891);
                break;
        }
    }
}
