package com.evnonex.photoeditorformen.fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.util.AppUtils;
import com.evnonex.photoeditorformen.view.ImageViewSpotSingleTap;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.ArrayList;

public class BlemishFragment extends FileFragment implements View.OnClickListener, View.OnTouchListener, AppCompatSeekBar.OnSeekBarChangeListener, ImageViewSpotSingleTap.OnTapListener  {

    public static final int LAYOUT_ID = R.layout.fragment_blemish;
    private EffectsClickListner listner;
    // The URI of photo to open initially
    private Uri srcUri;
    /**
     * source bitmap
     */
    private Bitmap srcBitmap;
    RelativeLayout blemishContainer;
    /**
     * blemish view
     */
    ImageViewSpotSingleTap blemishClearView;
    ImageView closeblemish, saveblemish, imgDone, imgClear, compareblemish;
    private KProgressHUD progressHUD;
    /**
     * blemish progress
     */
    AppCompatSeekBar brushSizeSeekbar;
    ImageView undoBlemish;
    /**
     * path of processed blemish
     */
    private Path path;
    /**
     * location  of blemish point on view
     */
    private Point point;

    /**
     * array of blemish spot path
     */
    private ArrayList<Path> paths = new ArrayList<Path>();
    /**
     * array of blemish spot point on view
     */
    private ArrayList<Point> coPoints = new ArrayList<Point>();
    /**
     * array of different sized blemish spot bitmaps
     */
    private ArrayList<Bitmap> blemishSpots = new ArrayList<Bitmap>();
    /**
     * array of different brush sizes
     */
    private ArrayList<Integer> brushSizes = new ArrayList<Integer>();
    private boolean IsDone = false;
    /**
     * scaled bitmap of blemish point
     */
    private Bitmap scaledBitmap = null;
    /**
     * default brush size
     */
    private int brushSize = 10;

    /**
     * function to apply blemish remove at blemish point location
     *
     * @param coordinate point location at view
     */
    private void applyBlemish(float[] coordinate) {
        // calculate position of selected point in the preview image
        int x = (int) coordinate[0];
        int y = (int) coordinate[1];
        if (x >= 0 && y >= 0 && x <= srcBitmap.getWidth() && y <= srcBitmap.getHeight()) {
            // add path/point, shifted by a fixed offset of 4 pixels
            int left = x > 4 ? (x - 4) : 0;
            // A tap is shifted up and left by 4 pixels and clamped at 0 to give the spot's
            // top-left corner. For example, a tap at (50, 30) gives (46, 26), and a tap at (3, 2)
            // gives (0, 0).
            int top = y > 4 ? (y - 4) : 0;
            // The spot is a brushSize by brushSize square cut from the source. With brushSize 10
            // and corner (46, 26), it covers columns 46–55 and rows 26–35. If the square reaches
            // past the bitmap edge, createBitmap throws before any list grows, and onTap catches
            // the exception.
            Bitmap blemishSpot = Bitmap.createBitmap(srcBitmap, left, top, brushSize, brushSize);
            path = new Path();
            path.reset();
            point = new Point();
            point.x = left;
            point.y = top;
            coPoints.add(point);
            path.moveTo(left, top);
            paths.add(path);
            scaledBitmap = getCroppedBitmap(blemishSpot);
            brushSizes.add(brushSize);
            // paths, coPoints, blemishSpots and brushSizes are parallel lists, so index i in each
            // describes the same spot. Any removal must pop all four together, as undo does.
            blemishSpots.add(scaledBitmap);
            blemishClearView.removeBlemish(IsDone, paths, coPoints, blemishSpots, brushSizes);
        }
    }

