/*
 * Application subclass that prepares process-wide services at startup. attachBaseContext installs
 * multidex before onCreate runs, so classes from secondary dex files can load. onCreate starts the
 * mobile ads SDK without waiting for its result. It then sets up the shared image loader singleton
 * with default display options and memory and disk caches.
 */
package com.evnonex.selfie_camera.Activities;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.multidex.MultiDex;

import com.bramerel.sharekit.SelfiCameraApplication;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.evnonex.selfie_camera.R;

public class CreateSDKApplication extends SelfiCameraApplication {

    private ImageLoader loader;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run here, before onCreate, so that later code can load classes split into secondary
        // dex files.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Initialization runs asynchronously; the empty listener means nothing waits for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        loader = ImageLoader.getInstance();

        // Loading, empty-URI and failure placeholders, both caches on and full 32-bit color as
        // defaults for every display call that passes no options.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.progress_image)
                .showImageForEmptyUri(R.drawable.place_holder)
                .showImageOnFail(R.drawable.error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .delayBeforeLoading(0)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();


        // 4 * 1024 * 1024 = 4,194,304 bytes for the LRU memory cache.
        int cacheSize = 4 * 1024 * 1024;
        // Disk cache limits: 100 * 1024 * 1024 = 104,857,600 bytes (100 MiB), plus a 100-file
        // count cap, which the loader's own size-limited disk cache keeps. Ten threads load images.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCache(new LruMemoryCache(cacheSize))
                .memoryCacheSize(cacheSize)
                .memoryCacheSizePercentage(13)
                .diskCacheSize(100 * 1024 * 1024)
                .diskCacheFileCount(100)
                .threadPoolSize(10)
                .defaultDisplayImageOptions(options)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(this))
                .build();
        // Must run before any image is requested, since the singleton refuses to load until
        // initialized.
        loader.init(config);
    }

}
