/*
 * Lets the user blur a photo in a circular or linear pattern, then saves the composed result.
 * onCreateView decodes the source image from a content Uri on Android Q and later, or from a file
 * path before that, shows it, and starts a BlurTask that blurs a copy at the current intensity and
 * hands the result to BlurUtil. The type buttons and the intensity slider either switch the blur
 * type directly or start a new BlurTask. Saving runs SaveTask, which snapshots the square layout,
 * writes it out, and reports the path or a cancel to the registered EffectsClickListner before
 * removing the fragment.
 */
package com.evnonex.photoeditorformen.fragments;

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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.util.AppUtils;
import com.evnonex.photoeditorformen.util.BlurUtil;
import com.evnonex.photoeditorformen.util.GaussianBlur;
import com.evnonex.photoeditorformen.view.SquareImageView;
import com.evnonex.photoeditorformen.view.SquareRelativeLayout;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.UUID;

public class BlurFragment extends FileFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    public static final int LAYOUT_ID = R.layout.fragment_blur;
    RelativeLayout adjustLayout;

    AppCompatSeekBar blurIntensitySeekBar;
    RelativeLayout blurLayout;
    private BlurUtil blurUtil;

    FloatingActionButton btnShare_blr;
    TextView circularBlur;
    ImageView closeBlur;
    /**
     * Holds the latest blurred output; it is recycled by clearBitmaps before each new blur and
     * after a save.
     */
    private Bitmap finalBitmap;
    private boolean isBlurNone;
    /**
     * The three isBlur flags record the selected mode so a finished BlurTask can reapply it after
     * BlurUtil is reinitialised.
     */
    private boolean isLinearBlur;
    /**
     * Becomes true only once the slider reports a change, because its listener is attached after
     * the initial setProgress; it is then passed to BlurUtil.setBitmaps.
     */
    private boolean isProgressChanged;
    TextView linearBlur;
    private EffectsClickListner listner;
    private KProgressHUD progressHUD;
    SquareImageView photo;
    SquareRelativeLayout squareLayout;

    ImageView saveBlur;
    /**
     * The decoded original; every BlurTask copies from it, so it must stay unrecycled until
     * SaveTask starts.
     */
    private Bitmap srcBitmap;
    Uri srcUri;
    private Bitmap tempBitmap;

    /**
     * Starts at 30 to match the slider's initial progress, and is passed as the blur amount to
     * GaussianBlur.fastblur.
     */
    private int blurIntensity = 30;
    /**
     * Circular is the default, matching activeCircular() in onCreateView and blur type 2 in
     * BlurTask.
     */
    private boolean isCircularBlur = true;
    /**
     * Set from the "blur" argument; the value "focusTemplate" swaps the close and done buttons for
     * a single share button.
     */
    String focusModule ="";

    /**
     * Highlights the circular option in the active colour and greys the linear one; activeLinear
     * and deactiveAll do the mirror image and the reset.
     */
    private void activeCircular() {
        setCompoundDrawableColor(this.circularBlur, this.activeColor, this.activeColor);
        setCompoundDrawableColor(this.linearBlur, textDeactiveColor, drawableDeactiveColor);
    }

    private void activeLinear() {
        setCompoundDrawableColor(this.circularBlur, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(this.linearBlur, this.activeColor, this.activeColor);
    }

    
    /**
     * Frees the working and result bitmaps so repeated blurs or a save do not keep old pixel
     * buffers alive.
     */
    private void clearBitmaps() {
        recycleBitmap(this.tempBitmap);
        recycleBitmap(this.finalBitmap);
    }

    private void deactiveAll() {
        setCompoundDrawableColor(this.circularBlur, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(this.linearBlur, textDeactiveColor, drawableDeactiveColor);
    }

    /**
     * Tells the listener the effect was cancelled, then detaches the fragment.
     */
    private void removeFragment() {
        if (this.listner != null) {
            this.listner.onEffectCancel();
        }
        try {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception e) {
            e.printStackTrace();
            // commit() throws once the activity state has been saved, so the removal is retried
            // with commitAllowingStateLoss.
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    
    /**
     * Sets the label colour and tints every compound drawable; SRC_IN keeps each icon's shape and
     * alpha but replaces its pixels with imageColor.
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
     * Starts the save; if the task cannot be started, the fragment is removed as a cancel.
     */
    private void setResult() {
        try {
            new SaveTask(this.squareLayout).execute();
        } catch (Exception e) {
            e.printStackTrace();
            removeFragment();
        }
    }

    
    private void showLoading() {
        this.progressHUD.setCancellable(false);
        this.progressHUD.setLabel("Please wait...");
        this.progressHUD.setDetailsLabel("");
        this.progressHUD.show();
    }


    /**
     * For the two blur types, a BlurTask is started if blurLayout has no children yet, and only
     * then, because BlurTask calls initBlurUtil; otherwise only the type is switched (2 for
     * circular, 1 for linear).
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.text_blur_round) {
            activeCircular();
            this.isBlurNone = false;
            this.isCircularBlur = true;
            this.isLinearBlur = false;
            this.adjustLayout.setVisibility(View.VISIBLE);
            if (this.blurLayout.getChildCount() <= 0) {
                new BlurTask().execute();
            } else {
                this.blurUtil.setBlurType(2);
            }
        } else if (id == R.id.text_blur_linear) {
            activeLinear();
            this.isBlurNone = false;
            this.isCircularBlur = false;
            this.isLinearBlur = true;
            this.adjustLayout.setVisibility(View.VISIBLE);
            if (this.blurLayout.getChildCount() <= 0) {
                new BlurTask().execute();
            } else {
                this.blurUtil.setBlurType(1);
            }
        } else if (id == R.id.img_blur_clear) {
            deactiveAll();
            removeFragment();
        } else if (id == R.id.btn_share_blur) {
            deactiveAll();
            // The button is disabled until SaveTask's onPostExecute re-enables it, so repeated
            // taps cannot start overlapping saves.
            this.btnShare_blr.setEnabled(false);
            setResult();
        } else if (id == R.id.img_blur_done) {
            deactiveAll();
            this.saveBlur.setEnabled(false);
            setResult();
        }
    }


   
    /**
     * Requires the "blur" and "srcUri" arguments, plus "srcPath" below Android Q.
     */
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(LAYOUT_ID, viewGroup, false);
        focusModule = getArguments().getString("blur");
        this.photo = view.findViewById(R.id.blur_photo);

        this.squareLayout = view.findViewById(R.id.blur_layout_photo);
        this.blurIntensitySeekBar = view.findViewById(R.id.blur_intensity_seekbar);
        this.circularBlur = view.findViewById(R.id.text_blur_round);
        this.linearBlur = view.findViewById(R.id.text_blur_linear);
        this.blurLayout = view.findViewById(R.id.layout_blur);
        this.adjustLayout = view.findViewById(R.id.adjustLayout);
        this.closeBlur = view.findViewById(R.id.img_blur_clear);
        this.saveBlur = view.findViewById(R.id.img_blur_done);
        this.btnShare_blr = view.findViewById(R.id.btn_share_blur);

        if(focusModule.equals("focusTemplate")){
            btnShare_blr.setVisibility(View.VISIBLE);
            closeBlur.setVisibility(View.INVISIBLE);
            saveBlur.setVisibility(View.INVISIBLE);
        }else{
            btnShare_blr.setVisibility(View.INVISIBLE);
            closeBlur.setVisibility(View.VISIBLE);
            saveBlur.setVisibility(View.VISIBLE);
        }

        //loader
        this.progressHUD = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        srcUri = Uri.parse(getArguments().getString("srcUri"));
        try {
            // From Android Q the image is read through the content resolver by Uri; earlier
            // versions decode straight from the file path argument.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                   ParcelFileDescriptor parcelFileDescriptor =  getActivity().getContentResolver().openFileDescriptor(srcUri,"r");
                    FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    srcBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
                    // The descriptor is closed only after decoding has finished, because the
                    // decoder reads from it.
                    parcelFileDescriptor.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else{
                srcBitmap = BitmapFactory.decodeFile(getArguments().getString("srcPath"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            srcBitmap = null;
        }
        // If decoding failed, the fragment asks to be removed, but setup below still runs on the
        // inflated view.
        if (srcBitmap != null) {
            this.photo.setImageBitmap(this.srcBitmap);
        } else {
            removeFragment();
        }
        // BlurUtil draws into blurLayout, and every touch on the photo is forwarded to it, so the
        // blur area follows the user's gestures.
        this.blurUtil = new BlurUtil(this, this.blurLayout);
        this.photo.setOnTouchListener((v, event) -> blurUtil.handleTouchEvent(event));
        activeCircular();
        // Produces the first circular blur as soon as the view exists.
        new BlurTask().execute();
        this.closeBlur.setOnClickListener(this);
        this.saveBlur.setOnClickListener(this);
        this.btnShare_blr.setOnClickListener(this);
        this.circularBlur.setOnClickListener(this);
        this.linearBlur.setOnClickListener(this);
        // Progress is set while the default maximum of 100 still applies, then the maximum becomes
        // 70, so the slider covers blur amounts 0 to 70. No listener is attached yet, so this call
        // does not mark the progress as changed.
        this.blurIntensitySeekBar.setProgress(30);
        this.blurIntensitySeekBar.setMax(70);
        this.blurIntensitySeekBar.setOnSeekBarChangeListener(this);
        return view;
    }


    /**
     * Only stores the value while the user drags; the costly blur waits for onStopTrackingTouch.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.blurIntensity = progress;
        this.isProgressChanged = true;
    }

   
    @Override
    public void onResume() {
        super.onResume();
        // The root view has to be focusable and hold focus, or the key listener below would never
        // see the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {


            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the release of the back key is handled, so a single press cancels once.
                // Every other key passes through.
                if (keyEvent.getAction() != KeyEvent.ACTION_UP || keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                if (BlurFragment.this.listner != null) {
                    BlurFragment.this.listner.onEffectCancel();
                }
                try {
                    BlurFragment.this.getActivity().getSupportFragmentManager().beginTransaction().remove(BlurFragment.this).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Same fallback as removeFragment when the transaction can no longer be
                    // committed normally.
                    BlurFragment.this.getActivity().getSupportFragmentManager().beginTransaction().remove(BlurFragment.this).commitAllowingStateLoss();
                }
                return true;
            }
        });
    }

   
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    
    
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Re-blurs once the finger lifts. For example, releasing at 45 blurs a fresh copy of the
        // source with amount 45.
        new BlurTask().execute();
    }

   
    /**
     * Register before the user can finish or cancel; without a listener the fragment is still
     * removed, but no result is delivered.
     */
    public void setOnEfectClickListner(EffectsClickListner listner) {
        this.listner = listner;
    }

    /**
     * Delivers the saved location, either a file path or a content Uri string, and then removes
     * the fragment.
     */
    private void setResult(String path) {
        if (this.listner != null) {
            this.listner.onEffectApplied(path);
        }
        try {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception e) {
            e.printStackTrace();
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    private void hideLoading() {
        progressHUD.dismiss();
    }

    public interface EffectsClickListner {
        void onEffectApplied(String path);

        void onEffectCancel();
    }

    /**
     * Runs the blur off the main thread while the progress dialog blocks input, then configures
     * BlurUtil on the main thread.
     */
    public class BlurTask extends AsyncTask<Void, Void, Bitmap[]> {
        private BlurTask() {
        }

       
        public void onPreExecute() {
            super.onPreExecute();
            BlurFragment.this.showLoading();
        }

        
        
        public Bitmap[] doInBackground(Void... params) {
            try {
                // The previous result is recycled first, so each run owns exactly one fresh
                // output.
                clearBitmaps();
                // copy gives a mutable ARGB_8888 bitmap, so the source is never modified and can
                // be blurred again at another amount.
                tempBitmap = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
                finalBitmap = GaussianBlur.fastblur(tempBitmap, blurIntensity);
                recycleBitmap(tempBitmap);

                // The same blurred bitmap fills both slots that BlurUtil.setBitmaps expects.
                return new Bitmap[]{finalBitmap, finalBitmap};
            } catch (Exception e) {
                e.printStackTrace();
                // A null result, for example when srcBitmap is missing, makes onPostExecute skip
                // all BlurUtil updates.
                return null;
            }
        }

        
        
        public void onPostExecute(Bitmap[] bitmaps) {
            super.onPostExecute(bitmaps);
            BlurFragment.this.hideLoading();
            if (bitmaps != null) {
                // Bitmaps must be set before initBlurUtil, and the blur type is applied last so
                // the selected mode survives the reinitialisation.
                BlurFragment.this.blurUtil.setBitmaps(isProgressChanged, bitmaps[0], bitmaps[1]);
                BlurFragment.this.blurUtil.initBlurUtil();
                if (BlurFragment.this.isBlurNone) {
                    BlurFragment.this.blurUtil.setBlurType(0);
                } else if (BlurFragment.this.isCircularBlur) {
                    BlurFragment.this.blurUtil.setBlurType(2);
                } else if (BlurFragment.this.isLinearBlur) {
                    BlurFragment.this.blurUtil.setBlurType(1);
                }
            }
        }
    }

    /**
     * Captures what the square layout currently shows, including the blur overlay, and saves it as
     * a new image.
     */
    public class SaveTask extends AsyncTask<Void, Void, String> {
        private SquareRelativeLayout layout;
        private Bitmap resultBitmap;
        /**
         * Held weakly so a pending save does not keep the view hierarchy alive.
         */
        private final WeakReference<SquareRelativeLayout> reference;

        public SaveTask(SquareRelativeLayout squareRelativeLayout) {
            this.reference = new WeakReference<>(squareRelativeLayout);
        }

       
        /**
         * The drawing cache is taken on the main thread because building it draws the view; only
         * the bitmap is used in the background.
         */
        public void onPreExecute() {
            super.onPreExecute();
            BlurFragment.this.showLoading();
            this.layout = this.reference.get();
            if (this.layout != null) {
                this.layout.setDrawingCacheEnabled(true);
                this.resultBitmap = this.layout.getDrawingCache();
            }
        }

        
        
        public String doInBackground(Void... params) {
            try {
                if (this.resultBitmap != null) {
                    // The source is no longer needed once the snapshot exists, so its memory is
                    // freed before writing.
                    recycleBitmap(srcBitmap);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // On Q and later the image goes to the gallery under the app name with a
                        // random suffix; a null Uri is reported as failure.
                        Uri saved = saveImagetoGallery(AppUtils.APP_NAME, resultBitmap, AppUtils.BLUR + UUID.randomUUID().toString());
                        return saved == null ? null : saved.toString();
                    } else{
                        return saveImageToSdcard(getActivity(), AppUtils.BLUR, 100, this.resultBitmap);
                    }


                }
                return null;
            } catch (NullPointerException e) {
                e.printStackTrace();
                this.resultBitmap = null;
            } catch (Exception e) {
                e.printStackTrace();
                this.resultBitmap = null;
            }
            return null;
        }

        
        /**
         * Always restores the buttons and releases caches, then reports success only for a
         * non-null path; otherwise the fragment is removed as a cancel.
         */
        public void onPostExecute(String path) {
            super.onPostExecute(path);
            try {
                BlurFragment.this.hideLoading();
                BlurFragment.this.clearBitmaps();
                BlurFragment.this.saveBlur.setEnabled(true);
                BlurFragment.this.btnShare_blr.setEnabled(true);
                if (this.layout != null) {
                    // Frees the snapshot cache that onPreExecute enabled.
                    this.layout.destroyDrawingCache();
                }
                if (path != null) {
                    BlurFragment.this.setResult(path);
                } else {
                    BlurFragment.this.removeFragment();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
