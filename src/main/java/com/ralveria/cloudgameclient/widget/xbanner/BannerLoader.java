package com.ralveria.cloudgameclient.widget.xbanner;

import android.content.Context;
import android.widget.ImageView;

import pl.droidsonroids.gif.GifDrawable;

/**
 * XBanner 的图片加载器
 */
public interface BannerLoader {
	/** Loads the picture at url into the page's imageView. */
	void load(Context context, String url, ImageView imageView);

	void loadGif(String url, GifDrawable drawable, ImageView.ScaleType scaleType);
}
