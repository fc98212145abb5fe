/*
 * Walks once through the game's start on a 1080 x 2340-pixel screen, printing what AdsUtil builds
 * and what GameManager.cpp_java makes the handler log, then how a 2048-byte level1 asset pack
 * offered under asset_packs/ is queried, downloaded and located.
 */
package com.unity3d.player;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.android.boot.MainActivity;
import com.android.common.Logger;
import com.rentato.ads.AdsUtil;
import com.rentato.util.GameManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The README's start: Android launches the game, then this plays the part of its scripts, native code and engine. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class UnityHostExample {
    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // At xxhdpi the 360 x 780 dp screen prints as 1080 x 2340.
        System.out.println("screen: " + AdsUtil.getScreenWidthAndHeight(AdsUtil.SCREEN_WIDTH) + " x " + AdsUtil.getScreenWidthAndHeight(AdsUtil.SCREEN_HEIGHT));
        AdsUtil.showBanner(activity);
        AdsUtil.hideBanner(activity);
        // Nothing was cleared before this, so the first print may also hold lines logged during
        // start-up.
        printLog();
        AdsUtil.showPrivacyAndConnectUs(activity);
        AdsUtil.showSettings(activity);
        AdsUtil.showMore(activity);
        System.out.println("labels: " + ((TextView) AdsUtil.privacyView.getChildAt(0)).getText() + "/" + ((TextView) AdsUtil.contactUsView.getChildAt(0)).getText()
                + ", bottom paddings " + AdsUtil.privacyView.getPaddingBottom() + "/" + AdsUtil.contactUsView.getPaddingBottom());
        System.out.println("icons: settings " + AdsUtil.settingsView.getLayoutParams().width + " px wide, more games " + AdsUtil.moreGameView.getLayoutParams().width + " px wide");
        AdsUtil.closeSplash(activity);
        // Prints 8, the value of View.GONE, if the splash was hidden.
        System.out.println("splash visibility after closeSplash: " + AdsUtil.mContainerView.getVisibility());
        GameManager.cpp_java(1);
        GameManager.cpp_java(2);
        // Idling delivers the handler's messages, so the second print shows their log lines.
        shadowOf(getMainLooper()).idle();
        printLog();

        File pack = new File(activity.getExternalFilesDir(null), "asset_packs/level1");
        pack.mkdirs();
        Files.write(new File(pack, "level1.bundle").toPath(), new byte[2048]);
        // The files are written first so that the pack is on offer before it is asked about.
        d packs = AssetPackManagerWrapper.getInstance(activity);
        packs.a(new String[] {"level1"}, (total, names, statuses, errors) ->
                System.out.println("states: total " + total + " " + Arrays.toString(names) + " statuses " + Arrays.toString(statuses) + " errors " + Arrays.toString(errors)));
        packs.a(new String[] {"level1"}, (name, status, total, transferred, percent, error) ->
                System.out.println("download " + name + ": status " + status + ", " + transferred + "/" + total + " bytes, " + percent + "%, error " + error));
        // Work posted to the main looper, such as the stub's copy step, runs only at this idle.
        shadowOf(getMainLooper()).idle();
        System.out.println("level1 location: " + packs.a("level1"));
    }

    private static void printLog() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Logger.TAG))
            System.out.println("log: " + item.msg);
        // Clearing after printing keeps each call to the lines logged since the previous one.
        ShadowLog.clear();
    }
}
