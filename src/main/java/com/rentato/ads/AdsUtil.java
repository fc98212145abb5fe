/*
 * Adds small overlay views on top of an Activity's content and forwards banner show and hide calls
 * to BannerUtil. The overlays are a privacy label and a contact-us label near mid-screen, a policy
 * icon at the top-right and a more-games icon on the right edge. The views live in static fields,
 * so each close call acts on whichever view was stored last, and close calls hide views rather
 * than detach them. View work is posted with runOnUiThread, except in showContactUs, which must
 * itself run on the UI thread.
 */
package com.rentato.ads;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.CommonUtil;
import com.android.common.Logger;
import com.android.common.SDK;
import com.android.common.WebViewActivity;
import com.android.common.ads.BannerUtil;
import com.pridero.xhjdz.gamecenter.mi.R;
import com.rentato.util.Ids;
import com.unity3d.player.UnityPlayer;

public class AdsUtil {
    /**
     * Selectors for getScreenWidthAndHeight: 0 gives the width, and 1 or any other value gives the
     * height.
     */
    public static final int SCREEN_HEIGHT = 1;
    public static final int SCREEN_WIDTH = 0;
    /**
     * Holds the most recently built contact-us layout; showContactUs replaces it on every call,
     * and closeContactUs clears and hides only that one.
     */
    public static LinearLayout contactUsView;
    public static int adEnd = 0;
    /**
     * Hidden by closeSplash, which does nothing while this is null.
     */
    public static LinearLayout mContainerView;
    /**
     * Built once by showPrivacy and reused afterwards; closing only changes its visibility, so its
     * text and click handler survive between shows.
     */
    public static LinearLayout privacyView;
    public static LinearLayout settingsView;
    public static LinearLayout moreGameView;
    private static Activity act;
    private static boolean isPrivacyAndConnectUsShow = false;

    public static void loadReward() {

    }

    /**
     * Both banner methods delegate to the BannerUtil singleton and do not pass the activity on;
     * hiding destroys the banner rather than just hiding it.
     */
    public static void showBanner(Activity activity) {
        BannerUtil.getInstance().showBanner();
    }

    public static void hideBanner(Activity activity) {
        BannerUtil.getInstance().destroyBanner();
    }

    /**
     * Reads the default display of UnityPlayer.currentActivity, not of an activity passed in, so
     * Unity's current activity must be set.
     */
    public static int getScreenWidthAndHeight(int whichHW) {
        WindowManager windowManager = UnityPlayer.currentActivity.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        // Width and height of the display in pixels. On a 1080x2340 display this returns 1080 for
        // SCREEN_WIDTH and 2340 for SCREEN_HEIGHT.
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        // Any selector other than SCREEN_WIDTH yields the height.
        return whichHW == SCREEN_WIDTH ? width : height;
    }

