package com.evnonex.nativead;

/**
 * Ad unit ids of the app's backup and placement ads (placeholders).
 */
public class AdUtils {
    public static final String Inter_backup = "ca-app-pub-0000000000000000/0000000010";
    public static final String Inter_splash_backup = "ca-app-pub-0000000000000000/0000000011";
    public static final String inter_detailed_sticker = "ca-app-pub-0000000000000000/0000000012";
    public static final String inter_selfi_click = "ca-app-pub-0000000000000000/0000000013";
    public static final String native_ad_backup_language = "ca-app-pub-0000000000000000/0000000014";
}
