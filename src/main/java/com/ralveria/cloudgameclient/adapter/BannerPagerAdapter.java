/*
 * Supplies a ViewPager with a fixed list of ImageViews that repeats without end, mapping every
 * page position back onto the list and reusing the same view objects rather than creating new
 * ones.
 */
package com.ralveria.cloudgameclient.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {
    private List<ImageView> images;

    public BannerPagerAdapter(List<ImageView> images) {
        this.images = images;
    }

    // Effectively endless paging; positions wrap around the image list
    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Wraps the page index into the list, so with 3 images position 7 shows image 1; the list
        // must be non-empty or the modulo throws ArithmeticException.
        int target = position % images.size();
        int index = Math.abs(target);

        ImageView imageView = images.get(index);
        // The same ImageView serves many positions, so it may still sit in a container, and
        // addView would reject a view that already has a parent.
        ViewParent vp = imageView.getParent();
        if (vp != null) {
            ((ViewGroup) vp).removeView(imageView);
        }
        container.addView(imageView);

        return imageView;
    }

    /**
     * Views are left attached here and are only detached when instantiateItem reuses them.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