    /**
     * The visibility change is posted with runOnUiThread, so this may be called from a non-UI
     * thread.
     */
    public static void closeSplash(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mContainerView != null) {
                    mContainerView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * showPrivacy posts its own work, but showContactUs touches views directly, so it is wrapped
     * here. runOnUiThread runs at once on the UI thread and otherwise queues in call order, so the
     * privacy label is added first in both cases.
     */
    public static void showPrivacyAndConnectUs(Activity activity) {
        showPrivacy(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showContactUs(activity);
            }
        });
    }

    public static void closePrivacyAndConnectUs(Activity activity) {
        closeContactUs(activity);
        closePrivacy(activity);
    }

    /**
     * Builds a new bottom-centred wrap-content layout each call, with the CONTACT_US string looked
     * up by name through Ids at run time.
     */
    public static void showContactUs(Activity activity) {
        contactUsView = new LinearLayout(activity);
        contactUsView.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        activity.addContentView(contactUsView, layoutParams);
        TextView connectUsText = new TextView(activity);
        connectUsText.setText(activity.getResources().getString(Ids.getResourceId("CONTACT_US", "string")));
        // Bottom padding lifts the text off the bottom edge: at 2340 px height it is 2340 / 2 - 40
        // = 1130 px, against 1170 px for the privacy label, so this text sits 40 px lower.
        contactUsView.setPadding(0, 0, 0, getScreenWidthAndHeight(SCREEN_HEIGHT) / 2 - 40);
        connectUsText.setTextColor(Color.parseColor("#40E0D0"));
        contactUsView.addView(connectUsText);
    }

    public static void closeContactUs(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (contactUsView != null) {
                    contactUsView.removeAllViews();
                    contactUsView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Builds the privacy label only on the first call and afterwards just shows it; any exception
     * during building or showing is logged instead of escaping the UI-thread runnable.
     */
    private static void showPrivacy(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (privacyView == null) {
                        privacyView = new LinearLayout(activity);
                        privacyView.setGravity(Gravity.CENTER);
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        activity.addContentView(privacyView, layoutParams);
                        TextView privacyText = new TextView(activity);
                        privacyText.setText("      隐私政策      ");
                        privacyText.setTextColor(Color.parseColor("#40E0D0"));
                        // Half the screen height as bottom padding, e.g. 1170 px on a 2340 px
                        // display, raises the label to about mid-screen.
                        privacyView.setPadding(0, 0, 0, getScreenWidthAndHeight(SCREEN_HEIGHT) / 2);
                        privacyText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openPrivacy(activity);
                            }
                        });
                        privacyView.addView(privacyText);
                    }
                    // Runs on every call, so a label hidden by closePrivacy reappears without
                    // being rebuilt.
                    privacyView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    Logger.error("showPrivacy err:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Shows SDK.PRIVACY_URL in WebViewActivity, titled with the same text as the privacy label.
     */
    private static void openPrivacy(Activity activity) {
        WebViewActivity.startActivity(activity, "隐私政策", SDK.PRIVACY_URL);
    }

    public static void closePrivacy(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (privacyView != null) {
                        privacyView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Logger.error("closePrivacy err:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Each call adds a new 55 dp square at the top-right holding the hx_policy icon, resolved
     * through R at compile time unlike the name lookups elsewhere; tapping it opens the same
     * privacy page as the privacy label.
     */
    public static void showSettings(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                settingsView = new LinearLayout(activity);
                settingsView.setGravity(Gravity.CENTER);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(CommonUtil.dp2Pixel(activity, 55), CommonUtil.dp2Pixel(activity, 55));
                layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                activity.addContentView(settingsView, layoutParams);
                ImageView settingsIcon = new ImageView(activity);
                settingsIcon.setImageResource(R.drawable.hx_policy);
                settingsIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openPrivacy(activity);
                    }
                });
                // Padding is in pixels: 20 px left and 60 px top inside the 55 dp box, which
                // shrinks the area left for the icon.
                settingsView.setPadding(20, 60, 0, 0);
                settingsView.addView(settingsIcon);
            }
        });
    }

    /**
     * Clears and hides only the layout stored by the last showSettings call; that layout stays
     * attached to the content view.
     */
    public static void closeSettings(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (settingsView != null) {
                    settingsView.removeAllViews();
                    settingsView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Each call adds a 40 dp square, vertically centred on the end edge, whose icon is looked up
     * by name and whose tap calls jump.
     */
    public static void showMore(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                moreGameView = new LinearLayout(activity);
                moreGameView.setGravity(Gravity.CENTER);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(CommonUtil.dp2Pixel(activity, 40), CommonUtil.dp2Pixel(activity, 40));
                layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
                activity.addContentView(moreGameView, layoutParams);
                ImageView moreGame = new ImageView(activity);
                moreGame.setImageResource(Ids.getResourceId("hx_more", "drawable"));
                moreGame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        jump();
                    }
                });
                moreGameView.addView(moreGame);
            }
        });
    }

    private static void jump() {
    }
}
