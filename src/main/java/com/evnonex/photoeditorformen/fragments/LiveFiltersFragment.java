/*
 * Shows a live GPUImage preview of the source with a row of filter names. Tapping a name builds a
 * new filter, stores it in filter and shows it on the preview. Done renders that stored filter
 * onto the full source with a separate off-screen GPUImage, saves it under the name "Filter" and
 * reports the result. A missing source, a failed render or a failed save all go through cancel.
 */
package com.evnonex.photoeditorformen.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evnonex.photoeditorformen.R;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * The filters tool: a row of GPUImage filters over a live preview; Done applies the chosen one to
 * the picture and hands the result back.
 */
public class LiveFiltersFragment extends EffectFragment {
    public static final int LAYOUT_ID = R.layout.fragment_filters;
    /**
     * Position i is the filter that filterAt(i) builds, so the two lists must stay in the same
     * order. "Normal" (0) falls to the plain pass-through filter.
     */
    private static final String[] NAMES = {"Normal", "Mono", "Sepia", "Invert", "Poster", "Sketch", "Toon", "Emboss"};

    public interface EffectsClickListner {
        void onEffectApplied(String path);

        void onEffectCancel();
    }

    private EffectsClickListner listner;
    private Bitmap source;
    /**
     * A plain pass-through filter at start, so Done without a pick saves an unfiltered copy.
     */
    private GPUImageFilter filter = new GPUImageFilter();

    public LiveFiltersFragment() {
    }

    public void setOnEfectClickListner(EffectsClickListner listner) {
        this.listner = listner;
    }

    /**
     * Index 0 and any index outside 1..7 give the plain filter. Each call creates a new filter
     * object.
     */
    static GPUImageFilter filterAt(int index) {
        switch (index) {
            case 1: return new GPUImageGrayscaleFilter();
            case 2: return new GPUImageSepiaFilter();
            case 3: return new GPUImageColorInvertFilter();
            case 4: return new GPUImagePosterizeFilter();
            case 5: return new GPUImageSketchFilter();
            case 6: return new GPUImageToonFilter();
            case 7: return new GPUImageEmbossFilter();
            default: return new GPUImageFilter();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LAYOUT_ID, container, false);
        source = loadSource();
        if (source == null) {
            cancel();
            return view;
        }
        GPUImageView preview = view.findViewById(R.id.filters_gpuimage);
        preview.setImage(source);
        LinearLayout list = view.findViewById(R.id.filters_list);
        for (int i = 0; i < NAMES.length; i++) {
            TextView item = (TextView) inflater.inflate(R.layout.row_filter_name, list, false);
            item.setText(NAMES[i]);
            // A per-row copy of the loop index, because the lambda can only capture a final value.
            final int index = i;
            item.setOnClickListener(v -> {
                filter = filterAt(index);
                preview.setFilter(filter);
            });
            list.addView(item);
        }
        view.findViewById(R.id.img_filters_clear).setOnClickListener(v -> cancel());
        view.findViewById(R.id.img_filters_done).setOnClickListener(v -> apply());
        return view;
    }

    private void apply() {
        // A separate GPUImage, so the bitmap is rendered without going through the preview view.
        GPUImage gpuImage = new GPUImage(requireActivity());
        gpuImage.setImage(source);
        gpuImage.setFilter(filter);
        Bitmap result;
        try {
            // A rendering exception is treated like a missing result and leads to cancel.
            result = gpuImage.getBitmapWithFilterApplied();
        } catch (Exception e) {
            result = null;
        }
        // saveResult is only reached with a bitmap; a null from either rendering or saving
        // cancels.
        String saved = result == null ? null : saveResult(result, "Filter");
        if (saved == null) {
            cancel();
            return;
        }
        if (listner != null) {
            listner.onEffectApplied(saved);
        }
        close();
    }

    /**
     * Tells the listener, if one is set, then removes the fragment.
     */
    private void cancel() {
        if (listner != null) {
            listner.onEffectCancel();
        }
        close();
    }
}
