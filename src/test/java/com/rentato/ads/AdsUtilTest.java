/*
 * Robolectric checks of AdsUtil's overlay views on a 360 x 780 dp screen at xxhdpi, each on a
 * fresh MainActivity: the screen size in pixels, the banner calls, the privacy and contact-us
 * labels, and the settings and more-games icons. Labels and icons are checked by parent,
 * visibility, text, padding, size, gravity and drawable, and taps are followed into the
 * WebViewActivity they open.
 */
package com.rentato.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.boot.MainActivity;
import com.android.common.Logger;
import com.android.common.SDK;
import com.android.common.WebViewActivity;
import com.pridero.xhjdz.gamecenter.mi.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class AdsUtilTest {
    private MainActivity activity;

    @Before
    public void start() {
        // AdsUtil's static fields outlive a test in the sandbox; the privacy label is built only once.
        AdsUtil.privacyView = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void screenSizeIsTheDisplayInPixels() {
        // xxhdpi is density 3, so 360 dp by 780 dp gives 1080 by 2340 pixels.
        assertEquals(1080, AdsUtil.getScreenWidthAndHeight(AdsUtil.SCREEN_WIDTH));
        assertEquals(2340, AdsUtil.getScreenWidthAndHeight(AdsUtil.SCREEN_HEIGHT));
    }

    @Test
    public void bannerIsShownThenDestroyed() {
        // Only the two BannerUtil lines should remain after the clear; both are logged through
        // Logger.error under the GameLog tag.
        ShadowLog.clear();
        AdsUtil.showBanner(activity);
        AdsUtil.hideBanner(activity);
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Logger.TAG))
            logged.add(item.msg);
        assertEquals(List.of("BannerUtil showBanner", "BannerUtil destroyBanner"), logged);
    }

    @Test
    public void privacyAndContactUsLabelsShowAtMidScreenAndClose() {
        AdsUtil.showPrivacyAndConnectUs(activity);
        // 1170 is half the 2340-pixel screen height.
        assertLabel(AdsUtil.privacyView, "隐私政策", 1170);
        assertLabel(AdsUtil.contactUsView, "联系我们", 1130);

        AdsUtil.closePrivacyAndConnectUs(activity);
        assertEquals(View.GONE, AdsUtil.privacyView.getVisibility());
        assertEquals(View.GONE, AdsUtil.contactUsView.getVisibility());
    }

    private void assertLabel(LinearLayout label, String text, int paddingBottom) {
        // The label must be a direct child of the activity's content frame.
        assertEquals(activity.findViewById(android.R.id.content), label.getParent());
        assertEquals(View.VISIBLE, label.getVisibility());
        // Trimmed, so spaces around the label text do not matter.
        assertEquals(text, ((TextView) label.getChildAt(0)).getText().toString().trim());
        assertEquals(paddingBottom, label.getPaddingBottom());
    }

    @Test
    public void privacyLabelTapOpensPrivacyPage() {
        AdsUtil.showPrivacyAndConnectUs(activity);
        AdsUtil.privacyView.getChildAt(0).performClick();
        assertPrivacyPageOpened();
    }

    private void assertPrivacyPageOpened() {
        // The started intent is built into a real WebViewActivity, so its title and URL extras go
        // through that activity's onCreate.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("隐私政策", page.getTitle().toString());
        // setContentView leaves the WebView as the only child of the content frame.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(SDK.PRIVACY_URL, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void settingsIconTopRightOpensPrivacyPageUntilClosed() {
        AdsUtil.showSettings(activity);
        ImageView icon = assertIcon(AdsUtil.settingsView, 165, Gravity.TOP | Gravity.RIGHT, R.drawable.hx_policy);
        icon.performClick();
        assertPrivacyPageOpened();

        AdsUtil.closeSettings(activity);
        // Closing is expected to empty the box as well as hide it.
        assertEquals(0, AdsUtil.settingsView.getChildCount());
        assertEquals(View.GONE, AdsUtil.settingsView.getVisibility());
    }

    @Test
    public void moreGamesIconAtRightEdgeCentredVertically() {
        AdsUtil.showMore(activity);
        assertIcon(AdsUtil.moreGameView, 120, Gravity.CENTER_VERTICAL | Gravity.END, R.drawable.hx_more);
    }

    private ImageView assertIcon(LinearLayout box, int size, int gravity, int drawable) {
        // The cast fails with ClassCastException unless the box carries FrameLayout layout
        // parameters.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) box.getLayoutParams();
        assertEquals(size, params.width);
        assertEquals(size, params.height);
        assertEquals(gravity, params.gravity);
        ImageView icon = (ImageView) box.getChildAt(0);
        // getCreatedFromResId ties the icon's drawable to the resource it was created from.
        assertEquals(drawable, shadowOf(icon.getDrawable()).getCreatedFromResId());
        return icon;
    }
}
