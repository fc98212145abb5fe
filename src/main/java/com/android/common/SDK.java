package com.android.common;

public class SDK {
    /** The privacy page shipped in the app's assets. */
    public static final String PRIVACY_URL = "file:///android_asset/privacy.html";
}
