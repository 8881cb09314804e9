package com.evnonex.selfie_camera;

import com.bramerel.sharekit.SelfiCameraApplication;
import com.evnonex.selfie_camera.Activities.CreateSDKApplication;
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
        assertNotNull(SelfiCameraApplication.sharedPref);
        assertNotNull(SelfiCameraApplication.mFirebaseAnalytics);
    }
}
