/*
 * Checks that the running application is a CreateSDKApplication, and that starting it alone, with
 * no activity, leaves four things set up. These are an initialised image loader with an
 * LruDiskCache on disk, and the share kit's static shared preferences and analytics fields.
 */
package com.evnonex.selfie_camera;

import com.bramerel.sharekit.SelfiCameraApplication;
import com.evnonex.selfie_camera.Activities.CreateSDKApplication;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startingTheAppRunsTheApplicationAndSetsTheShareKitState() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CreateSDKApplication);
        assertTrue(ImageLoader.getInstance().isInited());
        // The image cache on disk is size-limited.
        assertTrue(ImageLoader.getInstance().getDiskCache() instanceof LruDiskCache);
        assertNotNull(SelfiCameraApplication.sharedPref);
        assertNotNull(SelfiCameraApplication.mFirebaseAnalytics);
    }
}
