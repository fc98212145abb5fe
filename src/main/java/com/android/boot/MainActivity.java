/*
 * Runs the game in Unity's player activity and, on creation, adds a main-thread handler that only
 * logs the messages it gets and a full-screen black container laid over the player.
 */
package com.android.boot;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rentato.ads.AdsUtil;
import com.rentato.util.GameManager;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {
    /**
     * Reassigned on every onCreate, so it points at the newest activity's handler and is null
     * until the first one is created.
     */
    public static Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                GameManager.showLog("handleMessage what:" + msg.what + (msg.obj != null ? " obj:" + msg.obj : ""));
            }
        };
        // The splash container covers the player until AdsUtil.closeSplash hides it.
        AdsUtil.mContainerView = new LinearLayout(this);
        AdsUtil.mContainerView.setBackgroundColor(Color.BLACK);
        addContentView(AdsUtil.mContainerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