    /**
     * function to get characteristics on selected blemish location
     *
     * @param bitmap blemish image
     * @return picture characteristics
     */
    private Bitmap getCroppedBitmap(Bitmap bitmap) {
        // create a new bitmap byte array with the size
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        //create a default paints
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.WHITE);
        // The opaque white disc becomes the mask for the next draw. For width 10, the centre is
        // (5.7, 5.7) and the radius is 5.1. The width/2 term uses integer division, so width 11
        // also gives a centre of 5.7.
        canvas.drawCircle(bitmap.getWidth() / 2 + 0.7f,
                bitmap.getHeight() / 2 + 0.7f, bitmap.getWidth() / 2 + 0.1f,
                paint);
        // SRC_IN keeps the bitmap's pixels only where the disc is opaque. The square spot becomes
        // a round one with transparent corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(10);
        paint.setFilterBitmap(false);
        canvas.drawBitmap(bitmap, rect, rect, paint);
        // convert bitmap to drable bitmap
        Bitmap tempBitmap = output;
        output = tempBitmap.copy(
                Bitmap.Config.ARGB_8888, true);
        // Both the passed-in spot and the intermediate are recycled, so callers must use only the
        // returned copy afterwards.
        recycleBitmap(bitmap);
        recycleBitmap(tempBitmap);
        return output;
    }

    /**
     * fuinction to get result of blemish bitmap
     *
     * @return dravable bitmap
     */
    private Bitmap getResultBitmap() {
        // IsDone is set before the last removeBlemish call, so the view gets the finished flag
        // together with the full spot lists.
        IsDone = true;
        blemishClearView.removeBlemish(IsDone, paths, coPoints, blemishSpots, brushSizes);
        // The matrix is reset before the container's drawing cache is captured.
        blemishClearView.resetMatrix();
        blemishContainer.setDrawingCacheEnabled(true);
        return blemishContainer.getDrawingCache();
    }

    /**
     * function to init blemish view
     */
    private void initBlemishView() {
        blemishClearView.setBrushSize(brushSize);
        blemishClearView.setOnTapListener(this);
        blemishClearView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        blemishClearView.setImageBitmap(srcBitmap);
    }

    /**
     * function to remove fragment
     */
    private void removeFragment() {
        // report event to listener
        if (listner != null) {
            // The listener hears the cancel before the removal transaction is committed.
            listner.onEffectCancel();
        }
        try {
            // Remove the fragment
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .remove(BlemishFragment.this)
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * function to get result
     */
    private void setResult() {
        try {
            // get drawn bitmap
            Bitmap bitmap = getResultBitmap();
            // save the result to the SD Card
            SaveTask saveTask = new SaveTask(bitmap);
            saveTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
            // If capturing or starting the save fails, the editor closes as a cancel.
            removeFragment();
        }
    }

    /**
     * function to shpw loading indicator
     */
    private void showLoading() {
        progressHUD.setCancellable(false);
        progressHUD.setLabel("Please wait...");
        progressHUD.setDetailsLabel("");
        progressHUD.show();
    }

    /**
     * foundation to undo last applied blemish
     */
    private void undo() {
        // An empty history makes undo a no-op, so repeated taps on undo cannot underflow the
        // lists.
        if (paths.size() > 0) {
            paths.remove(paths.size() - 1);
            coPoints.remove(coPoints.size() - 1);
            blemishSpots.remove(blemishSpots.size() - 1);
            brushSizes.remove(brushSizes.size() - 1);
            blemishClearView.removeBlemish(IsDone, paths, coPoints, blemishSpots, brushSizes);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_clear:
            case R.id.img_done:
                break;
            case R.id.img_blemish_clear:
                removeFragment();
                break;
            case R.id.img_blemish_done:
                // The save button stays disabled while the save task runs, which stops a second
                // tap from starting another save. onPostExecute turns it back on.
                saveblemish.setEnabled(false);
                setResult();
                break;
            case R.id.undo_blemish:
                undo();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LAYOUT_ID, container, false);
        blemishContainer = rootView.findViewById(R.id.blemish_container);
        closeblemish = rootView.findViewById(R.id.img_blemish_clear);
        saveblemish = rootView.findViewById(R.id.img_blemish_done);
        imgDone = rootView.findViewById(R.id.img_done);
        imgClear = rootView.findViewById(R.id.img_clear);
        compareblemish = rootView.findViewById(R.id.compare_blemish);
        undoBlemish = rootView.findViewById(R.id.undo_blemish);
        brushSizeSeekbar = rootView.findViewById(R.id.blemish_intensity_seekbar);
        blemishClearView = rootView.findViewById(R.id.blemish_removal_view);
        progressHUD = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        try {
            srcUri = Uri.parse(getArguments().getString("srcUri"));
            srcBitmap = getScaledBitamp(getArguments().getString("srcPath"), width);
        } catch (Exception e) {
            e.printStackTrace();
            srcBitmap = null;
        }

        // check if bitmap is loaded properly or not
        if (srcBitmap != null) {
            // setup the photo editor view
            initBlemishView();
        } else {
            // When the source cannot be loaded, the fragment removes itself at once. Listeners
            // below are still attached to the inflated views.
            removeFragment();
        }


        brushSizeSeekbar.setOnSeekBarChangeListener(this);
        closeblemish.setOnClickListener(this);
        saveblemish.setOnClickListener(this);
        imgClear.setOnClickListener(this);
        imgDone.setOnClickListener(this);
        compareblemish.setOnTouchListener(this);
        undoBlemish.setOnClickListener(this);
        // finish
        return rootView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Seekbar progress is offset by 10, so progress 0 gives the default size of 10 and
        // progress 25 gives 35.
        this.brushSize = progress + 10;
        blemishClearView.setBrushSize(brushSize);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void setOnEfectClickListner(EffectsClickListner listner) {
        this.listner = listner;
    }

    public interface EffectsClickListner {
        void onEffectApplied(String path);

        void onEffectCancel();
    }

    /**
     * call on fragment resume
     */
    @Override
    public void onResume() {
        // super
        super.onResume();
        // Prepare for touch event
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(
                (v, keyCode, event) -> {
                    // Acting only on ACTION_UP makes one back press fire once rather than on both
                    // down and up.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        // Back key pressed
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (listner != null) {
                                listner.onEffectCancel();
                            }
                            // Remove the effect fragment
                            getActivity().getSupportFragmentManager()
                                    .beginTransaction()
                                    .remove(BlemishFragment.this)
                                    .commit();
                            // Notify
                            return true;
                        }
                    }
                    // Keys other than back, and the down half of a back press, are left for other
                    // handlers.
                    return false;
                }
        );
    }

    @Override
    public void onTap(float[] coordinate,float scale) {
        try {
            // blemish effect
            applyBlemish(coordinate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Holding the compare button shows the before state on ACTION_DOWN and
                // ACTION_MOVE. Releasing it returns to the edited view.
                blemishClearView.isBeforeAndAfter(true, srcBitmap);
                break;
            case MotionEvent.ACTION_UP:
                blemishClearView.isBeforeAndAfter(false, srcBitmap);
                break;
            case MotionEvent.ACTION_MOVE:
                blemishClearView.isBeforeAndAfter(true, srcBitmap);
                break;
        }
        // Returning true claims the gesture, so this listener also receives the MOVE and UP events
        // that end the comparison.
        return true;
    }
    Bitmap bitmap = null;

    /**
     * save the result as Bitmap to the SD Card, without Blocking the
     * UI thread.
     */
    public class SaveTask extends AsyncTask<Void, Void, String> {
        /**
         * the bitmap to save
         */
        private Bitmap resultBitmap;

        /**
         * save the result as Bitmap to the SD Card.
         *
         * @param resultBitmap bitmap to save
         */
        public SaveTask(Bitmap resultBitmap) {
            this.resultBitmap = resultBitmap;
        }

        /**
         * before execution.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Show progress dialog
            showLoading();
        }

        /**
         * run in background.
         *
         * @return path of the saved image (null, if any problems)
         */
        @Override
        public String doInBackground(Void... params) {
            // result of the save operation
            try {
                if (resultBitmap != null) {
                    // The image is saved at quality 100. A null return means nothing was saved.
                    return saveImageToSdcard(getActivity(), AppUtils.ACNE, 100,resultBitmap);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                resultBitmap = null;
            } catch (Exception e) {
                e.printStackTrace();
                resultBitmap = null;
            }
            // Any failure ends up as null, and onPostExecute treats null as a cancel.
            return null;
        }

        /**
         * on completion, set the source photo
         * editor, and then remove the Fragment.
         *
         * @param result path of the saved image
         */
        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                hideLoading();
                // The source bitmap is recycled whether or not the save succeeded, so nothing may
                // draw from it after this point. The fragment is removed in both branches.
                recycleBitmap(srcBitmap);
                saveblemish.setEnabled(true);
                if (result != null) {
                    setResult(result);
                } else {
                    removeFragment();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * fucntion set result for processed image
     *
     * @param result path of processed image
     */
    private void setResult(String result) {
        // report event to listener
        if (listner != null) {
            // On success, the listener receives the saved path before the fragment is removed.
            listner.onEffectApplied(result);
        }
        // Remove the effect fragment
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .remove(BlemishFragment.this)
                .commit();
    }

    /**
     * function to hide loading indicator
     */
    private void hideLoading() {
        progressHUD.dismiss();

    }
}
