/*
 * Holds shared integer codes and string values: image type codes that tag stored images as banner,
 * icon or sticker, lock status and lock type codes, and keys for billing, subscription and ad unit
 * settings.
 */
package com.evnonex.stickerlib.model;

/**
 * This class keeps all kind of constants used in app.
 *
 */
public class Constants {

    /**
     * These codes are stored with each image row; the sync services pass 1 for category banners, 2
     * for category icons and 3 for sticker images.
     */
    public final static int IMAGE_TYPE_BANNER_IMAGE = 1;
    public final static int IMAGE_TYPE_ICON_IMAGE = 2;
    public final static int IMAGE_TYPE_STICKER_IMAGE = 3;


    public final static int LOCK_STATUS_LOCKED = 0;
    public final static int LOCK_STATUS_UNLOCKED = 1;
    public static final int LOCK_TYPE_NO_LOCK = 0;
    public static final int LOCK_TYPE_NOT_FOUND_IN_DB = 11;
    public static final int LOCK_TYPE_VIDEOAD_LOCK = 1;

    /* 2 for in-app purchase lock */
    public static final int LOCK_TYPE_INAPP_LOCK = 2;

    /* 3 for crosspromotion app lock */
    public static final int LOCK_TYPE_CROSSPRAMOTION_LOCK = 3;

    final static public String BILLING_LICENSE_KEY = "YOUR_BILLING_LICENSE_KEY";
    final static public String SUBSCRIPTION_ID = "com.alnoza.lovestickers";

    final static public String stickerInterstitialAdId = "stickerInterstitialadid";
    final static public String rewardStickerAdId = "rewardStickeradid";

    /**
     * Unlike the other values here this field is not final, so it can be reassigned at run time.
     */
    public static String Inter_backup = "YOUR_INTERSTITIAL_BACKUP_AD_UNIT_ID";
    public static final String inter_sticker_Activity = "YOUR_STICKER_ACTIVITY_INTERSTITIAL_AD_UNIT_ID";

    public static final String inter_sticker_fragment = "YOUR_STICKER_FRAGMENT_INTERSTITIAL_AD_UNIT_ID";

}
