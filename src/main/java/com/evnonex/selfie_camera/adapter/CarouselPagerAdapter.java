/*
 * Feeds a ViewPager with one fragment per entry of the given picture array and also listens to
 * that pager's events. Each page fragment gets its index and picture resource as arguments, and on
 * a tap it builds an intent from resource arrays read at that index. startUpdate records the pager
 * container, which onPageScrolled then uses to stack the pages in depth. onPageSelected passes the
 * index on to the context when the context implements the listener interface.
 */
package com.evnonex.selfie_camera.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bramerel.sharekit.SelfiCameraApplication;
import com.evnonex.selfie_camera.Activities.DetailedStickerAdsActivity;
import com.evnonex.selfie_camera.R;
import com.evnonex.selfie_camera.utils.AppUtilsSelfieCamera;

/**
 * The home screen's sticker carousel: one page per picture of sticker_images; a page opens its
 * sticker category (sticker_category_ids, sticker_banner_paths, sticker_counts, sticker_lock_types).
 * It also follows the pager, telling the screen which page is shown.
 */
public class CarouselPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    public interface OnPageSelectListner {
        void onPageSelect(int position);
    }

    private final Context context;
    private final TypedArray images;
    private ViewGroup pager;

    public CarouselPagerAdapter(Context context, FragmentManager fragmentManager, TypedArray images) {
        // With this behaviour only the shown page's fragment moves to the resumed state; the
        // others stay started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        this.images = images;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        // A position with no resource in the array yields id 0.
        args.putInt("image", images.getResourceId(position, 0));
        CarouselPage page = new CarouselPage();
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        return images.length();
    }

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        super.startUpdate(container);
        // The container is only known once the pager starts an update, so onPageScrolled does
        // nothing before then.
        pager = container;
    }

    /**
     * Pages overlap (the pager's negative page margin): the page nearest the middle is drawn and
     * touched in front of its neighbours, which still show at the sides.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pager == null) {
            return;
        }
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Depth is minus the page's distance from the current scroll position: with padding 0
            // and scrollX 800, a page at left 800 gets 0 and its neighbours at 0 and 1600 get
            // -800, so the centred page draws on top.
            page.setTranslationZ(-Math.abs(page.getLeft() - pager.getPaddingLeft() - pager.getScrollX()));
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only a context that implements OnPageSelectListner is told; otherwise the selection goes
        // unreported.
        if (context instanceof OnPageSelectListner) {
            ((OnPageSelectListner) context).onPageSelect(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /** One carousel page: its picture, which opens its sticker category. */
    public static class CarouselPage extends Fragment {
        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            ImageView picture = (ImageView) inflater.inflate(R.layout.carousel_page, container, false);
            picture.setImageResource(requireArguments().getInt("image"));
            // The position is read from the arguments when the page is tapped, so it survives the
            // fragment being recreated.
            picture.setOnClickListener(v -> openCategory(requireArguments().getInt("position")));
            return picture;
        }

        private void openCategory(int position) {
            // All four arrays are indexed by the page position, so each must follow the order of
            // the picture array and be at least as long; the banner address is the server URL with
            // the array's path appended.
            android.content.res.Resources res = getResources();
            Intent intent = new Intent(requireContext(), DetailedStickerAdsActivity.class)
                    .putExtra(AppUtilsSelfieCamera.KEY_STICKER_CAT_ID, res.getIntArray(R.array.sticker_category_ids)[position])
                    .putExtra(AppUtilsSelfieCamera.KEY_STICKER_BANNER_URI,
                            SelfiCameraApplication.serverUrl + res.getStringArray(R.array.sticker_banner_paths)[position])
                    .putExtra(AppUtilsSelfieCamera.KEY_STICKER_COUNT, res.getIntArray(R.array.sticker_counts)[position])
                    .putExtra(AppUtilsSelfieCamera.KEY_STICKER_CATEGORY_LOCK_TYPE, res.getIntArray(R.array.sticker_lock_types)[position]);
            startActivity(intent);
        }
    }
}
