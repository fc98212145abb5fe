// Stand-in for the ad network's banner, which is not rebuilt here: it only logs what is asked of it.
package com.android.common.ads;

import com.android.common.Logger;

public class BannerUtil {
    private static final BannerUtil INSTANCE = new BannerUtil();

    public static BannerUtil getInstance() {
        return INSTANCE;
    }

    public void showBanner() {
        Logger.error("BannerUtil showBanner");
    }

    public void destroyBanner() {
        Logger.error("BannerUtil destroyBanner");
    }
}
