/*
 * Shows a picture in a GPU-rendered view and lets the user tune one of eight adjustments
 * (brightness, contrast, saturation, hue, sharpen, highlights, shadows, vignette) with a single
 * seekbar, previewing each change live, then saves the filtered image. onCreateView loads the
 * image named in the arguments and starts on brightness. A label tap picks a filter through
 * switchTofilter, which sets the seekbar range and centres the thumb. onProgressChanged turns the
 * thumb position into an adjuster value and re-renders. The click handler sets the shared state
 * isBrightness, isContrast and maxProgress before switchTofilter and onProgressChanged read it.
 * The done buttons run SaveTask, which renders and writes the image off the UI thread; the final
 * done reports the saved path to the listener, while clear, back or a failed load or save report a
 * cancel.
 */
package com.evnonex.photoeditorformen.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.util.AppUtils;
import com.evnonex.photoeditorformen.util.GPUImageFilterTools;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.UUID;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Handles its own label and button taps and seekbar moves; the text colours and the recycle and
 * save helpers it calls come from the superclass.
 */
public class AdjustFragment extends FileFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    public static final int LAYOUT_ID = R.layout.fragment_adjust;
    /**
     * Offset added to the thumb position for brightness and contrast, so their lowest setting
     * reaches the adjuster as 25 rather than 0.
     */
    private static final int MIN_SEARCH_VALUE_BRIGTHNESS = 25;
    /**
     * Used only to size the vignette range: 75 - 25 gives a seekbar maximum of 50.
     */
    private static final int MIN_SEARCH_VALUE_CONTRAST = 25;
    /**
     * Upper end of the brightness value and the whole seekbar maximum for contrast.
     */
    private static final int MAX_VALUE_BRIGTHNESS = 75;
    RelativeLayout adjustLayout;
    ImageView imgAdjustClear;
    ImageView imgAdjustDone;
    ImageView imgClear;
    ImageView imgDone;
    TextView txtBrightness;
    TextView txtContrast;
    TextView txtHighlights;
    TextView txtHue;
    TextView txtSaturation;
    TextView txtShadows;
    TextView txtSharpen;
    TextView txtVignette;
    AppCompatSeekBar adjustSeekBar;
    GPUImageView mGPUImageView;
    private GPUImageFilter mFilter;
    /**
     * Receives the outcome: the saved path on a final save, or a cancel on back, clear or failure;
     * every call on it checks for null first.
     */
    private EffectsClickListner listner;
    private String srcPath;
    private String resultPath;
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
    private Context mContext;
    private KProgressHUD progressHUD;
    private Bitmap srcBitmap;
    /**
     * When set, onProgressChanged adds the offset. It is cleared on every click and set again only
     * by the brightness branch or applyBrightness.
     */
    private boolean isBrightness;
    private boolean isContrast;
    private Uri srcUri;
    /**
     * True after the preview done button, which saves but keeps the fragment open; false after the
     * adjust done button, which hands the result on and closes.
     */
    private boolean isPreview;
    /**
     * Seekbar maximum for the current adjustment, also reused by SaveTask when it resets the view.
     */
    private int maxProgress = 100;

    /**
     * Takes focus in touch mode so the key listener below receives the back key while this
     * fragment is shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener((v, keyCode, event) -> {
            // Only the key-up of back is handled and consumed, so the key-down still returns false
            // and back counts once per press.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (listner != null) {
                        listner.onEffectCancel();
                    }
                    getActivity().getSupportFragmentManager().beginTransaction().remove(AdjustFragment.this).commit();
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Reads srcPath and srcUri from the arguments, decodes the image once only to check it opens
     * and to measure its aspect ratio, then lets the GPU view load from the Uri.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LAYOUT_ID, container, false);
        adjustSeekBar = view.findViewById(R.id.adjust_seekbar);
        txtBrightness = view.findViewById(R.id.text_brightness);
        txtContrast = view.findViewById(R.id.text_contrast);
        txtSaturation = view.findViewById(R.id.text_saturation);
        txtHue = view.findViewById(R.id.text_hue);
        txtSharpen = view.findViewById(R.id.text_sharpen);
        txtHighlights = view.findViewById(R.id.text_highlights);
        txtShadows = view.findViewById(R.id.text_shadows);
        txtVignette = view.findViewById(R.id.text_vignette);
        imgDone = view.findViewById(R.id.img_done);
        imgClear = view.findViewById(R.id.img_clear);
        imgAdjustDone = view.findViewById(R.id.img_adjust_done);
        imgAdjustClear = view.findViewById(R.id.img_adjust_clear);
        adjustLayout = view.findViewById(R.id.adjustLayout);
        mGPUImageView = view.findViewById(R.id.gpuimage);
        // Kept for the filter factory calls, which run after the view exists.
        mContext = getActivity();

        progressHUD = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        srcPath = getArguments().getString("srcPath");
        srcUri = Uri.parse(getArguments().getString("srcUri"));

        try {
            // From Android 10 the image is read through the content resolver with srcUri. Older
            // versions decode straight from srcPath. A failed open leaves srcBitmap
            // null, which leads to removeFragment below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                try {
                    ParcelFileDescriptor parcelFileDescriptor =
                            getActivity().getContentResolver().openFileDescriptor(srcUri, "r");
                    // If openFileDescriptor returns null this line throws a NullPointerException,
                    // which the outer catch turns into a null srcBitmap.
                    FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                    srcBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, new BitmapFactory.Options());
                    // Closed only after decoding, because the decoder reads through this
                    // descriptor.
                    parcelFileDescriptor.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {
                // decodeFile returns null for a missing or unreadable file, which takes the
                // removeFragment branch below.
                srcBitmap = BitmapFactory.decodeFile(srcPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
            srcBitmap = null;
        }

        if (srcUri != null && srcBitmap != null) {
            // The ratio must be taken before the bitmap is recycled; a 1200x800 image gives 1.5.
            float ratio = (float) srcBitmap.getWidth() / srcBitmap.getHeight();
            recycleBitmap(srcBitmap);
            mGPUImageView.setImage(srcUri);
            mGPUImageView.setRatio(ratio);
        } else {
            // Setup still continues after this call, so the listeners are wired and
            // applyBrightness runs even though the fragment is being removed.
            removeFragment();
        }


        txtBrightness.setOnClickListener(this);
        txtContrast.setOnClickListener(this);
        txtSaturation.setOnClickListener(this);
        txtHue.setOnClickListener(this);
        txtSharpen.setOnClickListener(this);
        txtHighlights.setOnClickListener(this);
        txtShadows.setOnClickListener(this);
        txtVignette.setOnClickListener(this);

        adjustSeekBar.setOnSeekBarChangeListener(this);
        imgDone.setOnClickListener(this);
        imgClear.setOnClickListener(this);
        imgAdjustClear.setOnClickListener(this);
        imgAdjustDone.setOnClickListener(this);

        // Opens with brightness selected, so the seekbar and filter are live at once.
        applyBrightness();

        return view;
    }

    /**
     * Does the same work as the brightness tap in onClick. Because mFilter is still null on first
     * use, switchTofilter always installs this filter.
     */
    private void applyBrightness() {
        isBrightness = true;
        maxProgress = MAX_VALUE_BRIGTHNESS - MIN_SEARCH_VALUE_BRIGTHNESS;
        activeBrightness();
        switchTofilter(GPUImageFilterTools.createFilterForType(mContext, GPUImageFilterTools.FilterType.BRIGHTNESS),maxProgress);
    }

    /**
     * Called by the seekbar and also directly from switchTofilter when a filter is installed, so
     * both paths pass the same value to the adjuster.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        Log.d("progress value : ", "" + progress);

        // Brightness and contrast use a shortened seekbar range starting at an offset
        if (isBrightness || isContrast) {
            // With brightness at max 50, progress 0..50 reaches the adjuster as 25..75. With
            // contrast at max 75, progress 0..75 becomes 25..100.
            progress = progress + MIN_SEARCH_VALUE_BRIGTHNESS;
        }

        // The adjuster is null until switchTofilter installs the first filter, so an early call
        // only re-renders.
        if (mFilterAdjuster != null) {
            mFilterAdjuster.adjust(progress);
        }
        mGPUImageView.requestRender();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Every tap first resets the range to 100 and clears both offset flags, then the matching
     * branch sets its own values. A done tap therefore leaves maxProgress at 100 for the reset in
     * SaveTask.
     */
    @Override
    public void onClick(View v) {

        maxProgress = 100;

        isBrightness = false;
        isContrast = false;

        if (v.getId() == R.id.text_brightness) {
            isBrightness = true;
            maxProgress = MAX_VALUE_BRIGTHNESS - MIN_SEARCH_VALUE_BRIGTHNESS;
            activeBrightness();
            switchTofilter(GPUImageFilterTools.createFilterForType(mContext, GPUImageFilterTools.FilterType.BRIGHTNESS),maxProgress);
        }
        else if (v.getId() == R.id.text_contrast) {
            isContrast = true;
            // Contrast keeps the offset but a longer range: the centred thumb is 37, which reaches
            // the adjuster as 62.
            maxProgress = MAX_VALUE_BRIGTHNESS;
            activeContrast();
            switchTofilter(GPUImageFilterTools.createFilterForType(mContext, GPUImageFilterTools.FilterType.CONTRAST),maxProgress);
        }
        else if (v.getId() == R.id.text_saturation) {
            activeSaturation();
            switchTofilter(GPUImageFilterTools.createFilterForType(mContext, GPUImageFilterTools.FilterType.SATURATION),maxProgress);
        }
        else if (v.getId() == R.id.text_hue) {
            activeHue();
            switchTofilter(GPUImageFilterTools.createFilterForType(mContext, GPUImageFilterTools.FilterType.HUE),maxProgress);
        }
        else if (v.getId() == R.id.text_sharpen) {
            activeSharpen();
            switchTofilter(GPUImageFilterTools.createFilterForType(mContext, GPUImageFilterTools.FilterType.SHARPEN),maxProgress);
        }
        else if (v.getId() == R.id.text_highlights) {
            activeHighlights();
            switchTofilter(GPUImageFilterTools.createFilterForType(mContext, GPUImageFilterTools.FilterType.WHITE_BALANCE),maxProgress);
        }
        else if (v.getId() == R.id.text_shadows) {
            activeShadows();
            switchTofilter(GPUImageFilterTools.createFilterForType(mContext, GPUImageFilterTools.FilterType.HIGHLIGHT_SHADOW),maxProgress);
        }
        else if (v.getId() == R.id.text_vignette) {
            // Vignette has no offset, so its centred thumb of 25 reaches the adjuster as 25 out of
            // 50.
            maxProgress = MAX_VALUE_BRIGTHNESS - MIN_SEARCH_VALUE_CONTRAST;
            activeVignette();
            switchTofilter(GPUImageFilterTools.createFilterForType(mContext, GPUImageFilterTools.FilterType.VIGNETTE),maxProgress);
        }
        else if (v.getId() == R.id.img_done){
            // Preview save: the image is written but the fragment stays open, since onPostExecute
            // only closes it when isPreview is false.
            isPreview = true;
            new SaveTask().execute();
        }
        else if (v.getId() == R.id.img_adjust_clear){
            // Clear drops the labels' highlight and closes with a cancel; nothing is saved.
            deactiveAll();
            removeFragment();
        }
        else if (v.getId() == R.id.img_adjust_done){
            // Final save: after the write, onPostExecute reports the path or, if nothing was
            // written, cancels.
            isPreview = false;
            deactiveAll();
            new SaveTask().execute();
        }
    }

    /**
     * Each active method highlights one label in activeColor and dims the other seven, so one
     * label at a time shows as selected.
     */
    private void activeBrightness() {
        setCompoundDrawableColor(txtBrightness, activeColor, activeColor);
        setCompoundDrawableColor(txtContrast, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtSaturation, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtSharpen, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtHue, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtHighlights, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtShadows, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtVignette, textDeactiveColor, drawableDeactiveColor);
    }

    private void activeContrast() {
        setCompoundDrawableColor(txtBrightness, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtContrast, activeColor, activeColor);
        setCompoundDrawableColor(txtSaturation, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtSharpen, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtHue, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtHighlights, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtShadows, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtVignette, textDeactiveColor, drawableDeactiveColor);
    }

    private void activeSaturation() {
        setCompoundDrawableColor(txtBrightness, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtContrast, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtSaturation, activeColor, activeColor);
        setCompoundDrawableColor(txtSharpen, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtHue, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtHighlights, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtShadows, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtVignette, textDeactiveColor, drawableDeactiveColor);
    }

    private void activeHue() {
        setCompoundDrawableColor(txtBrightness, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtContrast, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtSaturation, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtSharpen, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtHue, activeColor, activeColor);
        setCompoundDrawableColor(txtHighlights, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtShadows, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtVignette, textDeactiveColor, drawableDeactiveColor);
    }

    private void activeSharpen() {
        setCompoundDrawableColor(txtBrightness, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtContrast, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtSaturation, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtSharpen, activeColor, activeColor);
        setCompoundDrawableColor(txtHue, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtHighlights, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtShadows, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtVignette, textDeactiveColor, drawableDeactiveColor);
    }

    private void activeHighlights() {
        setCompoundDrawableColor(txtBrightness, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtContrast, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtSaturation, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtSharpen, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtHue, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtHighlights, activeColor, activeColor);
        setCompoundDrawableColor(txtShadows, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtVignette, textDeactiveColor, drawableDeactiveColor);
    }

    private void activeShadows() {
        setCompoundDrawableColor(txtBrightness, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtContrast, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtSaturation, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtSharpen, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtHue, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtHighlights, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtShadows, activeColor, activeColor);
        setCompoundDrawableColor(txtVignette, textDeactiveColor, drawableDeactiveColor);
    }

    private void activeVignette() {
        setCompoundDrawableColor(txtBrightness, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtContrast, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtSaturation, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtSharpen, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtHue, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtHighlights, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtShadows, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtVignette, activeColor, activeColor);
    }

    /**
     * Dims all eight labels before the fragment leaves through clear or final save.
     */
    private void deactiveAll(){
        setCompoundDrawableColor(txtBrightness, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtContrast, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtSaturation, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtSharpen, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtHue, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtHighlights, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtShadows, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtVignette, textDeactiveColor, drawableDeactiveColor);
    }

    /**
     * Sets the text colour and tints each non-null compound drawable. SRC_IN keeps the drawable's
     * shape from its alpha but paints it in imageColor.
     */
    private void setCompoundDrawableColor(TextView textView, int textColor, int imageColor) {
        textView.setTextColor(textColor);
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(imageColor, PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /**
     * Shows the seekbar panel, sets its range to max and centres the thumb, then installs the
     * filter if its type differs.
     */
    private void switchTofilter(GPUImageFilter filter,int max) {
        adjustLayout.setVisibility(View.VISIBLE);
        adjustSeekBar.setMax(max);
        // Centres the thumb: 25 for brightness and vignette, 37 for contrast, 50 for the rest. If
        // the value changes, the seekbar may call onProgressChanged here while mFilterAdjuster
        // still wraps the previous filter, so the explicit call below is what sets the new one.
        adjustSeekBar.setProgress(max/2);
        // A filter is replaced when there is none yet, or when the new one is non-null and of
        // another class. Tapping the current label again keeps the filter and only recentres the
        // thumb; a null filter keeps the old one.
        if (mFilter == null || (filter != null && !mFilter.getClass().equals(filter.getClass()))) {
            mFilter = filter;
            mGPUImageView.setFilter(mFilter);
            // The adjuster wraps the filter just set, so later thumb moves change the filter on
            // screen.
            mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mFilter);
            // The new filter starts where the centred thumb says, as a move of the thumb would set it.
            onProgressChanged(adjustSeekBar, adjustSeekBar.getProgress(), false);
        }
        // Re-renders even when the filter is kept, so a recentred thumb shows at once.
        mGPUImageView.requestRender();
    }

    /**
     * Reports a cancel, then removes this fragment. The commit sits in a try so a failure to
     * commit, such as after the activity saved its state, is only logged.
     */
    private void removeFragment() {
        if (listner != null) {
            listner.onEffectCancel();
        }
        try {
            getActivity().getSupportFragmentManager().beginTransaction().remove(AdjustFragment.this).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the saved path to the listener, then removes this fragment. Unlike removeFragment, a
     * failed commit here is not caught locally; SaveTask's own catch logs it.
     */
    private void setResult(String path) {
        if (listner != null) {
            listner.onEffectApplied(path);
        }
        getActivity().getSupportFragmentManager().beginTransaction().remove(AdjustFragment.this).commit();
    }

    /**
     * The HUD cannot be cancelled by the user, so it stays until hideLoading in onPostExecute.
     */
    private void showLoading() {
        progressHUD.setCancellable(false);
        progressHUD.setLabel("Please wait...");
        progressHUD.setDetailsLabel("");
        progressHUD.show();
    }

    private void hideLoading() {
        progressHUD.dismiss();
    }

    /**
     * The listener should be set before the user can finish or cancel; without one, results are
     * dropped and the fragment just closes.
     */
    public void setOnEfectClickListner(EffectsClickListner listner) {
        this.listner = listner;
    }

    /**
     * Contract with the host: onEffectApplied gets the saved image as a Uri string, onEffectCancel
     * gets no data.
     */
    public interface EffectsClickListner {
        void onEffectApplied(String path);

        void onEffectCancel();
    }

    /**
     * Renders the filtered image and writes it to storage off the UI thread, then resets the view
     * and finishes by isPreview on the UI thread.
     */
    public class SaveTask extends AsyncTask<Void, Void, Uri> {

        private Bitmap resultBitmap;

        /**
         * Private, so only code inside AdjustFragment can start a save.
         */
        private SaveTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        /**
         * Returns the Uri of the written image, or null when rendering or saving fails; every
         * exception is logged and turned into null.
         */
        @Override
        public Uri doInBackground(Void... params) {
            Uri resultUri = null;

            try {
                // Takes the bitmap as the current filter renders it. Any failure here leaves
                // resultBitmap null, which skips the save below.
                resultBitmap = mGPUImageView.getGPUImage().getBitmapWithFilterApplied();
            }catch (NullPointerException e){
                e.printStackTrace();
                resultBitmap = null;
            }catch (Exception e){
                e.printStackTrace();
                resultBitmap = null;
            }

            try {
                if (resultBitmap != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // From Android 10 the image is saved to the gallery under the app name
                        // with a random name, so repeated saves do not overwrite each other.
                        resultUri = saveImagetoGallery(AppUtils.APP_NAME, resultBitmap,
                                AppUtils.ADJUST + UUID.randomUUID().toString());
                    } else {
                        // Older versions write to external storage and parse the returned path
                        // string; any exception here, such as a NullPointerException, leaves
                        // resultUri null.
                        resultUri = Uri.parse(saveImageToSdcard(getActivity(), AppUtils.ADJUST,
                                100, resultBitmap));
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                resultUri = null;
            } catch (Exception e) {
                e.printStackTrace();
                resultUri = null;
            }
            return resultUri;
        }

        @Override
        public void onPostExecute(Uri path) {
            super.onPostExecute(path);
            try {
                // A null Uri stays null here, which makes a final save cancel rather than report a
                // path.
                resultPath = path != null ? path.toString() : null;
                hideLoading();
                adjustLayout.setVisibility(View.INVISIBLE);
                // Reloads the source image and installs a plain GPUImageFilter, so the preview
                // goes back to the unfiltered picture after each save.
                mGPUImageView.setImage(srcUri);
                switchTofilter(new GPUImageFilter(),maxProgress);
                // After a preview save the fragment stays open for more adjustment; only a final
                // save reports the result or, when nothing was written, cancels.
                if (!isPreview) {
                    if (resultPath != null) {
                        recycleBitmap(srcBitmap);
                        setResult(resultPath);
                    } else {
                        removeFragment();
                    }
                }
            }catch (NullPointerException e){
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

}
