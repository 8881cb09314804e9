/*
 * Builds the adjust tool's GPUImage filters and maps a 0..100 slider onto them.
 * createFilterForType gives each type a starting setting. FilterAdjuster wraps one filter and maps
 * the slider linearly onto that filter's range through range(). It picks the range from the
 * filter's class by instanceof.
 */
package com.evnonex.photoeditorformen.util;

import android.content.Context;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

/**
 * The adjust tool's filters and how a 0..100 slider value maps onto each one's setting.
 */
public class GPUImageFilterTools {

    public enum FilterType {
        BRIGHTNESS, CONTRAST, SATURATION, HUE, SHARPEN, WHITE_BALANCE, HIGHLIGHT_SHADOW, VIGNETTE
    }

    /**
     * Any enum value without a case reaches the exception.
     */
    public static GPUImageFilter createFilterForType(Context context, FilterType type) {
        switch (type) {
            // Brightness, contrast, saturation, sharpen and white balance start at the middle of
            // their adjust range, where a slider value of 50 puts them. Hue starts at 90, which is
            // slider 25.
            case BRIGHTNESS:
                return new GPUImageBrightnessFilter(0f);
            case CONTRAST:
                return new GPUImageContrastFilter(1f);
            case SATURATION:
                return new GPUImageSaturationFilter(1f);
            case HUE:
                return new GPUImageHueFilter(90f);
            case SHARPEN:
                return new GPUImageSharpenFilter(0f);
            case WHITE_BALANCE:
                return new GPUImageWhiteBalanceFilter(5000f, 0f);
            case HIGHLIGHT_SHADOW:
                // Shadows 0 and highlights 1 to start; the adjuster then sets both to the same
                // value.
                return new GPUImageHighlightShadowFilter(0f, 1f);
            case VIGNETTE:
                // Centre (0.5, 0.5), black, start 0.3 and end 0.75; the adjuster changes only the
                // start.
                return new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0f, 0f, 0f}, 0.3f, 0.75f);
            default:
                throw new IllegalArgumentException("No filter of type " + type);
        }
    }

    /** Applies a slider value (0..100) to the filter; a filter it does not know is left alone. */
    public static class FilterAdjuster {
        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        /**
         * Linear mapping: 25 on -4..4 gives 8 × 25 / 100 - 4 = -2. Values outside 0..100 are not
         * clamped, so they land past the ends.
         */
        private static float range(int percentage, float start, float end) {
            return (end - start) * percentage / 100.0f + start;
        }

        public void adjust(int percentage) {
            // Only the first branch whose class matches applies; a filter of none of these classes
            // is left unchanged.
            if (filter instanceof GPUImageBrightnessFilter) {
                ((GPUImageBrightnessFilter) filter).setBrightness(range(percentage, -1.0f, 1.0f));
            } else if (filter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) filter).setContrast(range(percentage, 0.0f, 2.0f));
            } else if (filter instanceof GPUImageSaturationFilter) {
                ((GPUImageSaturationFilter) filter).setSaturation(range(percentage, 0.0f, 2.0f));
            } else if (filter instanceof GPUImageHueFilter) {
                ((GPUImageHueFilter) filter).setHue(range(percentage, 0.0f, 360.0f));
            } else if (filter instanceof GPUImageSharpenFilter) {
                ((GPUImageSharpenFilter) filter).setSharpness(range(percentage, -4.0f, 4.0f));
            } else if (filter instanceof GPUImageWhiteBalanceFilter) {
                ((GPUImageWhiteBalanceFilter) filter).setTemperature(range(percentage, 2000.0f, 8000.0f));
            } else if (filter instanceof GPUImageHighlightShadowFilter) {
                ((GPUImageHighlightShadowFilter) filter).setShadows(range(percentage, 0.0f, 1.0f));
                ((GPUImageHighlightShadowFilter) filter).setHighlights(range(percentage, 0.0f, 1.0f));
            } else if (filter instanceof GPUImageVignetteFilter) {
                ((GPUImageVignetteFilter) filter).setVignetteStart(range(percentage, 0.0f, 1.0f));
            }
        }
    }
}
