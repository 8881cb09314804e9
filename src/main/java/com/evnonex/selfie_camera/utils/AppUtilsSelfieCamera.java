package com.evnonex.selfie_camera.utils;

/**
 * Keys and links the app's screens share.
 */
public class AppUtilsSelfieCamera {
    // Extras of the detailed sticker screen: the category's id, banner Uri, sticker count and lock type.
    public static final String KEY_STICKER_CAT_ID = "key_sticker_cat_id";
    public static final String KEY_STICKER_BANNER_URI = "key_sticker_banner_uri";
    public static final String KEY_STICKER_COUNT = "key_sticker_count";
    public static final String KEY_STICKER_CATEGORY_LOCK_TYPE = "key_sticker_category_lock_type";

    // Store and web links of the promoted apps (placeholders).
    public static final String PIXEL_APPS = "https://play.google.com/store/apps/developer?id=Example+Pixel+Apps";
    public static final String PAVAN_APPS = "https://play.google.com/store/apps/developer?id=Example+Apps";
    public static final String cookingfest = "https://play.google.com/store/apps/details?id=com.example.cookingfest";
    public static final String yogaloss = "https://play.google.com/store/apps/details?id=com.example.yogaloss";

    // Extras of a promotion notification (the promoted app's package and banner) and where the
    // promoted package is kept.
    public static final String APP_PACKAGE_NAME = "app_package_name";
    public static final String APP_BANNER_URL = "app_banner_url";
    public static final String FCM_CROSS_PROMO_PREF = "fcm_cross_promo";
}
