/*
 * Robolectric checks of MainActivity's start-up: the Unity player and the splash container both
 * land in the content frame, and level events sent through GameManager.cpp_java come out as log
 * lines from the activity's handler.
 */
package com.android.boot;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.android.common.Logger;
import com.rentato.ads.AdsUtil;
import com.rentato.util.GameManager;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsPlayerWithSplashThatCloseSplashHides() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // addContentView runs after super.onCreate, so the splash is added later, at index 1, and
        // is drawn above the player at index 0.
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertSame(activity, UnityPlayer.currentActivity);
        assertSame(AdsUtil.mContainerView, content.getChildAt(1));
        assertEquals(View.VISIBLE, AdsUtil.mContainerView.getVisibility());

        AdsUtil.closeSplash(activity);
        assertEquals(View.GONE, AdsUtil.mContainerView.getVisibility());

        // With no container left, this last closeSplash call passes only if it does not throw.
        AdsUtil.mContainerView = null;
        AdsUtil.closeSplash(activity);
    }

    @Test
    public void cppJavaPostsLevelEventsToTheHandler() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Clearing after setup keeps start-up log lines out of the count.
        ShadowLog.clear();
        GameManager.cpp_java(1);
        GameManager.cpp_java(2);
        GameManager.cpp_java(3);
        // The handler runs on the main looper, so its messages are handled only when the looper is
        // idled here.
        shadowOf(getMainLooper()).idle();

        List<String> handled = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Logger.TAG))
            if (item.msg.startsWith("showLog:handleMessage"))
                handled.add(item.msg);
        assertEquals(List.of("showLog:handleMessage what:8891", "showLog:handleMessage what:1000 obj:levelUp",
                "showLog:handleMessage what:8891"), handled);
        assertTrue(GameManager.isRewardAdReady());
    }
}
