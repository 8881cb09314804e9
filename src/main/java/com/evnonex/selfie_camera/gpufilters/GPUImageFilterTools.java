/*
 * Turns a filter-strip index into a GPUImage filter and passes it to a listener. Each call builds
 * a new filter object, so callers never share filter state. Indexes 1 to 15 pick a configured
 * filter, and every other index gets the plain pass-through filter.
 */
package com.evnonex.selfie_camera.gpufilters;

import android.content.Context;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorBalanceFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

/**
 * The camera's filter strip: one GPUImage filter per name (1977 ... X-Pro II), each of its own class.
 */
public class GPUImageFilterTools {

    /**
     * Receives the built filter; Applyeffects calls it on the caller's thread before returning.
     */
    public interface OnGpuImageFilterChosenListener {
        void onGpuImageFilterChosenListener(GPUImageFilter filter);
    }

    /** Hands the listener a new filter for the strip's index at once. */
    public void Applyeffects(int index, Context context, OnGpuImageFilterChosenListener listener) {
        listener.onGpuImageFilterChosenListener(create(index));
    }

    /**
     * Index 0, negatives and anything above 15 all fall to the default, a filter that leaves the
     * picture unchanged.
     */
    private static GPUImageFilter create(int index) {
        switch (index) {
            // The figures set each filter's strength: sepia mixed in at 0.6, contrast 1.4 and
            // saturation 1.5 above the neutral 1, exposure +0.3 and brightness +0.1 above 0, and
            // the hue turned by 30 degrees.
            case 1: return new GPUImageSepiaFilter(0.6f);                       // Amaro
            case 2: return new GPUImageContrastFilter(1.4f);                    // Brannan
            case 3: return new GPUImageExposureFilter(0.3f);                    // Earlybird
            case 4: return new GPUImageSaturationFilter(1.5f);                  // Hefe
            case 5: return new GPUImageBrightnessFilter(0.1f);                  // Hudson
            case 6: return new GPUImageGrayscaleFilter();                       // Inkwell
            case 7: return new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0f, 0f, 0f}, 0.3f, 0.75f); // Lomo
            case 8: return new GPUImageWhiteBalanceFilter(7000f, 0f);           // Lord Kelvin
            case 9: return new GPUImageHueFilter(30f);                          // Nashville
            // Gamma 0.8 raises each channel to a power below 1, which lightens the midtones.
            case 10: return new GPUImageGammaFilter(0.8f);                      // Rise
            case 11: return new GPUImageHazeFilter();                           // Sierra
            case 12: return new GPUImageMonochromeFilter();                     // Sutro
            // Multiplies red by 1.2 and blue by 0.9 and leaves green as it is, which warms the
            // picture.
            case 13: return new GPUImageRGBFilter(1.2f, 1f, 0.9f);              // Toaster
            case 14: return valencia();                                         // Valencia
            // Shadows at 0.2 and highlights at 0.8.
            case 15: return new GPUImageHighlightShadowFilter(0.2f, 0.8f);      // X-Pro II
            default: return new GPUImageFilter();                               // 1977
        }
    }

    /** Warm midtones and faded, yellowish highlights. */
    private static GPUImageFilter valencia() {
        GPUImageColorBalanceFilter filter = new GPUImageColorBalanceFilter();
        // Shifts are given as red, green, blue: the midtones get +0.12 red, +0.04 green and −0.08
        // blue; the highlights get equal red and green lifts of 0.06 with blue −0.1.
        filter.setMidtones(new float[]{0.12f, 0.04f, -0.08f});
        filter.setHighlights(new float[]{0.06f, 0.06f, -0.1f});
        return filter;
    }
}
